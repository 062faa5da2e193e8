/*
 * Robolectric shadow standing in for the 3D street-view renderer's natives
 * (com.zz.m3d.DemoRenderer: nativeInit, nativeDone, nativeResize, nativeRender), whose library
 * can't be had. There is no GL here: the renderer keeps the surface size and counts the frames it
 * draws of the scene the view's natives keep.
 */
package com.ellaza.android.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.ellaza.android.stubs.ShadowDemoGLSurfaceView.StreetScene;

@Implements(className = "com.zz.m3d.DemoRenderer")
public class ShadowDemoRenderer {
	@Implementation
	protected static void nativeInit() {
		synchronized (StreetScene.class) {
			StreetScene.initialized = true;
			StreetScene.frames = 0;
		}
	}

	@Implementation
	public static void nativeDone() {
		synchronized (StreetScene.class) {
			StreetScene.initialized = false;
		}
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		synchronized (StreetScene.class) {
			StreetScene.width = w;
			StreetScene.height = h;
		}
	}

	@Implementation
	protected static void nativeRender() {
		synchronized (StreetScene.class) {
			if (StreetScene.initialized && !StreetScene.paused) {
				StreetScene.frames++;
			}
		}
	}
}
