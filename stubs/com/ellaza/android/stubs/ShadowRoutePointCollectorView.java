/*
 * Robolectric shadow standing in for the navigation engine's route point collector natives
 * (com.ellaza.navi.RoutePointCollectorView: nativeAlloc, nativeFree), whose library can't be had.
 * It hands out a handle per collector and keeps the collector's event handler until it is freed;
 * the engine reports route points ahead of the car to the handlers registered here.
 */
package com.ellaza.android.stubs;

import com.ellaza.navi.RoutePointCollectorView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RoutePointCollectorView.class)
public class ShadowRoutePointCollectorView {
	private static final Map<Long, Object> collectors = new HashMap<Long, Object>();
	private static long nextHandle = 1;

	@Implementation
	protected static synchronized long nativeAlloc(int count,
			@ClassName("com.ellaza.navi.RoutePointCollectorView$InternalEventHandler") Object eh) {
		if (count <= 0 || eh == null) {
			return 0;
		}
		long handle = nextHandle++;
		collectors.put(handle, eh);
		return handle;
	}

	@Implementation
	protected static synchronized void nativeFree(long handle) {
		collectors.remove(handle);
	}
}
