/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

public class SynchroEvent {
}
