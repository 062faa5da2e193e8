/*
 * Builds the view for action type 1003 through MapViewFactory and checks that it comes back as a
 * SurfaceView with no parent, ready to be added to another layout.
 */
package com.ellaza.android.trybuynavi.map.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.ellaza.android.framework.struct.ViewPara;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewFactoryTest {

	/** The AR camera's surface comes out of its layout free to be put over the map. */
	@Test
	public void cameraSurfaceIsDetachedFromItsLayout() {
		Context context = RuntimeEnvironment.getApplication();
		ViewPara vp = new ViewPara();
		vp.actionType = 1003;
		SurfaceView surface = (SurfaceView) new MapViewFactory().createView(context, vp);
		assertNotNull(surface);
		// A null parent is what allows the surface to be added to another container.
		assertNull(surface.getParent());
		// addView throws IllegalStateException for a child that already has a parent, so this line
		// fails the test if the surface is still attached.
		new FrameLayout(context).addView(surface);
	}
}
