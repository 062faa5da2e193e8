package com.ellaza.android.mapbarmap.util.listener;

/**
 * Base of the event-info objects handed to {@link Listener.GenericListener}s.
 */
public class EventInfoBase {
}
