/*
 * Robolectric shadow standing in for the 3D street-view renderer's native messages
 * (com.zz.m3d.DemoGLSurfaceView: nativeMsg, setRoute, nativePause), whose library can't be had.
 * The natives keep the street view's state in StreetScene: car position, heading, zoom, route.
 */
package com.ellaza.android.stubs;

import com.zz.m3d.DemoGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DemoGLSurfaceView.class)
public class ShadowDemoGLSurfaceView {
	/** The street view's state, shared by the view's and the renderer's natives. */
	public static final class StreetScene {
		public static boolean shown;
		public static boolean paused;
		public static int carX, carY;
		public static int heading;
		public static int zoom;
		public static int[] route = new int[0];
		public static int width, height;
		public static boolean initialized;
		public static long frames;
	}

	@Implementation
	public static void nativeMsg(int msg, int wParam, int lParam) {
		synchronized (StreetScene.class) {
			switch (msg) {
			case 400: // show the street view
				StreetScene.shown = true;
				StreetScene.paused = false;
				break;
			case 600: // 0 zooms in, 1 zooms out
				StreetScene.zoom += wParam == 0 ? 1 : -1;
				break;
			case 700: // first car position
			case 701: // car position
			case 800: // view centre follows the car
				StreetScene.carX = wParam;
				StreetScene.carY = lParam;
				break;
			case 900: // car heading, 0-359
				StreetScene.heading = ((wParam % 360) + 360) % 360;
				break;
			default:
				break;
			}
		}
	}

	@Implementation
	public static void setRoute(int[] routes, int routesNum) {
		synchronized (StreetScene.class) {
			int n = Math.max(0, Math.min(routesNum * 2, routes == null ? 0 : routes.length));
			int[] copy = new int[n];
			if (n > 0) {
				System.arraycopy(routes, 0, copy, 0, n);
			}
			StreetScene.route = copy;
		}
	}

	@Implementation
	public static void nativePause() {
		synchronized (StreetScene.class) {
			StreetScene.paused = true;
		}
	}
}
