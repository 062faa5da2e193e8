package com.ellaza.android.ExternalInvoke;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.trybuynavi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a request another program sends to the navigator and hands it on as points.
 * <p>
 * The request is either the query of the intent's data URI or the intent's extras, with the same
 * keys: {@code method} (2000 show points, 2001 add to favourites, 2002 route from my position, 2003
 * phone number, 2004 comma separated data, 2005 navigate, 2006 car route, 2007/2008 bus route, 2009
 * walking route); {@code start} one point and {@code end} one or more points separated by ';', each
 * point "lon,lat[,name[,address]]" in degrees; {@code phone} for 2003; {@code data} for 2004.
 * <p>
 * When no start is given the caller's location, if any, is the start. The answer goes to
 * {@link #onResponseDataFromExternal}: scheme 1 for a URI request and 0 for extras, the start
 * points, the end points (for 2003/2004 the text; for 2006-2009 the start, given or the location,
 * first, then the end), and the method. {@link #onRequestStateChanged}
 * is told 0 when reading starts, 1 when an answer was given and -1 when the request could not be
 * read.
 */
public abstract class BaseExternalInvoke {
	private static final int STATE_START = 0;
	private static final int STATE_DONE = 1;
	private static final int STATE_FAILED = -1;

	public BaseExternalInvoke(Context context, Intent intent, Location location) {
		onRequestStateChanged(STATE_START);
		if (intent == null) {
			onRequestStateChanged(STATE_FAILED);
			return;
		}
		Uri uri = intent.getData();
		Bundle extras = intent.getExtras();
		int scheme = uri != null ? 1 : 0;
		String method = get(uri, extras, "method");
		int m;
		try {
			m = Integer.parseInt(method == null ? "" : method.trim());
		} catch (NumberFormatException e) {
			onRequestStateChanged(STATE_FAILED);
			return;
		}
		if (m < 2000 || m > 2009) {
			onRequestStateChanged(STATE_FAILED);
			return;
		}
		List<Object> startInfo = new ArrayList<Object>();
		List<Object> endInfo = new ArrayList<Object>();
		if (m == 2003) {
			String phone = get(uri, extras, "phone");
			if (phone != null) {
				endInfo.add(phone);
			}
		} else if (m == 2004) {
			String data = get(uri, extras, "data");
			if (data != null) {
				endInfo.add(data);
			}
		} else {
			POIObject start = parsePoint(get(uri, extras, "start"));
			if (start == null && location != null) {
				start = new POIObject();
				start.setLon((int) Math.round(location.getLongitude() * 100000));
				start.setLat((int) Math.round(location.getLatitude() * 100000));
				start.setName(context.getString(R.string.mypoi));
			}
			if (start != null && m >= 2006) {
				// the route readers (2006-2009) take the start (given, or the location) and the end from the end list
				endInfo.add(start);
			}
			if (start != null) {
				startInfo.add(start);
			}
			String ends = get(uri, extras, "end");
			if (ends != null) {
				for (String one : ends.split(";")) {
					POIObject end = parsePoint(one);
					if (end == null) {
						onRequestStateChanged(STATE_FAILED);
						return;
					}
					endInfo.add(end);
				}
			}
		}
		onResponseDataFromExternal(scheme, startInfo, endInfo, m);
		onRequestStateChanged(STATE_DONE);
	}

	private static String get(Uri uri, Bundle extras, String key) {
		String value = null;
		if (uri != null && uri.isHierarchical()) {
			value = uri.getQueryParameter(key);
		}
		if (value == null && extras != null && extras.get(key) != null) {
			value = String.valueOf(extras.get(key));
		}
		return value;
	}

	/** "lon,lat[,name[,address]]" in degrees; null when it can't be read. */
	private static POIObject parsePoint(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split(",", 4);
		if (parts.length < 2) {
			return null;
		}
		try {
			double lon = Double.parseDouble(parts[0].trim());
			double lat = Double.parseDouble(parts[1].trim());
			if (Math.abs(lon) > 180 || Math.abs(lat) > 90) {
				return null;
			}
			POIObject poi = new POIObject();
			poi.setLon((int) Math.round(lon * 100000));
			poi.setLat((int) Math.round(lat * 100000));
			if (parts.length > 2) {
				poi.setName(parts[2]);
			}
			if (parts.length > 3) {
				poi.setAddress(parts[3]);
			}
			return poi;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public abstract void onResponseDataFromExternal(int scheme, List<Object> startInfo,
			List<Object> endInfo, int method);

	public abstract void onRequestStateChanged(int state);
}
