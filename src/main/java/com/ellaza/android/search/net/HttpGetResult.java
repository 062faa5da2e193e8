package com.ellaza.android.search.net;

import android.content.Context;

import android.graphics.Point;
import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联网检索: one request, its answer read and handed to the listener as
 * onResult(result, request code, HTTP status). The answer is the search server's record text
 * "|$#|count|total|page|fieldCount|field names|records|", read by field name. What each request
 * code gets:
 * <ul>
 * <li>0 (POI by id): the first POIObject, or null;</li>
 * <li>3, 205, 101, 103, 206, 207, 208 (places, lines, stations): a List of POIObject;</li>
 * <li>100 (bus transfers): a List of RouteObject, one per ride, with its link;</li>
 * <li>102, 200 (a line, a route): one RouteObject, from origin to destination;</li>
 * <li>104 (a transfer's detail): one RouteObject, its steps as the old screens read them;</li>
 * <li>any other code: the records, a List of String[] (the field names first).</li>
 * </ul>
 * A failed request gives a null result with its status (-1 when no answer came).
 */
public class HttpGetResult {

	private static final String HEAD = "$#";

	private final SearcherListener listener;
	private final Context context;
	private String origName;
	private String destName;
	private Point orig;
	private Point dest;
	private HttpHandler http;
	private volatile boolean cancelled;

	public HttpGetResult(SearcherListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * For a route: the ends' names and coordinates head and close its segments.
	 */
	public HttpGetResult(SearcherListener listener, String origName, String destName, int origLat, int origLon,
			int destLat, int destLon, int type, Context context) {
		this(listener, context);
		this.origName = origName;
		this.destName = destName;
		this.orig = new Point(origLon, origLat);
		this.dest = new Point(destLon, destLat);
	}

	/**
	 * @param first  for 104 the origin's name; for paged searches the page
	 * @param second for 104 the destination's name; for paged searches the page size
	 */
	public void getDataFromNet(String url, final int code, Object first, Object second) {
		if (code == 104) {
			origName = first == null ? null : first.toString();
			destName = second == null ? null : second.toString();
		}
		http = new MapHttpHandler(context);
		http.setRequest(url, HttpHandler.HttpRequestType.GET);
		http.setGzip(true);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				if (cancelled || listener == null) {
					return;
				}
				Object result = null;
				if (responseCode == 200 && data != null) {
					try {
						String text = new String(data, "UTF-8");
						result = code == 104 ? transfer(text) : read(code, records(text));
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
					}
				}
				listener.onResult(result, code, responseCode);
			}
		});
		http.execute();
	}

	public void cancel() {
		cancelled = true;
		if (http != null) {
			http.cancel(true);
		}
	}

	private Object read(int code, List<String[]> rows) {
		switch (code) {
		case 0:
			List<POIObject> one = pois(rows);
			return one.isEmpty() ? null : one.get(0);
		case 3:
		case 101:
		case 103:
		case 205:
		case 206:
		case 207:
		case 208:
			return pois(rows);
		case 100:
			List<RouteObject> rides = new ArrayList<RouteObject>();
			for (Map<String, String> r : named(rows)) {
				RouteObject ride = new RouteObject();
				ride.setDis(value(r, "distance", "0"));
				ride.setLink(value(r, "link", ""));
				RouteObject.SegInfo seg = new RouteObject.SegInfo();
				seg.setInfo(value(r, "name", ""));
				ride.getSegInfos().add(seg);
				rides.add(ride);
			}
			return rides;
		case 102:
		case 200:
			return route(named(rows));
		default:
			return rows;
		}
	}

	/**
	 * The records as rows of fields, the field names first; empty when the text is not records.
	 */
	private static List<String[]> records(String text) {
		List<String> f = new ArrayList<String>();
		int start = text.indexOf('|');
		while (start >= 0) {
			int end = text.indexOf('|', start + 1);
			if (end < 0) {
				break;
			}
			f.add(text.substring(start + 1, end));
			start = end;
		}
		List<String[]> rows = new ArrayList<String[]>();
		if (f.size() < 5 || !HEAD.equals(f.get(0))) {
			return rows;
		}
		int count = Integer.parseInt(f.get(1).trim());
		int fields = Integer.parseInt(f.get(4).trim());
		for (int i = 0, at = 5; i <= count && at + fields <= f.size(); i++, at += fields) {
			rows.add(f.subList(at, at + fields).toArray(new String[fields]));
		}
		return rows;
	}

	private static List<Map<String, String>> named(List<String[]> rows) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 1; i < rows.size(); i++) {
			Map<String, String> m = new HashMap<String, String>();
			for (int j = 0; j < rows.get(0).length; j++) {
				m.put(rows.get(0)[j], rows.get(i)[j]);
			}
			list.add(m);
		}
		return list;
	}

	private static String value(Map<String, String> r, String key, String dflt) {
		String v = r.get(key);
		return v == null ? dflt : v;
	}

	private static List<POIObject> pois(List<String[]> rows) {
		List<POIObject> pois = new ArrayList<POIObject>();
		for (Map<String, String> r : named(rows)) {
			POIObject poi = new POIObject();
			poi.setName(value(r, "name", ""));
			poi.setAddress(r.containsKey("routes") ? value(r, "routes", "") : value(r, "address", ""));
			poi.setPhone(value(r, "phone", ""));
			poi.setDetail(value(r, "detail", value(r, "type", "")));
			poi.setRegion(value(r, "region", value(r, "address", "")));
			poi.setLink(value(r, "link", ""));
			Point p = location(value(r, "location", ""));
			if (p != null) {
				poi.setLon(p.x);
				poi.setLat(p.y);
			}
			pois.add(poi);
		}
		return pois;
	}

	/**
	 * A route: a segment for the origin, one per record (its text, and its first point from
	 * "location" or "points"), and one for the destination. The distance is the sum of the
	 * records' "distance" (km), else worked out along the points.
	 */
	private RouteObject route(List<Map<String, String>> rows) {
		RouteObject route = new RouteObject();
		List<Point> line = new ArrayList<Point>();
		if (orig != null) {
			line.add(orig);
		}
		if (origName != null) {
			route.getSegInfos().add(seg(origName, orig));
		}
		double km = 0;
		boolean given = false;
		for (Map<String, String> r : rows) {
			List<Point> pts = points(value(r, "points", ""));
			Point at = location(value(r, "location", ""));
			if (at == null && !pts.isEmpty()) {
				at = pts.get(0);
			}
			route.getSegInfos().add(seg(value(r, "detail", value(r, "name", "")), at));
			if (at != null && pts.isEmpty()) {
				line.add(at);
			}
			line.addAll(pts);
			if (r.containsKey("distance")) {
				km += Double.parseDouble(r.get("distance"));
				given = true;
			}
		}
		if (dest != null) {
			line.add(dest);
		}
		if (destName != null) {
			route.getSegInfos().add(seg(destName, dest));
		}
		if (!given) {
			for (int i = 1; i < line.size(); i++) {
				km += metres(line.get(i - 1), line.get(i)) / 1000.0;
			}
		}
		route.setDis(String.valueOf(Math.round(km * 10) / 10.0));
		return route;
	}

	/**
	 * A transfer's detail as steps (DataAnalysis.getREQ_BUSCHANGE_DETAIL, the old screens' reading of
	 * it): the walk to the first stop, each ride and where it ends, the walk on; the first and the
	 * last step at the origin and the destination when they are known, else at the ride's ends.
	 */
	private RouteObject transfer(String text) {
		RouteObject route = new RouteObject();
		List<Map<String, String>> rows = named(records(text));
		if (rows.isEmpty()) {
			return route;
		}
		String[] legs = value(rows.get(0), "points", "").split("@");
		List<Point> first = points(legs[0]), last = points(legs[legs.length - 1]);
		BusChangeInfo bus = new BusChangeInfo();
		bus.setOrig(end(origName, orig != null ? orig : first.get(0)));
		bus.setDecs(end(destName, dest != null ? dest : last.get(last.size() - 1)));
		bus = DataAnalysis.getREQ_BUSCHANGE_DETAIL(text, bus);
		if (bus != null) {
			for (com.ellaza.android.POIObject step : bus.getTransferStep()) {
				route.getSegInfos().add(seg(step.getName(), new Point(step.getLon(), step.getLat())));
			}
		}
		return route;
	}

	private static POIObject end(String name, Point at) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setLon(at.x);
		poi.setLat(at.y);
		return poi;
	}

	private static RouteObject.SegInfo seg(String info, Point at) {
		RouteObject.SegInfo seg = new RouteObject.SegInfo();
		seg.setInfo(info);
		seg.setActPoint(at);
		return seg;
	}

	/** "lon,lat" in the coordinate letters (0-a 1-b 2-e 3-f 4-n 5-m 6-k 7-l 8-g 9-h). */
	private static Point location(String s) {
		int d = s.indexOf(',');
		if (d <= 0) {
			return null;
		}
		try {
			return new Point(number(s.substring(0, d)), number(s.substring(d + 1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int number(String letters) {
		String key = "abefnmklgh";
		StringBuilder sb = new StringBuilder();
		for (char c : letters.trim().toCharArray()) {
			int digit = key.indexOf(c);
			if (digit < 0) {
				throw new NumberFormatException(letters);
			}
			sb.append(digit);
		}
		return Integer.parseInt(sb.toString());
	}

	/** "lon,lat;dlon,dlat;...": the first point, then offsets from the point before. */
	private static List<Point> points(String s) {
		List<Point> pts = new ArrayList<Point>();
		if (s.length() == 0) {
			return pts;
		}
		for (String pair : s.split(";")) {
			String[] xy = pair.split(",");
			int x = Integer.parseInt(xy[0].trim()), y = Integer.parseInt(xy[1].trim());
			if (!pts.isEmpty()) {
				x += pts.get(pts.size() - 1).x;
				y += pts.get(pts.size() - 1).y;
			}
			pts.add(new Point(x, y));
		}
		return pts;
	}

	private static double metres(Point a, Point b) {
		double f1 = Math.toRadians(a.y / 100000.0), f2 = Math.toRadians(b.y / 100000.0);
		double df = f2 - f1, dl = Math.toRadians((b.x - a.x) / 100000.0);
		double h = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}
}
