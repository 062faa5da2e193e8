/*
 * Stand-in for the 3D street-view driver (com.zz.m3d.m3d), which can't be had. Called members
 * only. It builds the street view (DemoGLSurfaceView with its DemoRenderer) and passes the app's
 * messages, route and pause/resume to it; the messages and the route go to the GL thread, where
 * the renderer's native side runs.
 */
package com.zz.m3d;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class m3d {
	private final DemoGLSurfaceView view;

	public m3d(Activity activity, RendererListener rendererListener) {
		view = new DemoGLSurfaceView(activity, rendererListener);
	}

	public GLSurfaceView getGLSurfaceView() {
		return view;
	}

	public void sendMessage(final int msg, final int wParam, final int lParam) {
		view.queueEvent(new Runnable() {
			public void run() {
				DemoGLSurfaceView.nativeMsg(msg, wParam, lParam);
			}
		});
	}

	public void setRoute(int[] route, final int routeNum) {
		final int[] copy = route == null ? new int[0] : route.clone();
		view.queueEvent(new Runnable() {
			public void run() {
				DemoGLSurfaceView.setRoute(copy, routeNum);
			}
		});
	}

	public void onResume() {
		view.onResume();
	}

	public void onPause() {
		view.queueEvent(new Runnable() {
			public void run() {
				DemoGLSurfaceView.nativePause();
			}
		});
		view.onPause();
	}
}
