/*
 * Stands for the app's remote servers, which can't be had: the LBS search server (pipe-delimited
 * records), the new generation's search/route/bus/feedback paths, the user centre, the market and
 * licence server (app/?tp=N and URLConfigs' addresses), the data catalogue and data files, the route
 * traffic bar, the channel POI service, ads, the insurance code service and the phone-theft query. One small JDK HTTP server
 * on a loopback port; every answer is computed from the request and the POI table. The licence is
 * always refused (and so is every trial request) and every order stays unpaid. Point the app at it with the system property
 * trybuynavi.server=http://127.0.0.1:<port> (see README).
 */
package com.ellaza.stubs.server;

import com.ellaza.stubs.PoiTable;
import com.ellaza.stubs.PoiTable.Poi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInServer implements HttpHandler {
	/** The setting HttpHandler reads. */
	public static final String SETTING = "trybuynavi.server";

	private static final String REFUSED = "101";
	private static final char[] DIGIT_KEY = { 'a', 'b', 'e', 'f', 'n', 'm', 'k', 'l', 'g', 'h' };

	private final HttpServer server;
	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // account -> password, email, phone, user id
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> account
	private final Map<String, Integer> resets = new HashMap<String, Integer>();

	private final String previousSetting = System.getProperty(SETTING);

	private StandInServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on a free loopback port and points the app's setting at it. */
	public static StandInServer start() throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		StandInServer stand = new StandInServer(s);
		s.createContext("/", stand);
		s.start();
		System.setProperty(SETTING, stand.address());
		return stand;
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (address().equals(System.getProperty(SETTING))) {
			if (previousSetting == null)
				System.clearProperty(SETTING);
			else
				System.setProperty(SETTING, previousSetting);
		}
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println(s.address());
	}

	// ------------------------------------------------------------------ dispatch

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = params(ex);
			Reply r;
			if (path.startsWith("/user/"))
				r = userCentre(path, p, ex.getRequestHeaders().getFirst("token"));
			else if (path.endsWith("/app/") || path.equals("/app"))
				r = market(p);
			else if (path.contains("/search/") || path.contains("/bus/") || path.contains("/lbs/"))
				r = lbs(p);
			else if (path.contains("/route/") && !path.contains("getRouteTmcByLonLat"))
				r = Reply.text(route(ex.getRequestURI().getRawQuery()));
			else if (path.contains("/phonelog/"))
				r = Reply.text(records(new String[] { "result" }, new String[][] { { feedback(p.get("logData")) ? "1" : "0" } }));
			else if (path.equals("/query/theft"))
				r = theftQuery(p);
			else if (path.contains("/space/"))
				r = space(ex, p);
			else if (path.contains("getRouteTmcByLonLat"))
				r = trafficBar(p);
			else if (path.endsWith("/tmc/binary"))
				r = trafficFeed(readAll(ex.getRequestBody()));
			else if (path.contains("/api/channels/data"))
				r = channelPois(p);
			else if (path.contains("/insurance/authcode/"))
				r = insuranceCode(path);
			else if (path.contains("/unionpay/") || path.contains("req2UnionPay") || path.contains("req2YeePay")
					|| path.contains("/order/submitOrder"))
				r = order(path, p);
			else if (path.equals("/data/list"))
				r = Reply.json(200, oldDataList());
			else if (path.startsWith("/data/"))
				r = dataFile(path, p);
			else if (path.equals("/android/getApk.jsp"))
				r = new Reply(200, "application/octet-stream", release());
			else if (path.endsWith(".jsp") || path.contains("/w/") || path.endsWith("/nav"))
				r = page(path, p);
			else
				r = new Reply(404, "text/plain", "no such service".getBytes("UTF-8"));
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(r.body);
				os.close();
			}
		} catch (RuntimeException e) {
			byte[] b = String.valueOf(e).getBytes("UTF-8");
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	/** The feedback kept (phonelog logData), oldest first. */
	private final List<org.json.JSONObject> feedback = new ArrayList<org.json.JSONObject>();

	public synchronized List<org.json.JSONObject> feedback() {
		return new ArrayList<org.json.JSONObject>(feedback);
	}

	/** Keeps a feedback record when logData is a JSON object with a comment; refuses it otherwise. */
	private synchronized boolean feedback(String logData) {
		try {
			org.json.JSONObject log = new org.json.JSONObject(logData);
			if (log.optString("comment").trim().length() == 0)
				return false;
			feedback.add(log);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=utf-8", utf8(s));
		}

		static Reply json(int status, String s) {
			return new Reply(status, "application/json; charset=utf-8", utf8(s));
		}
	}

	// ------------------------------------------------------------------ LBS search (pipe records)

	private Reply lbs(Map<String, String> p) {
		String tp = p.containsKey("tp") ? p.get("tp") : "";
		String city = cityOf(p.get("ct"));
		String q = p.containsKey("q") ? p.get("q") : "";
		int pn = Math.max(1, intOf(p.get("pn"), 1)), rn = Math.max(1, intOf(p.get("rn"), 10));
		String text;
		if (tp.equals("1") || tp.equals("1_10")) {
			text = poiRecords(PoiTable.byKeyword(q, city), pn, rn, p.get("fd"));
		} else if (tp.equals("1_2") || tp.equals("1_4")) {
			// hotels (1_2) and other gold services (1_4): a short list
			List<Poi> found = new ArrayList<Poi>();
			for (Poi poi : q.length() == 0 ? inCity(city) : PoiTable.byKeyword(q, city))
				if (!tp.equals("1_2") || poi.type.equals("宾馆"))
					found.add(poi);
			text = poiRecords(found, pn, rn, "1");
		} else if (tp.equals("2") || tp.equals("2_3")) {
			int[] c = point(first(p, "cp", "cq", "up"));
			int range = intOf(p.get("m"), 5000);
			List<Poi> found = c == null ? PoiTable.byKeyword(q, city) : PoiTable.nearby(c[0], c[1], range, q);
			text = poiRecords(found, pn, rn, p.get("fd"), c);
		} else if (tp.equals("50")) {
			text = poiRecords(PoiTable.byKeyword(q, city), pn, rn, "2");
		} else if (tp.equals("3")) {
			Poi poi = PoiTable.byId(intOf(first(p, "nid", "id", "q"), -1));
			List<Poi> one = new ArrayList<Poi>();
			if (poi != null)
				one.add(poi);
			text = poiRecords(one, 1, 1, "3");
		} else if (tp.equals("11_1") || tp.equals("11_4") || tp.equals("4_1")) {
			LinkedHashMap<String, String> cities = new LinkedHashMap<String, String>();
			for (Poi poi : PoiTable.ROWS)
				if (!tp.equals("4_1") || poi.type.equals("宾馆"))
					cities.put(tp.equals("11_1") ? poi.province : poi.city, poi.province);
			text = records(new String[] { "name", "province" }, pairs(cities));
		} else if (tp.equals("121_2")) {
			text = weather(city, intOf(p.get("day"), 1), p.get("timestamp"));
		} else if (tp.endsWith("_7") && !tp.equals("7_7")) {
			text = coupons(tp, p, city);
		} else if (tp.startsWith("7_") || tp.equals("1_12")) {
			text = bus(tp, p, city, q);
		} else if (tp.startsWith("22_")) {
			text = callCentre(tp, p);
		} else {
			text = records(new String[] { "name", "link" }, new String[0][]);
		}
		String ch = p.containsKey("ch") ? p.get("ch").toLowerCase() : "utf-8";
		try {
			return new Reply(200, "text/plain; charset=" + ch, text.getBytes(ch.equals("utf-16le") ? "UTF-16LE" : "UTF-8"));
		} catch (IOException e) {
			return Reply.text(text);
		}
	}

	private static String[][] pairs(Map<String, String> m) {
		String[][] rows = new String[m.size()][];
		int i = 0;
		for (Map.Entry<String, String> e : m.entrySet())
			rows[i++] = new String[] { e.getKey(), e.getValue() };
		return rows;
	}

	/** Shops, restaurants and hotels carry a coupon worked out from their row. */
	private static boolean hasCoupon(Poi p) {
		return p.type.equals("餐饮") || p.type.equals("宾馆") || p.type.equals("超市");
	}

	/** 11_7 cities with coupons, 14_7 coupon types, 1_7 a city's coupons, 2_7 those near a point, 3_7 one coupon. */
	private static String coupons(String tp, Map<String, String> p, String city) {
		String type = first(p, "ctp"); // the old coupon screen sends "&ptp=&ctp=<type>" (its encoding keeps '&' and '=')
		if (tp.equals("14_7")) {
			LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
			for (Poi poi : PoiTable.ROWS)
				if (hasCoupon(poi))
					types.put(poi.type, poi.type);
			StringBuilder list = new StringBuilder();
			for (String t : types.keySet())
				list.append(list.length() > 0 ? "," : "").append(t);
			return records(new String[] { "types" }, new String[][] { { list.toString() } });
		}
		if (tp.equals("11_7")) {
			LinkedHashMap<String, String> cities = new LinkedHashMap<String, String>();
			for (Poi poi : PoiTable.ROWS)
				if (hasCoupon(poi))
					cities.put(poi.city, cities.containsKey(poi.city) && !cities.get(poi.city).contains(poi.type)
							? cities.get(poi.city) + "," + poi.type : (cities.containsKey(poi.city) ? cities.get(poi.city) : poi.type));
			return records(new String[] { "city", "types" }, pairs(cities));
		}
		if (tp.equals("3_7")) {
			Poi poi = PoiTable.byId(intOf(first(p, "nid", "id"), -1));
			if (poi == null || !hasCoupon(poi))
				return records(new String[] { "id", "name" }, new String[0][]);
			int discount = 7 + poi.id % 3;
			return records(new String[] { "id", "name", "type", "address", "phone", "detail", "title", "valid",
					"location", "couponphone", "content", "start", "end" },
					new String[][] { { String.valueOf(poi.id), poi.name, poi.type, poi.address, poi.phone,
							poi.area + poi.type, poi.name + discount + "折券", "每日", encode(poi.lon) + "," + encode(poi.lat),
							poi.phone, "凭本券消费享" + discount + "折", "2026-01-01", "2026-12-31" } });
		}
		int[] c = point(first(p, "cp", "cq", "up", "q")); // the old coupon screen sends the point as q
		List<String[]> rows = new ArrayList<String[]>();
		List<Poi> places = tp.equals("2_7") && c != null ? PoiTable.nearby(c[0], c[1], intOf(p.get("m"), 5000), null)
				: (city.length() == 0 ? PoiTable.ROWS : inCity(city));
		for (Poi poi : places)
			if (hasCoupon(poi) && (type.length() == 0 || poi.type.equals(type))) {
				if (tp.equals("2_7"))
					rows.add(new String[] { poi.name, "&nid=" + poi.id,
							String.valueOf(PoiTable.distance(c[0], c[1], poi.lon, poi.lat)) });
				else
					rows.add(new String[] { poi.name, "&nid=" + poi.id });
			}
		return records(tp.equals("2_7") ? new String[] { "name", "link", "distance" } : new String[] { "name", "link" },
				rows.toArray(new String[0][]));
	}

	/**
	 * Bus: each city has one line through its bus stations and sights, in table order.
	 * 7_4 lines by name, 7_7 and 1_12 stations by name, 7_3 a line's stations, 7_5 a line's shape,
	 * 7_1 rides between two points, 7_2 one ride's steps.
	 */
	private static String bus(String tp, Map<String, String> p, String city, String q) {
		if (tp.equals("7_1") || tp.equals("7_2"))
			return busTransfer(tp, p);
		List<List<Poi>> lines = busLines(city);
		if (tp.equals("7_3") || tp.equals("7_5")) {
			int no = intOf(first(p, "ln"), -1);
			String name = first(p, "ln").length() > 0 ? "" : q;
			List<String[]> rows = new ArrayList<String[]>();
			for (int i = 0; i < lines.size(); i++) {
				List<Poi> line = lines.get(i);
				if (no != i + 1 && (name.length() == 0 || !lineName(i, line).contains(name)))
					continue;
				if (tp.equals("7_5")) {
					rows.add(new String[] { lineName(i, line) + "：" + stopNames(line), shape(line) });
				} else {
					for (Poi s : line)
						rows.add(new String[] { s.name, encode(s.lon) + "," + encode(s.lat), "&nid=" + s.id });
				}
				break;
			}
			return records(tp.equals("7_5") ? new String[] { "detail", "points" } : new String[] { "name", "location", "link" },
					rows.toArray(new String[0][]));
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < lines.size(); i++) {
			List<Poi> line = lines.get(i);
			if (tp.equals("7_8")) {
				if (stopNames(line).contains(q))
					rows.add(new String[] { lineName(i, line), stopNames(line),
							encode(line.get(0).lon) + "," + encode(line.get(0).lat), line.get(0).city, "&ln=" + (i + 1) });
			} else if (tp.equals("7_4")) {
				// the link second: the old screens read a short record's link there (DataAnalysis.getResult)
				if (q.length() == 0 || lineName(i, line).contains(q) || stopNames(line).contains(q))
					rows.add(new String[] { lineName(i, line), "&ln=" + (i + 1), stopNames(line),
							encode(line.get(0).lon) + "," + encode(line.get(0).lat), line.get(0).city });
			} else {
				for (Poi s : line)
					if ((q.length() == 0 || s.name.contains(q)) && tp.equals("1_12"))
						rows.add(new String[] { s.name, "&nid=" + s.id, lineName(i, line), encode(s.lon) + "," + encode(s.lat),
								s.address });
					else if (q.length() == 0 || s.name.contains(q))
						rows.add(new String[] { s.name, lineName(i, line), encode(s.lon) + "," + encode(s.lat), s.address,
								"&nid=" + s.id });
			}
		}
		return records(tp.equals("7_4") || tp.equals("1_12") ? new String[] { "name", "link", "routes", "location", "address" }
				: new String[] { "name", "routes", "location", "address", "link" }, rows.toArray(new String[0][]));
	}

	private static List<List<Poi>> busLines(String city) {
		Map<String, List<Poi>> byCity = new LinkedHashMap<String, List<Poi>>();
		for (Poi p : PoiTable.ROWS)
			if ((p.type.equals("公交站") || p.type.equals("景点")) && (city.length() == 0 || p.city.startsWith(city))) {
				if (!byCity.containsKey(p.city))
					byCity.put(p.city, new ArrayList<Poi>());
				byCity.get(p.city).add(p);
			}
		return new ArrayList<List<Poi>>(byCity.values());
	}

	private static String lineName(int i, List<Poi> line) {
		return (i + 1) + "路(" + line.get(0).name + "-" + line.get(line.size() - 1).name + ")";
	}

	private static String stopNames(List<Poi> stops) {
		StringBuilder sb = new StringBuilder();
		for (Poi s : stops)
			sb.append(sb.length() == 0 ? "" : ",").append(s.name);
		return sb.toString();
	}

	/** Points as "lon,lat" then offsets from the point before. */
	private static String shape(List<Poi> stops) {
		StringBuilder sb = new StringBuilder();
		Poi prev = null;
		for (Poi s : stops) {
			if (prev == null)
				sb.append(s.lon).append(',').append(s.lat);
			else
				sb.append(';').append(s.lon - prev.lon).append(',').append(s.lat - prev.lat);
			prev = s;
		}
		return sb.toString();
	}

	/** 7_1: q = lon,lat;lon,lat gives a ride on the line between the stops nearest each end; 7_2 its steps. */
	private static String busTransfer(String tp, Map<String, String> p) {
		Poi from, to;
		if (tp.equals("7_1")) {
			String[] ends = first(p, "q").split(";");
			int[] a = ends.length > 0 ? point(ends[0]) : null, b = ends.length > 1 ? point(ends[1]) : null;
			if (a == null || b == null)
				return records(new String[] { "name", "distance", "link" }, new String[0][]);
			from = nearestStop(a);
			to = nearestStop(b);
		} else {
			String[] lk = first(p, "lk").split("_");
			from = PoiTable.byId(intOf(lk[0], -1));
			to = lk.length > 1 ? PoiTable.byId(intOf(lk[1], -1)) : null;
		}
		List<Poi> line = null;
		int no = 0;
		if (from != null && to != null && from != to) {
			List<List<Poi>> lines = busLines(from.city);
			for (int i = 0; i < lines.size(); i++)
				if (lines.get(i).contains(from) && lines.get(i).contains(to)) {
					line = lines.get(i);
					no = i;
				}
		}
		if (line == null)
			return records(new String[] { "name", "distance", "link" }, new String[0][]);
		int i = line.indexOf(from), j = line.indexOf(to);
		List<Poi> ride = new ArrayList<Poi>();
		for (int k = i; i <= j ? k <= j : k >= j; k += i <= j ? 1 : -1)
			ride.add(line.get(k));
		String link = "&lk=" + from.id + "_" + to.id;
		String lineName = lineName(no, line);
		if (tp.equals("7_1")) {
			double km = Math.round(PoiTable.distance(from.lon, from.lat, to.lon, to.lat) / 100.0) / 10.0;
			return records(new String[] { "name", "distance", "link" }, new String[][] { { lineName, String.valueOf(km), link } });
		}
		String detail = "步行至" + from.name + "乘坐" + lineName + "坐" + (ride.size() - 1) + "站在" + to.name + "下车步行至终点";
		return records(new String[] { "detail", "points", "link" }, new String[][] { { detail, shape(ride), link } });
	}

	private static String poiRecords(List<Poi> found, int pn, int rn, String fd) {
		return poiRecords(found, pn, rn, fd, null);
	}

	/**
	 * fd=1: name, link, address, distance; fd=3 (detail): id, name, type, address, phone, detail,
	 * location, link; otherwise name, type, address, phone, detail, location, link.
	 */
	private static String poiRecords(List<Poi> found, int pn, int rn, String fd, int[] from) {
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = (pn - 1) * rn; i < found.size() && i < pn * rn; i++) {
			Poi poi = found.get(i);
			String link = "&nid=" + poi.id;
			String loc = encode(poi.lon) + "," + encode(poi.lat);
			String detail = poi.province + poi.area + poi.type;
			if ("1".equals(fd))
				rows.add(new String[] { poi.name, link, poi.address,
						from == null ? "" : String.valueOf(PoiTable.distance(from[0], from[1], poi.lon, poi.lat)) });
			else if ("3".equals(fd))
				rows.add(new String[] { String.valueOf(poi.id), poi.name, poi.type, poi.address, poi.phone, detail, loc, link });
			else
				rows.add(new String[] { poi.name, poi.type, poi.address, poi.phone, detail, loc, link });
		}
		String[] head;
		if ("1".equals(fd))
			head = new String[] { "name", "link", "address", "distance" };
		else if ("3".equals(fd))
			head = new String[] { "id", "name", "type", "address", "phone", "detail", "location", "link" };
		else
			head = new String[] { "name", "type", "address", "phone", "detail", "location", "link" };
		return records(head, rows.toArray(new String[0][]), found.size(), pn);
	}

	private static String records(String[] head, String[][] rows) {
		return records(head, rows, rows.length, 1);
	}

	/** |$#|count|total|page|fieldCount|names...|records...| */
	private static String records(String[] head, String[][] rows, int total, int page) {
		StringBuilder sb = new StringBuilder("|$#|").append(rows.length).append('|').append(total).append('|')
				.append(page).append('|').append(head.length).append('|');
		for (String h : head)
			sb.append(clean(h)).append('|');
		for (String[] row : rows)
			for (String f : row)
				sb.append(clean(f)).append('|');
		return sb.toString();
	}

	/**
	 * Weather of a city, worked out from the city's places and the day: the same city and day
	 * always give the same weather.
	 */
	private static String weather(String city, int day, String timestamp) {
		List<Poi> places = inCity(city);
		if (city.length() == 0 || places.isEmpty())
			return records(new String[] { "city,城市", "state,天气" }, new String[0][]);
		Poi p = places.get(0);
		String[] states = { "晴", "多云", "阴", "小雨", "阵雨", "晴转多云" };
		String[] winds = { "北风3-4级", "南风2级", "东风微风", "西北风4-5级" };
		String[] uv = { "弱", "中等", "强" };
		long seed = Math.abs((long) p.lat * 31 + p.lon + (timestamp == null ? 0 : timestamp.hashCode()) + day);
		int low = (int) (p.lat / 100000 - 20 + seed % 7), high = low + 5 + (int) (seed % 5);
		String[][] rows = new String[day][];
		for (int d = 0; d < day; d++)
			rows[d] = new String[] { p.city, states[(int) ((seed + d) % states.length)], low + "~" + high + "℃",
					winds[(int) ((seed + d) % winds.length)], uv[(int) ((seed + d) % uv.length)] };
		return records(new String[] { "city,城市", "state,天气", "temperature,气温", "wind,风力", "uv,紫外线" }, rows);
	}

	private static List<Poi> inCity(String city) {
		List<Poi> found = new ArrayList<Poi>();
		for (Poi p : PoiTable.ROWS)
			if (city.length() > 0 && p.city.startsWith(city))
				found.add(p);
		return found;
	}

	private static Poi nearestStop(int[] c) {
		Poi best = null;
		for (Poi p : PoiTable.ROWS)
			if (p.type.equals("公交站") && (best == null
					|| PoiTable.distance(c[0], c[1], p.lon, p.lat) < PoiTable.distance(c[0], c[1], best.lon, best.lat)))
				best = p;
		return best;
	}

	/** Operator services: 22_3 lists them for a device, 22_2 orders one, 22_1 uploads a position. */
	private static String callCentre(String tp, Map<String, String> p) {
		String[][] services = { { "1", "路况播报", "2", "10000001", "拨打收听所在城市路况", "1元/次", "0@1@1元;1@5@4元" },
				{ "2", "代驾服务", "3", "10000002", "代驾司机上门服务", "按里程", "0@10@39元;10@20@59元" },
				{ "3", "道路救援", "1", "10000003", "拖车与搭电服务", "按次", "0@1@100元" } };
		if (tp.equals("22_1")) {
			String phone = first(p, "po");
			return records(new String[] { "result", "id" },
					new String[][] { { "1", String.valueOf(1000 + Math.abs(phone.hashCode()) % 9000) } });
		}
		if (tp.equals("22_2")) {
			String app = first(p, "app");
			for (String[] s : services)
				if (s[0].equals(app)) {
					Poi via = PoiTable.ROWS.get(Integer.parseInt(app)), dest = PoiTable.ROWS.get(Integer.parseInt(app) + 1);
					return records(new String[] { "id", "name", "via", "dest", "competence", "rates", "competencetype" },
							new String[][] { { s[0], s[1], encode(via.lon) + "," + encode(via.lat) + "@" + via.name,
									encode(dest.lon) + "," + encode(dest.lat) + "@" + dest.name, "1", s[5], "1" } });
				}
			return records(new String[] { "id", "name" }, new String[0][]);
		}
		String[][] rows = new String[services.length][];
		for (int i = 0; i < services.length; i++) {
			String[] s = services[i];
			rows[i] = new String[] { s[0], s[1], "", s[2], s[3], s[4], s[5], s[6], "0", "1", "1", "0", "0" };
		}
		return records(new String[] { "id", "name", "icon", "servicetype", "phone", "introduction", "rates", "tariff",
				"competence", "type", "sendposition", "getposition", "competencetype" }, rows);
	}

	/**
	 * A route between the first two coordinate pairs found in the query (the route request names
	 * no parameters in this copy): a walk to the place nearest the middle, then on to the end.
	 */
	private static String route(String query) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([abefnmklgh]{8,}),([abefnmklgh]{8,})")
				.matcher(query == null ? "" : decode(query));
		List<int[]> ends = new ArrayList<int[]>();
		while (m.find() && ends.size() < 2)
			ends.add(new int[] { decodeNum(m.group(1)), decodeNum(m.group(2)) });
		String[] head = { "detail", "location", "distance" };
		if (ends.size() < 2)
			return records(head, new String[0][]);
		int[] a = ends.get(0), b = ends.get(1);
		Poi mid = PoiTable.nearest((a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
		int d1 = PoiTable.distance(a[0], a[1], mid.lon, mid.lat), d2 = PoiTable.distance(mid.lon, mid.lat, b[0], b[1]);
		return records(head, new String[][] {
				{ "出发，行驶" + d1 + "米到达" + mid.name, encode(a[0]) + "," + encode(a[1]), String.valueOf(d1 / 1000.0) },
				{ "经" + mid.address + "行驶" + d2 + "米到达终点", encode(mid.lon) + "," + encode(mid.lat), String.valueOf(d2 / 1000.0) } });
	}

	// ------------------------------------------------------------------ user centre

	private Reply userCentre(String path, Map<String, String> p, String token) {
		synchronized (accounts) {
			if (path.equals("/user/register")) {
				String account = p.containsKey("account") ? p.get("account").trim() : "";
				if (account.length() < 3 || account.contains(" ") || !p.containsKey("password"))
					return Reply.json(400, "{\"code\":1070,\"message\":\"account format\"}");
				if (accounts.containsKey(account))
					return Reply.json(409, "{\"code\":409,\"message\":\"account exists\"}");
				String uid = String.valueOf(100000 + accounts.size() + 1);
				accounts.put(account, new String[] { p.get("password"), p.get("email"), p.get("phone"), uid });
				return Reply.json(200, "{\"user_id\":\"" + uid + "\"}");
			}
			if (path.equals("/user/auth")) {
				String[] a = accounts.get(p.containsKey("account") ? p.get("account") : "");
				if (a == null)
					return Reply.json(403, "{\"code\":1001,\"message\":\"no account\"}");
				if (!a[0].equals(p.get("password")))
					return Reply.json(403, "{\"code\":1002,\"message\":\"wrong password\"}");
				String t = UUID.randomUUID().toString().replace("-", "");
				tokens.put(t, p.get("account"));
				return Reply.json(200, "{\"user_id\":\"" + a[3] + "\",\"token\":\"" + t + "\"}");
			}
			if (path.startsWith("/user/password/")) {
				String[] parts = path.substring("/user/password/".length()).split("/");
				String email = parts.length > 0 ? decode(parts[0]) : "0", phone = parts.length > 1 ? parts[1] : "0";
				for (Map.Entry<String, String[]> e : accounts.entrySet()) {
					String[] a = e.getValue();
					if ((!email.equals("0") && (email.equals(a[1]) || email.equals(e.getKey())))
							|| (!phone.equals("0") && (phone.equals(a[2]) || phone.equals(e.getKey())))) {
						int n = resets.containsKey(e.getKey()) ? resets.get(e.getKey()) : 0;
						if (n >= 3)
							return Reply.json(403, "{\"code\":1006,\"message\":\"too many requests\"}");
						resets.put(e.getKey(), n + 1);
						return Reply.json(200, "{}");
					}
				}
				return Reply.json(404, "{\"code\":1004,\"message\":\"no account\"}");
			}
			if (path.startsWith("/user/synchro/")) {
				String account = token == null ? null : tokens.get(token);
				if (account == null)
					return Reply.json(401, "{\"code\":401,\"message\":\"token invalid\"}");
				return synchro(account, path.substring("/user/synchro/".length()), p);
			}
			if (path.equals("/user/logout")) {
				if (token != null && tokens.remove(token) != null)
					return Reply.json(200, "{}");
				return Reply.json(403, "{\"code\":401,\"message\":\"not logged in\"}");
			}
			return Reply.json(404, "{\"code\":404}");
		}
	}

	/** Each account's synchronised entries, per category (favorite, often_use, history_target, search). */
	private final Map<String, SynchroStore> synchroStores = new HashMap<String, SynchroStore>();

	private static final class SynchroStore {
		final LinkedHashMap<String, org.json.JSONObject> entries = new LinkedHashMap<String, org.json.JSONObject>();
		long time = 0;
		int nextId = 1;

		void touch() {
			time = Math.max(System.currentTimeMillis(), time + 1);
		}
	}

	private static int synchroLimit(String category) {
		return category.equals("favorite") ? 100 : category.equals("often_use") ? 20 : 50;
	}

	/**
	 * GET category?time=T: the whole list when it changed after T (or T is "0"), else no list;
	 * POST category/upload with add/modify/delete JSON arrays: stores them, answers the new ids
	 * (by position in add) and the modified ids. Both answer the store's time, count and limit.
	 */
	private Reply synchro(String account, String rest, Map<String, String> p) {
		boolean upload = rest.endsWith("/upload");
		String category = upload ? rest.substring(0, rest.length() - "/upload".length()) : rest;
		SynchroStore store = synchroStores.get(account + "/" + category);
		if (store == null) {
			store = new SynchroStore();
			synchroStores.put(account + "/" + category, store);
		}
		try {
			org.json.JSONObject answer = new org.json.JSONObject();
			if (upload) {
				org.json.JSONArray added = new org.json.JSONArray(), modified = new org.json.JSONArray();
				org.json.JSONArray adds = new org.json.JSONArray(p.containsKey("add") ? p.get("add") : "[]");
				for (int i = 0; i < adds.length(); i++) {
					String id = String.valueOf(store.nextId++);
					org.json.JSONObject e = adds.getJSONObject(i);
					e.put("id", id);
					store.entries.put(id, e);
					added.put(new org.json.JSONObject().put("index", String.valueOf(i)).put("id", id));
				}
				org.json.JSONArray mods = new org.json.JSONArray(p.containsKey("modify") ? p.get("modify") : "[]");
				for (int i = 0; i < mods.length(); i++) {
					org.json.JSONObject e = mods.getJSONObject(i);
					if (store.entries.containsKey(e.optString("id"))) {
						store.entries.put(e.optString("id"), e);
						modified.put(e.optString("id"));
					}
				}
				org.json.JSONArray dels = new org.json.JSONArray(p.containsKey("delete") ? p.get("delete") : "[]");
				for (int i = 0; i < dels.length(); i++)
					store.entries.remove(dels.getString(i));
				if (adds.length() + mods.length() + dels.length() > 0)
					store.touch();
				answer.put("add", added).put("modify", modified);
			} else {
				long since = (long) dbl(first(p, "time"));
				if (since == 0 || store.time > since)
					answer.put("data", new org.json.JSONArray(store.entries.values()));
			}
			answer.put("time", String.valueOf(store.time)).put("count", store.entries.size())
					.put("limit", synchroLimit(category));
			return Reply.json(200, answer.toString());
		} catch (org.json.JSONException e) {
			return Reply.json(400, "{\"code\":400,\"message\":\"bad entries\"}");
		}
	}

	// ------------------------------------------------------------------ market / licence server

	private static final String[][] PRICES = { { "1", "全国地图", "30.00" }, { "46", "省份地图", "10.00" },
			{ "81", "电子眼数据", "5.00" } };

	private Reply market(Map<String, String> p) {
		String tp = p.containsKey("tp") ? p.get("tp") : "";
		String device = first(p, "dc", "di");
		StringBuilder j = new StringBuilder("{");
		if (tp.equals("100") || tp.equals("124")) {
			// data update check: the data here is the version the device names, so nothing newer
			put(j, "error_id", "000"); put(j, "message", "");
			put(j, "tips", ""); put(j, "map_version_name", first(p, "mvt", "mv"));
			put(j, "cmr_version_name", first(p, "cvt", "cv"));
			if (tp.equals("124")) // the old data screen loads its list from here
				put(j, "map_data_url", address() + "/data/list?ver=" + first(p, "mv"));
		} else if (tp.equals("113")) {
			put(j, "error_id", REFUSED); put(j, "card_status", "0"); put(j, "license_url", "");
		} else if (tp.equals("114") || tp.equals("150")) {
			// the old and the new generation's trial requests: refused like the licence
			put(j, "error_id", REFUSED); put(j, "description", "设备" + device + "不在免费期内");
			put(j, "is_in_free", "0"); put(j, "free_day", "0"); put(j, "license_url", "");
			put(j, "use_time", "0"); put(j, "end_time", "");
		} else if (tp.equals("115") || tp.equals("120")) {
			put(j, "error_id", "000"); put(j, "description", "");
			put(j, "notify_url", "");
			String items = rights(null, true), maps = items, cameras = items;
			if (tp.equals("120")) {
				// a data screen's buy: the rights it sells as objects, the other kind's right ids as strings
				// (rt=1 the speed-camera screen's, else the old data screen's map rights)
				boolean camera = first(p, "rt").equals("1");
				maps = rights("map", !camera);
				cameras = rights("camera", camera);
			}
			// the ways to pay (the old registration screen's buy page, by position): Alipay, UnionPay, then
			// YeePay (prepaid cards)
			String ways = "[{\"ename\":\"alipay\",\"cname\":\"支付宝\",\"notify_url\":\"" + address() + "/pay/notify?\"},"
					+ "{\"ename\":\"unionpay\",\"cname\":\"银联\",\"notify_url\":\"" + address() + "/pay/notify?\"},"
					+ "{\"ename\":\"yeepay\",\"cname\":\"充值卡\",\"notify_url\":\"" + address() + "/pay/notify?\"}]";
			j.append("\"pay_items\":").append(ways).append(",\"map_right_type\":").append(maps)
					.append(",\"cmr_right_type\":").append(cameras).append(",\"dwn_right_type\":").append(items).append(',');
		} else if (tp.equals("116")) {
			put(j, "error_id", "000"); put(j, "no_status", "0"); put(j, "active_code", "");
		} else if (tp.equals("118")) {
			put(j, "error_id", "000"); put(j, "soft_data_result", "0"); put(j, "ver", first(p, "sv"));
			put(j, "name", ""); put(j, "files", ""); put(j, "urls", ""); put(j, "datalens", "");
		} else if (tp.equals("119")) {
			put(j, "error_id", REFUSED); put(j, "map_right_flag", "002"); put(j, "cmr_right_flag", "0");
			put(j, "map_data_url", "http://datahome.example/data/1/1_map.dat?ver=" + first(p, "mv"));
			put(j, "map_data_reuslt", "0"); put(j, "map_data_version", first(p, "mv"));
			put(j, "cmr_new_data_version", first(p, "cv")); put(j, "cmr_new_data_len", "0");
			put(j, "cmr_new_data_url", ""); put(j, "cmr_old_data_version", first(p, "cv"));
			put(j, "cmr_old_data_url", ""); put(j, "cmr_message", "未授权"); put(j, "license_url", "");
		} else if (tp.equals("125")) {
			put(j, "error_id", "000"); put(j, "brand", first(p, "bc")); put(j, "model", first(p, "mc"));
			put(j, "map_data_version", first(p, "mv")); put(j, "soft_data_version", first(p, "sv"));
			put(j, "tmc", "0"); put(j, "active_time", "");
		} else if (tp.equals("140")) {
			put(j, "error_id", REFUSED); put(j, "license_url", ""); put(j, "license_name", "");
		} else if (tp.equals("141")) {
			return Reply.json(200, catalogue(first(p, "gc")));
		} else if (tp.equals("143")) {
			String[] r = price(first(p, "ri"));
			if (r == null) {
				put(j, "error_id", "104");
			} else {
				put(j, "error_id", "000"); put(j, "province_name", r[1]); put(j, "price", r[2]);
			}
		} else if (tp.equals("144")) {
			String[] r = price("1".equals(first(p, "pt")) ? "1" : "".equals(first(p, "pt")) ? "46" : "81");
			put(j, "error_id", "000"); put(j, "message", r[1] + "：" + r[2] + "元，费用由运营商代收");
		} else {
			put(j, "error_id", "404");
		}
		if (j.charAt(j.length() - 1) == ',')
			j.setLength(j.length() - 1);
		return Reply.json(200, j.append('}').toString());
	}

	/** The rights of one kind ("map", "camera"; null: all), as objects or as their ids. */
	private static String rights(String kind, boolean objects) {
		StringBuilder items = new StringBuilder("[");
		for (String[] r : PRICES) {
			if (kind != null && !kind.equals(r[0].equals("81") ? "camera" : "map"))
				continue;
			items.append(items.length() > 1 ? "," : "");
			if (objects)
				items.append("{\"right_id\":\"").append(r[0]).append("\",\"right_name\":\"").append(r[1])
						.append("\",\"right_price\":\"").append(r[2]).append("\",\"ename\":\"").append(r[0])
						.append("\",\"cname\":\"").append(r[1]).append("\"}");
			else
				items.append('"').append(r[0]).append('"');
		}
		return items.append(']').toString();
	}

	/** A right's row: the rights sold one by one, then the whole country's offers (the buy list's). */
	private static String[] price(String rightId) {
		for (String[][] table : new String[][][] { PRICES, RIGHT_ITEMS })
			for (String[] r : table)
				if (r[0].equals(rightId))
					return r;
		return null;
	}

	/** Provinces, each with its cities, from the table. */
	private static Map<String, Map<String, List<Poi>>> provinces() {
		Map<String, Map<String, List<Poi>>> m = new LinkedHashMap<String, Map<String, List<Poi>>>();
		for (Poi p : PoiTable.ROWS) {
			if (!m.containsKey(p.province))
				m.put(p.province, new LinkedHashMap<String, List<Poi>>());
			if (!m.get(p.province).containsKey(p.city))
				m.get(p.province).put(p.city, new ArrayList<Poi>());
			m.get(p.province).get(p.city).add(p);
		}
		return m;
	}

	/** A city's data file ("map": its places, "navi": its places' coordinates) for a data version. */
	private static byte[] dataBytes(List<Poi> places, String kind, String version) {
		StringBuilder sb = new StringBuilder(kind).append(' ').append(version).append('\n');
		for (Poi p : places)
			if (kind.equals("map"))
				sb.append(p.id).append('\t').append(p.name).append('\t').append(p.type).append('\t').append(p.address).append('\n');
			else
				sb.append(p.id).append('\t').append(p.lon).append('\t').append(p.lat).append('\n');
		return utf8(sb.toString());
	}

	private static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b))
				sb.append(Integer.toHexString((x & 0xff) | 0x100).substring(1));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The base files (catalogue name, file name); base_zip is served packed in a zip. */
	private static final String[][] BASE_FILES = { { "base_zip", "res.dat" }, { "map", "basemap.dat" },
			{ "navi", "basenavi.dat" }, { "cmr", "base.cmr" } };

	/** The version the data files are built for (the catalogue's own version comes from gc). */
	private static final String FILE_VERSION = "2013.02";

	/** The speed-camera (electronic eye) data file. */
	private static final String CAMERA_FILE = "base.ca2";

	/**
	 * A data file's final bytes: a province's map file (its places) or navi file (their
	 * coordinates), a base file, or the speed-camera file (the places kept as cameras), for a data
	 * version. null when the catalogue lists no such file.
	 */
	private static byte[] dataFile(String dir, String name, String version) {
		if (dir.equals("base")) {
			for (String[] b : BASE_FILES)
				if (b[1].equals(name))
					return utf8(b[0] + ' ' + version + '\n');
			return null;
		}
		if (dir.equals("camera"))
			return name.equals(CAMERA_FILE) ? dataBytes(PoiTable.ROWS, "camera", version) : null;
		List<Map<String, List<Poi>>> provs = new ArrayList<Map<String, List<Poi>>>(provinces().values());
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)_(map|navi)\\.dat").matcher(name);
		int pi = dir.matches("\\d+") ? Integer.parseInt(dir) : 0;
		if (!m.matches() || pi < 1 || pi > provs.size() || Integer.parseInt(m.group(1)) != pi)
			return null;
		List<Poi> places = new ArrayList<Poi>();
		for (List<Poi> city : provs.get(pi - 1).values())
			places.addAll(city);
		return dataBytes(places, m.group(2), version);
	}

	private static byte[] zip(String name, byte[] content) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bos);
			z.putNextEntry(new java.util.zip.ZipEntry(name));
			z.write(content);
			z.closeEntry();
			z.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void item(StringBuilder sb, String name, String dir, String file, String version, String localPath,
			String[] right) {
		byte[] b = dataFile(dir, file, FILE_VERSION);
		sb.append("{\"name\":\"").append(name).append("\",\"url\":\"").append(dir).append('/').append(file)
				.append("\",\"len\":").append(b.length).append(",\"local_path\":\"")
				.append(localPath).append("\",\"ver\":\"").append(version).append("\",\"md5\":\"").append(md5(b))
				.append("\",\"right_id\":\"").append(right == null ? "" : right[0]).append("\",\"price\":")
				.append(right == null ? "0" : right[2]).append('}');
	}

	private static void dataPackage(StringBuilder sb, String name, String alias, int code, String type, boolean autoDown,
			String version) {
		sb.append("{\"name\":\"").append(name).append("\",\"alias_name\":\"").append(alias).append("\",\"code\":\"")
				.append(code).append("\",\"code_serial\":").append(code).append(",\"type\":\"").append(type)
				.append("\",\"auto_down\":").append(autoDown).append(",\"auto_serial\":0,\"data_desc\":\"").append(version)
				.append("\",\"items\":[");
	}

	/**
	 * The whole country's offers, in the order the buy list shows them (country map, speed
	 * cameras, both, both with the OBD box): right id, name (the first's words before "(" are
	 * shown), price, x_type ("obd" marks the OBD offer), goods number.
	 */
	private static final String[][] RIGHT_ITEMS = { { "1", "全国地图(含导航)", "30.00", "", "" },
			{ "81", "电子眼数据", "5.00", "", "" }, { "1-81", "全国地图+电子眼", "33.00", "", "" },
			{ "85-81", "全国地图+电子眼+OBD", "99.00", "obd", "7" } };

	/**
	 * The data catalogue: one area (the whole country, priced by the national right, with its offers) whose files
	 * are at root_path (this server's /data/) + url. A Base package holds the base files
	 * (base_zip, map, navi, cmr); each province is a Map package with an unpriced map file and a
	 * navi file priced by the province right; one Other package holds the speed-camera file,
	 * priced by the camera right. len is the final file's size, md5 its digest.
	 */
	private String catalogue(String guid) {
		String version = guid.length() == 0 ? FILE_VERSION : guid;
		String[] all = PRICES[0], province = PRICES[1], camera = PRICES[2];
		StringBuilder sb = new StringBuilder("{\"notify_url\":\"\",\"areas\":[{\"name\":\"全国\",\"data_desc\":\"")
				.append(version).append("\",\"right_id\":\"").append(all[0]).append("\",\"price\":").append(all[2])
				.append(",\"root_path\":\"").append(address()).append("/data/\",\"right_items\":[");
		for (int i = 0; i < RIGHT_ITEMS.length; i++) {
			String[] r = RIGHT_ITEMS[i];
			sb.append(i > 0 ? "," : "").append("{\"name\":\"").append(r[1]).append("\",\"aliasname\":\"").append(r[1])
					.append("\",\"right_id\":\"").append(r[0]).append("\",\"price\":\"").append(r[2])
					.append("\",\"goods_number\":\"").append(r[4]).append("\",\"x_type\":\"").append(r[3]).append("\"}");
		}
		sb.append("],\"packages\":[");
		dataPackage(sb, "基础数据", "base", 0, "Base", true, version);
		for (int i = 0; i < BASE_FILES.length; i++) {
			sb.append(i > 0 ? "," : "");
			item(sb, BASE_FILES[i][0], "base", BASE_FILES[i][1], version, "/mapbarnavi/", null);
		}
		sb.append("]}");
		StringBuilder zones = new StringBuilder();
		int pi = 0;
		for (String name : provinces().keySet()) {
			pi++;
			sb.append(',');
			dataPackage(sb, name, name, pi, "Map", false, version);
			item(sb, "map", String.valueOf(pi), pi + "_map.dat", version, "/mapbarnavi/cn/", null);
			sb.append(',');
			item(sb, "navi", String.valueOf(pi), pi + "_navi.dat", version, "/mapbarnavi/cn/", province);
			sb.append("]}");
			zones.append(pi > 1 ? "," : "").append("{\"name\":\"").append(name).append("\"}");
		}
		sb.append(',');
		dataPackage(sb, camera[1], "camera", 9000, "Other", false, version);
		item(sb, "cmr", "camera", CAMERA_FILE, version, "/mapbarnavi/cn/", camera);
		return sb.append("]}],\"zone\":[").append(zones).append("]}]}").toString();
	}

	/**
	 * The old data screen's list: each province (adlevel 1, no child nodes) with its map and navi
	 * files, in the catalogue's order, under the folder named by its number.
	 */
	private String oldDataList() {
		StringBuilder sb = new StringBuilder("[");
		int pi = 0;
		for (String name : provinces().keySet()) {
			pi++;
			StringBuilder urls = new StringBuilder(), md5s = new StringBuilder(), files = new StringBuilder(), lens = new StringBuilder();
			for (String kind : new String[] { "map", "navi" }) {
				String file = pi + "_" + kind + ".dat";
				byte[] b = dataFile(String.valueOf(pi), file, FILE_VERSION);
				String sep = urls.length() > 0 ? "," : "";
				urls.append(sep).append('"').append(address()).append("/data/").append(pi).append('/').append(file).append('"');
				md5s.append(sep).append('"').append(md5(b)).append('"');
				files.append(sep).append('"').append(file).append('"');
				lens.append(sep).append(b.length);
			}
			sb.append(pi > 1 ? "," : "").append("{\"name\":\"").append(name).append("\",\"adlevel\":1,\"dirpath\":\"\\\\")
					.append(pi).append("\",\"urls\":[").append(urls).append("],\"md5s\":[").append(md5s).append("],\"files\":[")
					.append(files).append("],\"datalens\":[").append(lens).append("],\"childnodes\":[]}");
		}
		return sb.append(']').toString();
	}

	/**
	 * /data/{dir}/{file}: the file the catalogue lists; base_zip's and the provinces' map files come packed in a zip.
	 * /data/{name}.zip: the old data screen's resource package, the engine's packet file made for that package.
	 */
	private static Reply dataFile(String path, Map<String, String> p) {
		java.util.regex.Matcher z = java.util.regex.Pattern.compile("/data/(\\w+)\\.zip$").matcher(path);
		if (z.find())
			return new Reply(200, "application/octet-stream", zip("packet.dat", utf8(z.group(1) + ' ' + FILE_VERSION + '\n')));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/data/(\\w+)/([\\w.]+)$").matcher(path);
		if (m.find()) {
			byte[] b = dataFile(m.group(1), m.group(2), FILE_VERSION);
			if (b != null)
				return new Reply(200, "application/octet-stream",
						m.group(2).equals(BASE_FILES[0][1]) || m.group(2).endsWith("_map.dat") ? zip(m.group(2), b) : b);
		}
		return new Reply(404, "text/plain", utf8("no such file"));
	}

	/**
	 * Orders: the new generation's UnionPay order gets a transaction number for the payment SDK,
	 * and so does the device purchase page's (product_code pnd_sale, at the page's sumit_url under
	 * /unionpay/; status "000"); the payment SDK leaves them unpaid. The OBD box's order (submitOrder)
	 * is taken when it names an OBD offer's goods number at that offer's price, a name, an address and
	 * an 11-digit phone; it is paid for afterwards. The old payment and order requests are answered
	 * unpaid at once.
	 */
	private static Reply order(String path, Map<String, String> p) {
		String no = first(p, "orderNumber", "order_num", "merchantOrderId", "p2_Order");
		if (path.contains("/order/submitOrder") && no.length() > 0 && first(p, "user_name").length() > 0
				&& first(p, "user_address").length() > 0 && first(p, "user_phone").matches("\\d{11}"))
			for (String[] r : RIGHT_ITEMS)
				if (r[3].equals("obd") && r[4].equals(first(p, "goods_number")) && first(p, "total_fee").matches("\\d+(\\.\\d+)?")
						&& Double.parseDouble(first(p, "total_fee")) == Double.parseDouble(r[2]))
					return Reply.json(200, "{\"result\":true,\"orderNumber\":\"" + no + "\"}");
		if (path.contains("/unionpay/") && first(p, "product_code").equals("pnd_sale"))
			return Reply.json(200, no.length() == 0 ? "{\"status\":\"001\",\"tn\":\"\"}"
					: "{\"status\":\"000\",\"tn\":\"" + Integer.toHexString(Math.abs((no + "pnd_sale").hashCode())) + "\"}");
		if (path.contains("/unionpay/") && no.length() > 0 && first(p, "orderAmount").matches("\\d+"))
			return Reply.json(200, "{\"result\":true,\"tn\":\"" + Integer.toHexString(Math.abs((no + first(p, "orderAmount")).hashCode()))
					+ "\",\"orderNumber\":\"" + no + "\"}");
		if (path.contains("req2UnionPay") && no.length() > 0 && first(p, "merchantOrderAmt").matches("\\d+(\\.\\d{1,2})?")) {
			// the merchant's order for the UnionPay plugin (amount in fen), placed with the UnionPay back end
			String time = first(p, "merchantOrderTime"), amt = String.valueOf(Math.round(Double.parseDouble(first(p, "merchantOrderAmt")) * 100));
			String order = "<upomp application=\"LanchPay.Req\" version=\"1.0.0\"><merchantName>Navi</merchantName><merchantId>898000000000001</merchantId>"
					+ "<merchantOrderId>" + no + "</merchantOrderId><merchantOrderTime>" + time + "</merchantOrderTime><merchantOrderAmt>" + amt
					+ "</merchantOrderAmt><sign>" + md5(utf8(no + time + amt)) + "</sign></upomp>";
			com.unionpay.mobilepay.mpos.http.CryptoUtil.submitOrder(order);
			return Reply.json(200, "{\"result\":true,\"returnValue\":\"" + order.replace("\"", "\\\"") + "\"}");
		}
		return Reply.json(200, "{\"result\":false,\"tn\":\"\",\"orderNumber\":\"" + no
				+ "\",\"returnValue\":\"\",\"no_status\":\"0\",\"message\":\"unpaid\"}");
	}

	/** The newest release of the app the update server offers, as the app names its own ("V" + versionName). */
	private static final String RELEASE = "V1.0";

	/**
	 * The update check (getApk.jsp): 2 bytes, the package's size (4 bytes), 11 bytes, the number of
	 * items (1 byte), then each item's length (2 bytes), key (1 byte) and words: the package's name,
	 * the newest version, the package's address.
	 */
	private byte[] release() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bos);
		try {
			out.write(new byte[2]);
			out.writeInt(0);
			out.write(new byte[11]);
			String[] items = { "navi.apk", RELEASE, address() + "/android/navi.apk" };
			out.write(items.length);
			for (int i = 0; i < items.length; i++) {
				byte[] b = utf8(items[i]);
				out.writeShort(b.length);
				out.write(i + 1);
				out.write(b);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ traffic, channels, ads

	/** Route traffic bar: the straight line between q's two points, in two segments of roads of at least a kilometre. */
	private static Reply trafficBar(Map<String, String> p) {
		String[] ends = first(p, "q").split(";");
		int[] a = ends.length > 0 ? point(ends[0]) : null, b = ends.length > 1 ? point(ends[1]) : null;
		if (a == null || b == null)
			return Reply.json(400, "{}");
		int total = PoiTable.distance(a[0], a[1], b[0], b[1]);
		Poi from = PoiTable.nearest(a[0], a[1]), to = PoiTable.nearest(b[0], b[1]);
		String[] names = { from.address, to.address };
		StringBuilder segs = new StringBuilder("[");
		int segCount = 0;
		for (int s = 0; s < 2; s++) {
			int len = s == 0 ? total / 2 : total - total / 2;
			if (len <= 0)
				continue;
			StringBuilder roads = new StringBuilder("[");
			int piece = Math.max(1000, len / 20);
			for (int done = 0, r = 0; done < len; r++) {
				int d = Math.min(piece, len - done);
				done += d;
				roads.append(r > 0 ? "," : "").append("{\"road_distance\":").append(d).append(",\"state\":")
						.append((a[0] / 100 + b[1] / 100 + r + s) % 4).append('}');
			}
			segs.append(segCount++ > 0 ? "," : "").append("{\"segementname\":\"").append(names[s])
					.append("\",\"seg_distance\":").append(len).append(",\"roads\":").append(roads).append("]}");
		}
		segs.append(']');
		return Reply.json(200, "{\"segmentNum\":" + segCount + ",\"my_distance\":" + total + ",\"segments\":" + segs + "}");
	}

	/**
	 * The old engine's traffic feed (POST .../tmc/binary, binary both ways). Asked with a count, then per
	 * opened city its id and name; answered with a count, then per event its city id, id, type (0-3),
	 * length in metres, centre lon and lat, road and text. A city's events: one per road its places in the
	 * table lie on, from the first place on it to the last.
	 */
	private static Reply trafficFeed(byte[] body) {
		try {
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(body));
			ByteArrayOutputStream events = new ByteArrayOutputStream();
			java.io.DataOutputStream out = new java.io.DataOutputStream(events);
			int count = 0;
			for (int n = in.readInt(); n > 0; n--) {
				int city = in.readInt();
				String name = in.readUTF();
				Map<String, List<Poi>> roads = new LinkedHashMap<String, List<Poi>>();
				for (Poi p : PoiTable.ROWS) {
					// the road: the address without the district before it and the number after it
					String road = p.address.replaceFirst("^.*?区", "").replaceFirst("\\d+号$", "");
					if (p.city.startsWith(name) && road.length() > 0) {
						if (!roads.containsKey(road))
							roads.put(road, new ArrayList<Poi>());
						roads.get(road).add(p);
					}
				}
				for (Map.Entry<String, List<Poi>> r : roads.entrySet()) {
					Poi a = r.getValue().get(0), b = r.getValue().get(r.getValue().size() - 1);
					out.writeInt(city);
					out.writeInt(a.id);
					out.writeInt((a.lon / 100 + a.lat / 100) % 4);
					out.writeInt(Math.max(200, PoiTable.distance(a.lon, a.lat, b.lon, b.lat)));
					out.writeInt((a.lon + b.lon) / 2);
					out.writeInt((a.lat + b.lat) / 2);
					out.writeUTF(r.getKey());
					out.writeUTF(a == b ? a.name + "附近" : a.name + "至" + b.name);
					count++;
				}
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			new java.io.DataOutputStream(all).writeInt(count);
			events.writeTo(all);
			return new Reply(200, "application/octet-stream", all.toByteArray());
		} catch (IOException e) {
			return new Reply(400, "text/plain", utf8("no feed request"));
		}
	}

	/** Nearby places for the channel list, nearest first, a page at a time. */
	private static Reply channelPois(Map<String, String> p) {
		int lon = (int) Math.round(dbl(p.get("lng")) * 100000), lat = (int) Math.round(dbl(p.get("lat")) * 100000);
		int size = Math.max(1, intOf(p.get("pageSize"), 10)), page = Math.max(1, intOf(p.get("pageNum"), 1));
		int range = 3000;
		List<Poi> found = PoiTable.nearby(lon, lat, range, null);
		StringBuilder pois = new StringBuilder("[");
		for (int i = (page - 1) * size, n = 0; i < found.size() && i < page * size; i++, n++) {
			Poi q = found.get(i);
			pois.append(n > 0 ? "," : "").append("{\"id\":\"").append(q.id).append("\",\"name\":\"").append(q.name)
					.append("\",\"lat\":").append(q.lat / 100000d).append(",\"lng\":").append(q.lon / 100000d)
					.append(",\"latitude\":").append(q.lat / 100000d).append(",\"lontitude\":").append(q.lon / 100000d)
					.append(",\"image\":\"\",\"snippet\":\"").append(q.address).append("\",\"area\":\"").append(q.area)
					.append("\",\"eattype\":\"").append(q.type).append("\",\"rating\":").append(q.id % 5 + 1)
					.append(",\"distance\":").append(PoiTable.distance(lon, lat, q.lon, q.lat)).append('}');
		}
		pois.append(']');
		return Reply.json(200, "{\"result\":1,\"total\":" + found.size() + ",\"currentRange\":" + range
				+ ",\"answerRange\":" + range + ",\"rangeMore\":false,\"correct\":true,\"pois\":" + pois + "}");
	}

	/** /insurance/authcode/{type}/{app}/{phone}: a code is sent to an eleven-digit mobile number. */
	private static Reply insuranceCode(String path) {
		String phone = path.substring(path.lastIndexOf('/') + 1);
		if (phone.matches("1\\d{10}"))
			return Reply.json(200, "{\"status\":1,\"errorInfo\":\"\"}");
		return Reply.json(200, "{\"status\":0,\"errorInfo\":\"手机号码格式不正确\"}");
	}

	/** The phones reported stolen, each as its theft query names it (m, Base64 without line breaks). */
	private final java.util.Set<String> stolen = new java.util.HashSet<String>();

	/** Reports a phone stolen, named as its theft query names it (m). */
	public synchronized void reportStolen(String m) {
		stolen.add(m.replaceAll("\\s", ""));
	}

	/**
	 * The phone-theft query (更多 → 手机安全): m the phone's encrypted hardware digest, a the app's encrypted
	 * token, both Base64. A well-formed query is answered from the phones reported stolen: {"theft":1}
	 * when m is one of them, else {"theft":0}; a query without both is refused.
	 */
	private synchronized Reply theftQuery(Map<String, String> p) {
		String m = first(p, "m").replaceAll("\\s", ""), a = first(p, "a").replaceAll("\\s", "");
		if (!m.matches("[A-Za-z0-9+/]+=*") || !a.matches("[A-Za-z0-9+/]+=*"))
			return Reply.json(400, "{\"error\":\"bad query\"}");
		return Reply.json(200, "{\"theft\":" + (stolen.contains(m) ? 1 : 0) + "}");
	}

	/** Upload of a location picture: answers the address the picture can be fetched from. */
	private static Reply space(HttpExchange ex, Map<String, String> p) {
		String id = Integer.toHexString(Math.abs((ex.getRequestHeaders().getFirst("Space") + p).hashCode()));
		return Reply.text("http://datahome.example/space/" + id);
	}

	/** Ads pages: a page naming the city asked for. */
	private static Reply page(String path, Map<String, String> p) {
		String city = cityOf(decode(first(p, "c"))); // the service page names the city as c, encoded twice (StringUtil.encodeUTF8)
		StringBuilder html = new StringBuilder("<html><body><h1>").append(city.length() == 0 ? "全国" : city).append("</h1><ul>");
		for (Poi poi : inCity(city))
			html.append("<li>").append(poi.name).append("</li>");
		return new Reply(200, "text/html; charset=utf-8", utf8(html.append("</ul></body></html>").toString()));
	}

	// ------------------------------------------------------------------ helpers

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			// a form body is URL-encoded by the app's transport: there "+" is a space
			parse(new String(readAll(ex.getRequestBody()), "UTF-8").replace("+", "%20"), p);
		return p;
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!p.containsKey(k))
				p.put(k, v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (p.containsKey(k) && p.get(k).length() > 0)
				return p.get(k);
		return "";
	}

	/** "北京市" and "北京" name the same city; blank or unknown names stay as given. */
	private static String cityOf(String ct) {
		if (ct == null)
			return "";
		String c = ct.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	/** A coordinate in the app's letter form: each digit a letter, left-padded with "a". */
	static String encode(int n) {
		String s = String.valueOf(n);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < 8; i++)
			sb.append('a');
		for (char c : s.toCharArray())
			sb.append(c >= '0' && c <= '9' ? DIGIT_KEY[c - '0'] : c);
		return sb.toString();
	}

	/** A number in the coordinate letters (0-a 1-b 2-e 3-f 4-n 5-m 6-k 7-l 8-g 9-h), as the server's clients send and read it. */
	public static int decodeNum(String letters) {
		StringBuilder sb = new StringBuilder();
		for (char c : letters.trim().toCharArray()) {
			int d = new String(DIGIT_KEY).indexOf(c);
			if (d < 0)
				throw new NumberFormatException(letters);
			sb.append((char) ('0' + d));
		}
		return Integer.parseInt(sb.toString());
	}

	/** "lon,lat" in letter form (or plain digits) to {lon, lat}; null when it is not one. */
	private static int[] point(String s) {
		if (s == null)
			return null;
		String[] xy = s.split(",");
		if (xy.length != 2)
			return null;
		try {
			return new int[] { num(xy[0]), num(xy[1]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int num(String s) {
		return s.trim().matches("-?\\d+") ? Integer.parseInt(s.trim()) : decodeNum(s);
	}

	private static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace('|', '/');
	}

	private static void put(StringBuilder j, String k, String v) {
		j.append('"').append(k).append("\":\"").append(v == null ? "" : v.replace("\\", "\\\\").replace("\"", "\\\""))
				.append("\",");
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
