/*
 * Each conveyEvent overload takes a snapshot of the live listeners and calls only those
 * implementing the matching Listener subtype. So one set can hold no-argument, value and
 * event-info listeners side by side.
 */
package com.ellaza.android.mapbarmap.util.listener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Listeners held through weak references: a listener nobody else keeps is dropped. Events are
 * conveyed in the order the listeners were added.
 */
public class WeakListeners<L, E> {
	private final ArrayList<WeakReference<L>> listeners = new ArrayList<WeakReference<L>>();

	public synchronized void add(L listener) {
		if (listener == null) {
			return;
		}
		// A listener already present, compared by identity, is ignored, so it is called once per
		// event.
		for (WeakReference<L> ref : listeners) {
			if (ref.get() == listener) {
				return;
			}
		}
		listeners.add(new WeakReference<L>(listener));
	}

	/**
	 * 调用所有{@link Listener.SuccinctListener}。
	 */
	public void conveyEvent() {
		// Iterating a snapshot outside the lock lets a listener add others during the call without
		// ConcurrentModificationException. Those new listeners are not called for this event.
		for (L l : snapshot()) {
			if (l instanceof Listener.SuccinctListener) {
				((Listener.SuccinctListener) l).onEvent();
			}
		}
	}

	/**
	 * 调用所有{@link Listener.SimpleListener}。
	 */
	@SuppressWarnings("unchecked")
	public void conveyEvent(E event) {
		for (L l : snapshot()) {
			if (l instanceof Listener.SimpleListener) {
				((Listener.SimpleListener<E>) l).onEvent(event);
			}
		}
	}

	/**
	 * 调用所有{@link Listener.GenericListener}。
	 */
	@SuppressWarnings("unchecked")
	public void conveyEvent(EventInfoBase eventInfo) {
		for (L l : snapshot()) {
			if (l instanceof Listener.GenericListener) {
				((Listener.GenericListener<EventInfoBase>) l).onEvent(eventInfo);
			}
		}
	}

	private synchronized ArrayList<L> snapshot() {
		ArrayList<L> live = new ArrayList<L>();
		// Walking backwards lets remove(i) skip cleared references without shifting unvisited
		// entries. add(0, l) restores the insertion order.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			L l = listeners.get(i).get();
			if (l == null) {
				listeners.remove(i);
			} else {
				live.add(0, l);
			}
		}
		return live;
	}
}
