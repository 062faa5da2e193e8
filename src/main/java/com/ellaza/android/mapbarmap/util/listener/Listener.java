package com.ellaza.android.mapbarmap.util.listener;

/**
 * The three shapes of listener that {@link WeakListeners} calls: with no argument, with an event
 * value, and with an event-info object.
 */
public interface Listener {

	public interface SuccinctListener extends Listener {
		public void onEvent();
	}

	public interface SimpleListener<E> extends Listener {
		public void onEvent(E event);
	}

	public interface GenericListener<T extends EventInfoBase> extends Listener {
		public void onEvent(T eventInfo);
	}
}
