/*
 * Stand-in for the engine's reverse geocoder (com.ellaza.poiquery.ReverseGeocoder), stubs/ only.
 * Offline (mode 1) it answers from the shared POI table's regions: event 2 with the result. Online
 * (mode 0) needs the search server, which the stand-in does not reach: event 3 (failed). Asked on
 * the main thread it answers at once (a caller there may wait for the answer, as
 * InverseGeocodeHelper.query does, so a later turn of the main thread would never come); asked on
 * another thread it answers on the main thread.
 */
package com.ellaza.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

public class ReverseGeocoder {
	public interface EventHandler {
		void onReverseGeoRequest(ReverseGeocoder geocoder, int event, int errCode, Object data);
	}

	private final EventHandler handler;
	private final Object userData;
	private int mode;
	private ReverseGeocoderDetail result;

	public ReverseGeocoder(EventHandler handler, Object userData) {
		this.handler = handler;
		this.userData = userData;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void start(final Point p) {
		Runnable answer = new Runnable() {
			public void run() {
				if (mode == 1) {
					result = ReverseGeocoderDetail.of(p);
					handler.onReverseGeoRequest(ReverseGeocoder.this, 2, 0, userData);
				} else {
					result = null;
					handler.onReverseGeoRequest(ReverseGeocoder.this, 3, 2, userData);
				}
			}
		};
		// a blocking query on the main thread (InverseGeocodeHelper.query) waits for the answer there
		if (Looper.myLooper() == Looper.getMainLooper())
			answer.run();
		else
			new Handler(Looper.getMainLooper()).post(answer);
	}

	public ReverseGeocoderDetail getResult() {
		return result;
	}
}
