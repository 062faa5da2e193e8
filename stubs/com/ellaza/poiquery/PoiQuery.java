/*
 * Stand-in for the engine's POI search (com.ellaza.poiquery.PoiQuery), stubs/ only.
 * Offline (mode 1) it searches the shared POI table (stubs/com/ellaza/stubs/PoiTable) within the
 * region set by setWmrId, or nationwide; online (mode 0) a keyword query, in a city or near a point,
 * asks the search server named by the app's server setting "trybuynavi.server" (the stand-in server,
 * see README) and shows the places it answers, or fails with error 5 when the server can't be reached
 * (the app reads 5 as a failed request); a query by type asks it for that type near the point the
 * same way (a type the table lacks fails with error 2, event 2). Online, a keyword query's places are
 * led by the bus lines of the server's bus search whose names start with the keyword, and the bus
 * stop so named is its featured answer (getOnlineSpecialResult).
 * Results come in pages through the callback on the main thread: event 4 when a page is ready,
 * event 2 with error 3 when nothing matched.
 * Query parameters: 1 page size (10), 4 nearby radius in metres (5000), 12 sort (1 by distance,
 * otherwise table order); others are kept but do not change the search.
 */
package com.ellaza.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import com.ellaza.mapdal.WmrObject;
import com.ellaza.stubs.PoiTable;
import com.ellaza.stubs.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiQuery {
	public interface EventHandler {
		void onPoiQuery(int event, int err, Object userdata);
	}

	public static final int PARAM_PAGE_SIZE = 1, PARAM_RADIUS = 4, PARAM_SORT = 12;

	private static PoiQuery instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final SparseIntArray params = new SparseIntArray();
	private final String[] hostUrls = new String[4];
	private EventHandler callback;
	private int mode = 1;
	private int wmrId = -1;
	private List<PoiTable.Poi> results = new ArrayList<PoiTable.Poi>();
	private Point center;
	private int page;
	private int queryId;
	private PoiFavoriteInfo special;

	public static synchronized PoiQuery getInstance() {
		if (instance == null)
			instance = new PoiQuery();
		return instance;
	}

	private PoiQuery() {
		params.put(PARAM_PAGE_SIZE, 10);
		params.put(PARAM_RADIUS, 5000);
	}

	public boolean isInited() {
		return true;
	}

	public void setMode(int m) {
		mode = m;
	}

	public int getMode() {
		return mode;
	}

	public void setWmrId(int id) {
		wmrId = id;
	}

	public void setWmrNationWide() {
		wmrId = -1;
	}

	public void setQueryParams(int key, int value) {
		params.put(key, value);
	}

	public void setCallback(EventHandler h) {
		callback = h;
	}

	public String getHostUrl(int slot) {
		return hostUrls[slot];
	}

	public void setHostUrl(int slot, String url) {
		hostUrls[slot] = url;
	}

	/** The city name of the region set, or null nationwide. */
	private String city() {
		if (wmrId <= 0)
			return null;
		return new WmrObject(wmrId).chsName;
	}

	public void queryByKeyword(String keyword, Point p, Object userdata) {
		String city = city();
		run(PoiTable.byKeyword(keyword, city), "tp=1&q=" + encode(keyword) + (city == null ? "" : "&ct=" + encode(city)),
				keyword, p, userdata);
	}

	public void queryNearbyKeyword(String keyword, Point p, Object userdata) {
		int radius = params.get(PARAM_RADIUS);
		List<PoiTable.Poi> near = PoiTable.nearby(p.x, p.y, radius, null);
		near.retainAll(PoiTable.byKeyword(keyword, null));
		run(near, nearbyAsk(keyword, p, radius), null, p, userdata);
	}

	/** The server's search for q within radius metres of p. */
	private static String nearbyAsk(String q, Point p, int radius) {
		return "tp=2&q=" + encode(q) + "&cp=" + p.x + "," + p.y + "&m=" + radius;
	}

	/** typeCode: the place type's position in the type list, from 1 (see typeNames). */
	public void queryNearby(Point p, int typeCode, Object userdata) {
		List<String> types = typeNames();
		String type = typeCode >= 1 && typeCode <= types.size() ? types.get(typeCode - 1) : null;
		int radius = params.get(PARAM_RADIUS);
		run(type == null ? new ArrayList<PoiTable.Poi>() : PoiTable.nearby(p.x, p.y, radius, type),
				type == null ? null : nearbyAsk(type, p, radius), null, p, userdata);
	}

	/** The place types of the table, in order of first appearance. */
	public static List<String> typeNames() {
		List<String> types = new ArrayList<String>();
		for (PoiTable.Poi poi : PoiTable.ROWS)
			if (!types.contains(poi.type))
				types.add(poi.type);
		return types;
	}

	/**
	 * ask: the search an online query asks the server for (null: not asked online); keyword: a keyword
	 * query's, whose online answer is led by the bus lines it names, its featured answer the stop it names.
	 */
	private void run(final List<PoiTable.Poi> found, final String ask, final String keyword, final Point p,
			final Object userdata) {
		final int id = ++queryId;
		if (mode != 1 && ask != null) {
			new Thread(new Runnable() {
				public void run() {
					List<PoiTable.Poi> answer = online(ask), stops = null;
					if (answer != null && keyword != null) {
						String named = ask.substring(ask.indexOf('&'));
						answer.addAll(0, bus("tp=7_4" + named, keyword));
						stops = bus("tp=7_7" + named, keyword);
					}
					show(id, answer, stops, p, userdata, 5);
				}
			}).start();
			return;
		}
		show(id, mode != 1 ? null : found, null, p, userdata, 2);
	}

	/** Shows a query's places on the main thread (null: it fails with error fail), the first of featured (if any) apart. */
	private void show(final int id, final List<PoiTable.Poi> found, final List<PoiTable.Poi> featured, final Point p,
			final Object userdata, final int fail) {
		main.post(new Runnable() {
			public void run() {
				if (id != queryId)
					return;
				center = new Point(p);
				page = 0;
				special = featured == null || featured.isEmpty() ? null : info(featured.get(0));
				if (found == null) {
					results = new ArrayList<PoiTable.Poi>();
					deliver(2, fail, userdata);
					return;
				}
				results = new ArrayList<PoiTable.Poi>(found);
				if (params.get(PARAM_SORT) == 1)
					Collections.sort(results, new Comparator<PoiTable.Poi>() {
						public int compare(PoiTable.Poi a, PoiTable.Poi b) {
							return PoiTable.distance(p.x, p.y, a.lon, a.lat) - PoiTable.distance(p.x, p.y, b.lon, b.lat);
						}
					});
				if (results.isEmpty())
					deliver(2, 3, userdata);
				else
					deliver(4, 0, userdata);
			}
		});
	}

	/**
	 * The server's answer to that search (its detail records, whose first field is the place's id), or
	 * null when it can't be reached.
	 */
	private static List<PoiTable.Poi> online(String ask) {
		String[] f = records("/search/?fd=3&pn=1&rn=100&ch=utf-8&" + ask);
		if (f == null)
			return null;
		int count = Integer.parseInt(f[2]), fields = Integer.parseInt(f[5]);
		List<PoiTable.Poi> found = new ArrayList<PoiTable.Poi>();
		for (int i = 0; i < count; i++) {
			PoiTable.Poi poi = PoiTable.byId(Integer.parseInt(f[6 + fields + i * fields]));
			if (poi != null)
				found.add(poi);
		}
		return found;
	}

	/**
	 * The bus stops (tp=7_7) or lines (tp=7_4) of the server's bus search whose names start with the
	 * keyword: a stop as its place, a line at its first stop; the address lists a stop's lines, a line's stops.
	 */
	private static List<PoiTable.Poi> bus(String ask, String keyword) {
		List<PoiTable.Poi> found = new ArrayList<PoiTable.Poi>();
		String[] f = records("/bus/?ch=utf-8&" + ask);
		if (f == null)
			return found;
		int count = Integer.parseInt(f[2]), fields = Integer.parseInt(f[5]);
		List<String> names = java.util.Arrays.asList(f).subList(6, 6 + fields);
		for (int i = 0, at = 6 + fields; i < count; i++, at += fields) {
			String name = f[at + names.indexOf("name")], routes = f[at + names.indexOf("routes")];
			String link = f[at + names.indexOf("link")], place = f[at + names.indexOf("address")];
			String[] xy = f[at + names.indexOf("location")].split(",");
			if (!name.startsWith(keyword))
				continue;
			PoiTable.Poi stop = link.startsWith("&nid=") ? PoiTable.byId(Integer.parseInt(link.substring(5))) : null;
			if (stop != null)
				found.add(new PoiTable.Poi(stop.id, name, stop.initials, "公交站", routes, stop.phone, stop.province,
						stop.city, stop.area, stop.lon, stop.lat));
			else
				found.add(new PoiTable.Poi(0, name, "", "公交线路", routes, "", "", place, "", StandInServer.decodeNum(xy[0]),
						StandInServer.decodeNum(xy[1])));
		}
		return found;
	}

	/**
	 * The server's records ("|$#|count|total|page|fields|names...|rows...|", split at '|') for that path,
	 * or null when it can't be reached or answers no records.
	 */
	private static String[] records(String path) {
		String server = System.getProperty("trybuynavi.server");
		if (server == null)
			return null;
		try {
			URL url = new URL(server + path);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				body.write(b, 0, n);
			in.close();
			String[] f = body.toString("UTF-8").split("\\|", -1);
			return f.length > 6 && f[1].equals("$#") ? f : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void deliver(int event, int err, Object userdata) {
		if (callback != null)
			callback.onPoiQuery(event, err, userdata);
	}

	public void cancel() {
		queryId++;
	}

	public void loadNextPage(final Object userdata) {
		turn(1, userdata);
	}

	public void loadPreviousPage(final Object userdata) {
		turn(-1, userdata);
	}

	private void turn(final int by, final Object userdata) {
		main.post(new Runnable() {
			public void run() {
				int to = page + by;
				if (to < 0 || to * pageSize() >= results.size()) {
					deliver(2, 3, userdata);
					return;
				}
				page = to;
				deliver(4, 0, userdata);
			}
		});
	}

	private int pageSize() {
		return Math.max(1, params.get(PARAM_PAGE_SIZE));
	}

	public boolean hasNextPage() {
		return (page + 1) * pageSize() < results.size();
	}

	/** Results on the current page. */
	public int getResultNumber() {
		return results.isEmpty() ? 0 : getCurrentPageLastResultIndex() - getCurrentPageFirstResultIndex() + 1;
	}

	public int getTotalResultNumber() {
		return results.size();
	}

	public int getCurrentPageIndex() {
		return page;
	}

	public int getCurrentPageFirstResultIndex() {
		return page * pageSize();
	}

	/** Inclusive. */
	public int getCurrentPageLastResultIndex() {
		return Math.min(results.size(), (page + 1) * pageSize()) - 1;
	}

	public PoiFavoriteInfo getResultAsPoiFavoriteInfo(int i) {
		if (i < 0 || i >= results.size())
			return null;
		return info(results.get(i));
	}

	private PoiFavoriteInfo info(PoiTable.Poi poi) {
		PoiFavoriteInfo info = new PoiFavoriteInfo();
		info.id = poi.id;
		info.name = poi.name;
		info.address = poi.address;
		info.phone = poi.phone;
		info.typeName = poi.type;
		info.regionName = poi.city.startsWith(poi.province) ? poi.city + poi.area : poi.province + poi.city + poi.area;
		info.pos = new Point(poi.lon, poi.lat);
		info.displayPos = new Point(poi.lon, poi.lat);
		info.distance = center == null ? 0 : PoiTable.distance(center.x, center.y, poi.lon, poi.lat);
		return info;
	}

	/** The server's featured answer for an online keyword query (the bus stop it names); otherwise none. */
	public PoiFavoriteInfo getOnlineSpecialResult() {
		return special;
	}

	/** Region and nearest place of the last query's centre. */
	public ReverseGeocoderDetail getReverseGeocoderDetail() {
		return center == null ? null : ReverseGeocoderDetail.of(center);
	}
}
