package com.zz.m3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.android.stubs.ShadowDemoGLSurfaceView.StreetScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoRendererTest {

	/** The listener is told of a new surface only after the native side is initialized, and then draws. */
	@Test
	public void surfaceCreatedInitializesNativeSideBeforeTheListener() {
		final boolean[] initializedWhenTold = { false };
		DemoRenderer renderer = new DemoRenderer(new RendererListener() {
			public void onSurfaceCreated() {
				initializedWhenTold[0] = StreetScene.initialized;
			}
		});
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		renderer.onDrawFrame(null);

		assertTrue(initializedWhenTold[0]);
		assertEquals(320, StreetScene.width);
		assertEquals(1, StreetScene.frames);
	}
}
