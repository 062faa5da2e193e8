/*
 * Singleton, built once by init, that links cursor, location and track events. Track events
 * re-apply the cursor rule when map operation type is 1. In track mode they turn the cursor off
 * and re-arm the location listener; otherwise they turn it on and stop that listener. The location
 * listener only keeps a stop flag that its first event after go() sets.
 */
package com.ellaza.android.mapbarmap.util.cursor;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

public class MapCursorTitleHelper {
	private static MapCursorTitleHelper instance = null;
	private final Listener.SimpleListener<MapCursorHelper.MapCursorEvent> mapCursorListener;
	private MapCursorHelper mapCursorHelper;
	private final LocationListener locationListener;
	private final TrackListener trackListener;
	private final ViewEventAbs viewEvent;

	/**
	 * Only the first call builds the instance; later calls are ignored even with different
	 * arguments.
	 */
	public static void init(TitleBar topToolsBar, ViewEventAbs viewEvent) {
		if (instance == null) {
			instance = new MapCursorTitleHelper(topToolsBar, viewEvent);
		}
	}

	/**
	 * Subscribes once to MapCursorHelper and to the application's location and track
	 * notifications.
	 */
	private MapCursorTitleHelper(TitleBar topToolsBar, ViewEventAbs viewEvent) {
		this.viewEvent = viewEvent;
		mapCursorHelper = MapCursorHelper.getInstance();
		this.mapCursorListener = new MapCursorListener();
		mapCursorHelper.add(mapCursorListener);

		locationListener = new LocationListener();
		NaviApplication.getInstance().addOnLocationListener(locationListener);
		trackListener = new TrackListener();
		NaviApplication.getInstance().addOnTrackListener(trackListener);
	}

	/**
	 * After go(), the next event sets stop, and later events do nothing until go() is called
	 * again.
	 */
	private final class LocationListener implements Listener.SuccinctListener {
		private boolean stop = false;

		@Override
		public void onEvent() {
			if (!isStop()) {
				stop();
			}
		}

		private boolean isStop() {
			return stop;
		}

		private void setStop(boolean stop) {
			this.stop = stop;
		}

		public void stop() {
			setStop(true);
		}

		public void go() {
			setStop(false);
		}
	}

	/**
	 * Applies the setVisible rule on each track event and also flips the location listener's stop
	 * flag.
	 */
	private final class TrackListener implements Listener.SuccinctListener {
		@Override
		public void onEvent() {
			boolean trackMode = NaviApplication.getInstance().isTrackMode();

			FrameHelper.getNaviController().isLockMap();
			int mapOperationType = FrameHelper.getNaviController()
					.getMapOperationType();

			if (mapOperationType == 1) {
				// 导航状态，鼠标状态不可用
				if (trackMode) {
					mapCursorHelper.setOperation(false);
					locationListener.go();
				} else {

					// 非导航状态，鼠标状态可用
					mapCursorHelper.setOperation(true);
					locationListener.stop();
				}

			}
		}
	}

	private final class MapCursorListener implements
			Listener.SimpleListener<MapCursorHelper.MapCursorEvent> {
		@Override
		public void onEvent(MapCursorHelper.MapCursorEvent event) {
			switch (event) {
			case UPDATE_OPERATION:
				break;
			case UPDATE_MY_POINT:
				break;
			case UPDATE_CURSOR_POINT:
				break;
			case UPDATE_ADDRESS:
				mapCursorHelper.getLocationDescription();
				NaviApplication.getHandler().post(new Runnable() {
					@Override
					public void run() {
					}
				});
				break;
			}
		}
	}

	/**
	 * Re-applies the cursor rule without touching the location listener; map operation types other
	 * than 1 leave the cursor as is.
	 */
	public void setVisible() {
		boolean trackMode = NaviApplication.getInstance().isTrackMode();

		FrameHelper.getNaviController().isLockMap();
		int mapOperationType = FrameHelper.getNaviController()
				.getMapOperationType();

		if (mapOperationType == 1) {
			// 导航状态，鼠标状态不可用
			if (trackMode) {
				mapCursorHelper.setOperation(false);
			} else {

				// 非导航状态，鼠标状态可用
				mapCursorHelper.setOperation(true);
			}

		}
	}

}
