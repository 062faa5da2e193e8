/*
 * Stand-in for the old generation's native navigation engine behind com.ellaza.android.MapbarJNI (the library
 * MapbarJNI loads with System.loadLibrary). A Robolectric shadow: each @Implementation serves one native method
 * that the app's Java code calls, working on plain in-memory state of this run:
 * - map view: centre, zoom level and scale, rotation, elevation, screen size and offset; screen/map conversion
 *   is a flat projection at the current scale; the map buffer is painted with the POIs and the route;
 * - favourites, history and useful addresses kept in lists for the run;
 * - keyword, nearby, intersection and bus-station search over the POI table in stubs/ (com.ellaza.stubs.PoiTable);
 * - routes between origin, via points and destination as straight segments, with route info, the current route,
 *   real-time navigation (car snapped to the route; a fix far off it routes again from there) and simulated
 *   navigation stepping along it;
 * - traffic (TMC): city list, a feed of the opened cities' events asked for through the app's requestHttp
 *   (computed by the server stand-in), searched by road or text and paged; tracks recorded while navigating,
 *   country/world/city tables, versions;
 * - licence: checkLicense, registerLicense and isLicenseValid always refuse (104, licence missing).
 */
package com.ellaza.android.stubs;

import com.ellaza.android.BusInfo;
import com.ellaza.android.CityContainer;
import com.ellaza.android.CmrVersionInfo;
import com.ellaza.android.CountryContainer;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.CurrentRoadPoints;
import com.ellaza.android.LanguageContainer;
import com.ellaza.android.MRect;
import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.RouteInfo;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.SearchResult;
import com.ellaza.android.SegmentGrabInfo;
import com.ellaza.android.TMCDataObject;
import com.ellaza.android.TMCDataResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.TmcCityManager;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.TrackManager;
import com.ellaza.stubs.PoiTable;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

@Implements(MapbarJNI.class)
public class ShadowMapbarJNI {

	/** The refusal every licence call answers: licence missing. */
	static final int LICENCE_MISSING = 104;

	/** Scale-bar metres per zoom level 0 (nearest) to 11; a scale-bar is 35 pixels long. */
	static final int[] SCALES = { 25, 50, 100, 250, 500, 1000, 2000, 4000, 10000, 60000, 200000, 500000 };

	static final int BAR_PIXELS = 35;

	/** POI type ids and names: index = id - 1. */
	static final String[] TYPES = { "餐饮", "宾馆", "加油站", "停车场", "银行", "超市", "景点", "公交站" };

	/**
	 * World table: id, parent id, name, data file, centre lon, centre lat. Root is 0; its first child
	 * is the nationwide entry (no city: the city screens and the default city skip it).
	 */
	static final Object[][] WORLD = {
			{ 0, -1, "中国", "china", 11639750, 3990350 },
			{ 3, 0, "全国", "quanguo", 11639750, 3990350 },
			{ 1, 0, "北京", "beijing", 11639750, 3990350 },
			{ 2, 0, "上海", "shanghai", 12147500, 3123000 },
			{ 101, 1, "北京", "beijing", 11639750, 3990350 },
			{ 201, 2, "上海", "shanghai", 12147500, 3123000 } };

	/** A point belongs to a city within this many metres of its centre. */
	static final int CITY_RADIUS = 100000;

	static final int MAX_VIA = 3;

	/** A GPS fix farther than this many metres from the route makes a new route from it. */
	static final int OFF_ROUTE = 200;

	/** Within this many metres of the next turn the enabled junction view shows. */
	static final int EXPAND_VIEW_NEAR = 300;

	/** The MapbarJNI this stands behind; the engine's calls back into Java go to it. */
	@RealObject
	private Object real;

	// map view
	private int width = 480;
	private int height = 800;
	private int offsetX;
	private int offsetY;
	private int centerX = 11639750;
	private int centerY = 3990350;
	private int scale = SCALES[5];
	private int zoomLevel = 5;
	private int rotate;
	private int elevation = 90;
	private int[] buffer;
	private boolean dirty = true;
	private boolean autoScale;
	private int dayNight;
	private int language;
	private int country;

	// per-run lists
	private final List<POIObject> favorites = new ArrayList<POIObject>();
	private final List<POIObject> history = new ArrayList<POIObject>();
	private final List<POIObject> useful = new ArrayList<POIObject>();
	private int nextId = 1;

	// search filters
	private int keywordType;
	private int nearbyType;

	// route
	private final List<POIObject> routePoints = new ArrayList<POIObject>();
	private List<Point> route;
	private int routeRule;
	private boolean routeShown;
	/** the junction view enabled: on at start, as the map takes it (MMapActivity's expandViewEnable 0) */
	private boolean expandView = true;
	private boolean sound = true;

	// navigation
	private int travelled;
	private Point carPos;
	private boolean simulating;
	private boolean simPaused;
	private int simSpeed = 2;

	// tmc
	private boolean tmcOn;
	private final List<Integer> tmcCities = new ArrayList<Integer>();
	private int tmcTurn;
	private int tmcRequests;
	private final Map<Integer, ByteArrayOutputStream> tmcFeeds = new HashMap<Integer, ByteArrayOutputStream>();
	private final List<TmcEvent> tmcEvents = new ArrayList<TmcEvent>();
	private final List<TMCDataObject> tmcFound = new ArrayList<TMCDataObject>();

	// tracks
	private final List<TrackInfo> tracks = new ArrayList<TrackInfo>();
	private List<Point> recording;
	private String recordStart;
	private String shownTrack;

	/** Calls a Java method of MapbarJNI, as the native library calls back into it. */
	private Object upcall(String name, int... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				types[i] = int.class;
				values[i] = args[i];
			}
			return real.getClass().getMethod(name, types).invoke(real, values);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- start, licence, versions ----

	@Implementation
	protected int initJNI(int[] buf, int w, int h, String path, int country, int language) {
		buffer = buf;
		resetSize(w, h);
		this.country = country;
		this.language = language;
		return checkLicense();
	}

	@Implementation
	protected int initMap(int[] buf, int w, int h) {
		buffer = buf;
		return resetSize(w, h);
	}

	@Implementation
	protected int resetSize(int w, int h) {
		if (w > 0 && h > 0) {
			width = w;
			height = h;
		}
		dirty = true;
		return 0;
	}

	@Implementation
	protected int checkLicense() {
		return LICENCE_MISSING;
	}

	@Implementation
	protected boolean registerLicense(String licKey, String licUser) {
		return false;
	}

	@Implementation
	protected int isLicenseValid() {
		return LICENCE_MISSING;
	}

	@Implementation
	protected String getDeviceId() {
		return (String) upcall("getIMEI");
	}

	@Implementation
	protected String getEngineVersion() {
		return "4.0.0";
	}

	@Implementation
	protected String getDataVersion() {
		return "2012.10.24";
	}

	@Implementation
	protected String getDataVendor() {
		return "stand-in";
	}

	/** "type.year.month.day", the form MapbarJNI splits on dots. */
	@Implementation
	protected String getNaviDataVersionInfo() {
		return "cn.2012.10.24";
	}

	@Implementation
	protected CmrVersionInfo getCmrDataVersionInfo() {
		CmrVersionInfo info = new CmrVersionInfo();
		info.cmrInfo = "cn.2012.10.24";
		info.cmrGUID = "0";
		return info;
	}

	@Implementation
	protected void initTimer() {
	}

	@Implementation
	protected void checkTimer() {
		if (simulating && !simPaused && autoScale) {
			dirty = true;
		}
	}

	@Implementation
	protected void destroyApp() {
		simulating = false;
		route = null;
	}

	@Implementation
	protected void jniDebug(boolean off) {
	}

	@Implementation
	protected void setAntialised(boolean antialised) {
	}

	@Implementation
	protected void setDayNightMode(int mode) {
		dayNight = mode;
		dirty = true;
	}

	@Implementation
	protected void setLanguage(int language) {
		this.language = language;
	}

	@Implementation
	protected void enable3D(boolean on) {
		dirty = true;
	}

	@Implementation
	protected void setBubbleStyleRoadName() {
	}

	@Implementation
	protected void setMonitorenable(boolean target) {
	}

	@Implementation
	protected void setTrafficDirection(boolean bOn) {
	}

	// ---- map view and coordinates ----

	private double metresPerPixel() {
		return scale / (double) BAR_PIXELS;
	}

	/** Metres per 0.00001 degree of longitude at the centre's latitude, and of latitude. */
	private double metresPerLon() {
		return 1.11195 * Math.cos(Math.toRadians(centerY / 100000.0));
	}

	private static final double METRES_PER_LAT = 1.11195;

	@Implementation
	protected Point toImageCoordinate(int x, int y) {
		double dx = (x - centerX) * metresPerLon() / metresPerPixel();
		double dy = -(y - centerY) * METRES_PER_LAT / metresPerPixel();
		double a = Math.toRadians(rotate);
		double rx = dx * Math.cos(a) - dy * Math.sin(a);
		double ry = dx * Math.sin(a) + dy * Math.cos(a);
		return new Point((int) Math.round(width / 2 + offsetX + rx), (int) Math.round(height / 2 + offsetY + ry));
	}

	@Implementation
	protected Point toMapCoordinate(int x, int y) {
		double rx = x - (width / 2 + offsetX);
		double ry = y - (height / 2 + offsetY);
		double a = Math.toRadians(-rotate);
		double dx = rx * Math.cos(a) - ry * Math.sin(a);
		double dy = rx * Math.sin(a) + ry * Math.cos(a);
		return new Point((int) Math.round(centerX + dx * metresPerPixel() / metresPerLon()),
				(int) Math.round(centerY - dy * metresPerPixel() / METRES_PER_LAT));
	}

	@Implementation
	protected int setCenterToC(int x, int y) {
		centerX = x;
		centerY = y;
		dirty = true;
		return 0;
	}

	@Implementation
	protected Point getCenterFromC() {
		return new Point(centerX, centerY);
	}

	@Implementation
	protected void setViewOffset(int pixelfromLeft, int pixelfromBottom) {
		offsetX = pixelfromLeft;
		offsetY = pixelfromBottom;
		dirty = true;
	}

	@Implementation
	protected int getZoomLevel() {
		return zoomLevel;
	}

	@Implementation
	protected void setZoomLevel(int level) {
		zoomLevel = Math.max(0, Math.min(SCALES.length - 1, level));
		scale = SCALES[zoomLevel];
		dirty = true;
	}

	@Implementation
	protected int zoomIn() {
		setZoomLevel(zoomLevel - 1);
		return zoomLevel;
	}

	@Implementation
	protected int zoomOut() {
		setZoomLevel(zoomLevel + 1);
		return zoomLevel;
	}

	@Implementation
	protected int getScale() {
		return scale;
	}

	/** Any scale between the nearest and farthest level; the zoom level becomes the nearest one not below it. */
	@Implementation
	protected void setScale(int value) {
		scale = Math.max(SCALES[0], Math.min(SCALES[SCALES.length - 1], value));
		zoomLevel = SCALES.length - 1;
		for (int i = 0; i < SCALES.length; i++) {
			if (SCALES[i] >= scale) {
				zoomLevel = i;
				break;
			}
		}
		dirty = true;
	}

	/** The nearest zoom level at which the rectangle fits on the screen. */
	@Implementation
	protected int caluScaleLevel(int left, int top, int right, int bottom) {
		double w = Math.abs(right - left) * 1.11195 * Math.cos(Math.toRadians((top + bottom) / 200000.0));
		double h = Math.abs(bottom - top) * METRES_PER_LAT;
		for (int i = 0; i < SCALES.length; i++) {
			double mpp = SCALES[i] / (double) BAR_PIXELS;
			if (w <= width * mpp && h <= height * mpp) {
				return i;
			}
		}
		return SCALES.length - 1;
	}

	@Implementation
	protected void setAutoScale(boolean on) {
		autoScale = on;
	}

	@Implementation
	protected int getRotate() {
		return rotate;
	}

	@Implementation
	protected int setRotate(int angle) {
		rotate = ((angle % 360) + 360) % 360;
		dirty = true;
		return rotate;
	}

	@Implementation
	protected boolean setRotateWithInertia(int angle) {
		setRotate(angle);
		return true;
	}

	@Implementation
	protected int getElevation() {
		return elevation;
	}

	/** 90 looks straight down; the view can tilt to 30. */
	@Implementation
	protected boolean setElevation(int value) {
		if (value < 30 || value > 90) {
			return false;
		}
		elevation = value;
		dirty = true;
		return true;
	}

	/** Pixels of sky above the tilted map: none when looking straight down. */
	@Implementation
	protected int getSkyHeight() {
		return height * (90 - elevation) / 180;
	}

	/** Returns 1 after painting a changed map into the buffer, 0 when nothing changed. */
	@Implementation
	protected int getMapBuffer() {
		if (!dirty || buffer == null || buffer.length < width * height) {
			return 0;
		}
		dirty = false;
		int background = dayNight == 1 ? 0xFF203040 : 0xFFF2EFE9;
		java.util.Arrays.fill(buffer, 0, width * height, background);
		for (PoiTable.Poi p : PoiTable.ROWS) {
			Point s = toImageCoordinate(p.lon, p.lat);
			fillSquare(s.x, s.y, 3, 0xFFD04040);
		}
		if (route != null && routeShown) {
			for (int i = 1; i < route.size(); i++) {
				Point a = toImageCoordinate(route.get(i - 1).x, route.get(i - 1).y);
				Point b = toImageCoordinate(route.get(i).x, route.get(i).y);
				int n = Math.max(Math.abs(b.x - a.x), Math.abs(b.y - a.y));
				for (int k = 0; k <= n && n < 10000; k++) {
					fillSquare(a.x + (b.x - a.x) * k / Math.max(n, 1), a.y + (b.y - a.y) * k / Math.max(n, 1), 2, 0xFF3060D0);
				}
			}
		}
		return 1;
	}

	private void fillSquare(int x, int y, int r, int color) {
		for (int j = y - r; j <= y + r; j++) {
			for (int i = x - r; i <= x + r; i++) {
				if (i >= 0 && j >= 0 && i < width && j < height) {
					buffer[j * width + i] = color;
				}
			}
		}
	}

	@Implementation
	protected Point gpsToMapPoint(int lon, int lat) {
		return new Point(lon, lat);
	}

	@Implementation
	protected int distance(int x1, int y1, int x2, int y2) {
		return PoiTable.distance(x1, y1, x2, y2);
	}

	/** Inside the country's bounds (degrees x 100000). */
	@Implementation
	protected boolean isAvailPoint(int x, int y) {
		return x >= 7300000 && x <= 13600000 && y >= 300000 && y <= 5400000;
	}

	/** One of 36 car images, one per 10 degrees. */
	@Implementation
	protected int angle2ImageID(int angle) {
		return ((angle % 360) + 360) % 360 / 10;
	}

	@Implementation
	protected String getRoadNamebyLoc(int x, int y, int angle) {
		PoiTable.Poi p = PoiTable.nearest(x, y);
		if (p == null || PoiTable.distance(x, y, p.lon, p.lat) > 1000) {
			return "";
		}
		return road(p.address);
	}

	/** The road part of an address: "东城区王府井大街255号" gives "王府井大街". */
	private static String road(String address) {
		String a = address;
		int d = a.indexOf('区');
		if (d >= 0) {
			a = a.substring(d + 1);
		}
		int n = 0;
		while (n < a.length() && !Character.isDigit(a.charAt(n))) {
			n++;
		}
		return a.substring(0, n);
	}

	@Implementation
	protected SegmentGrabInfo getSegmentGrabInfo(int lon, int lat) {
		SegmentGrabInfo info = new SegmentGrabInfo();
		info.intersectionDir = rotate;
		if (route != null) {
			int seg = nearestSegment(new Point(lon, lat));
			info.intersectionDir = bearing(route.get(seg), route.get(seg + 1));
		}
		return info;
	}

	// ---- world, country, language ----

	private static Object[] world(int id) {
		for (Object[] w : WORLD) {
			if ((Integer) w[0] == id) {
				return w;
			}
		}
		return null;
	}

	@Implementation
	protected int getWorldRoot() {
		return 0;
	}

	@Implementation
	protected int getWorldFirstChild(int id) {
		for (Object[] w : WORLD) {
			if ((Integer) w[1] == id) {
				return (Integer) w[0];
			}
		}
		return -1;
	}

	/** The next entry with the same parent, or -1. */
	@Implementation
	protected int worldMoveNext(int id) {
		Object[] me = world(id);
		boolean after = false;
		for (Object[] w : WORLD) {
			if (after && me != null && w[1].equals(me[1])) {
				return (Integer) w[0];
			}
			if ((Integer) w[0] == id) {
				after = true;
			}
		}
		return -1;
	}

	/** The children of an entry; arg2 -1 marks an entry that can be opened further. */
	@Implementation
	protected CityContainer getWorldManager(int id) {
		Vector<TermDataInfo> v = new Vector<TermDataInfo>();
		for (Object[] w : WORLD) {
			if ((Integer) w[1] == id) {
				v.add(new TermDataInfo((Integer) w[0], -1, -1, (String) w[2]));
			}
		}
		return new CityContainer(v);
	}

	@Implementation
	protected CityContainer getWorldItem(int id, String name) {
		Vector<TermDataInfo> v = new Vector<TermDataInfo>();
		for (TermDataInfo t : getWorldManager(id).getContainer()) {
			if (name == null || t.name.contains(name)) {
				v.add(t);
			}
		}
		return new CityContainer(v);
	}

	@Implementation
	protected String getWorldFileName(int id) {
		Object[] w = world(id);
		return w == null ? null : (String) w[3];
	}

	@Implementation
	protected boolean checkWorldDataByFile(String file) {
		for (Object[] w : WORLD) {
			if (file != null && file.startsWith((String) w[3])) {
				return true;
			}
		}
		return false;
	}

	/** The city whose centre lies within CITY_RADIUS, or -1. */
	@Implementation
	protected int getCityIDByPoint(int lon, int lat) {
		for (Object[] w : WORLD) {
			int id = (Integer) w[0];
			if (id >= 100 && PoiTable.distance(lon, lat, (Integer) w[4], (Integer) w[5]) <= CITY_RADIUS) {
				return id;
			}
		}
		return -1;
	}

	@Implementation
	protected String getCityNameById(int id) {
		Object[] w = world(id);
		return w == null ? null : (String) w[2];
	}

	@Implementation
	protected int getCityParentById(int id) {
		Object[] w = world(id);
		return w == null ? -1 : (Integer) w[1];
	}

	@Implementation
	protected Point getCityCenterPointById(int id) {
		Object[] w = world(id);
		return w == null ? null : new Point((Integer) w[4], (Integer) w[5]);
	}

	/** Province, city and district of the nearest place; fewer parts at far zoom levels. */
	@Implementation
	protected String getCompleteRegionName(int lon, int lat, int level) {
		if (getCityIDByPoint(lon, lat) == -1) {
			return null;
		}
		PoiTable.Poi p = PoiTable.nearest(lon, lat);
		return level >= 9 ? p.city : p.city + p.area;
	}

	private CountryInfo countryInfo() {
		CountryInfo ci = new CountryInfo();
		ci.mIndex = 0;
		ci.mName = "中国";
		ci.mDirName = "cn";
		ci.mDefaultCtrPoint = getCityCenterPointById(101);
		ci.isLeftHandTraffic = false;
		return ci;
	}

	@Implementation
	protected CountryContainer getCountryContainer() {
		Vector<CountryInfo> v = new Vector<CountryInfo>();
		v.add(countryInfo());
		return new CountryContainer(v);
	}

	@Implementation
	protected boolean setCurrentCountry(int index) {
		if (index != 0) {
			return false;
		}
		country = index;
		return true;
	}

	@Implementation
	protected int getCurrentCountryIndex() {
		return country;
	}

	@Implementation
	protected String getCountryDir(int index) {
		return index == 0 ? "cn" : null;
	}

	@Implementation
	protected boolean checkCountryData(int id) {
		return id == 0;
	}

	@Implementation
	protected LanguageContainer getLanguage() {
		Vector<LanguageContainer.LanguageInfo> v = new Vector<LanguageContainer.LanguageInfo>();
		v.add(new LanguageContainer.LanguageInfo("简体中文", 0));
		v.add(new LanguageContainer.LanguageInfo("English", 1));
		return new LanguageContainer(v);
	}

	// ---- POI types and search ----

	private static int typeId(String name) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	private static String typeName(int id) {
		return id >= 1 && id <= TYPES.length ? TYPES[id - 1] : null;
	}

	/** The big types; arg2 1 marks a leaf (the screens search on it), 0 a type with small types under it. */
	private static Vector<TermDataInfo> typeList(int arg2) {
		Vector<TermDataInfo> v = new Vector<TermDataInfo>();
		for (int i = 0; i < TYPES.length; i++) {
			v.add(new TermDataInfo(i + 1, arg2, 0, TYPES[i]));
		}
		return v;
	}

	@Implementation
	protected PoiTypeObject getBigPoiType(boolean offline) {
		return new PoiTypeObject(typeList(0));
	}

	/** Each big type has one small type: itself, a leaf (arg2 1: the screens search on it). */
	@Implementation
	protected PoiTypeObject getSmallPoiType(int big, int sub) {
		Vector<TermDataInfo> v = new Vector<TermDataInfo>();
		if (typeName(big) != null) {
			v.add(new TermDataInfo(big, 1, 0, typeName(big)));
		}
		return new PoiTypeObject(v);
	}

	/** The nearby types: the big types as leaves, searched on as they are (周边's lists, the 实景 screen). */
	@Implementation
	protected PoiTypeObject getNearByType(int parent) {
		return parent == 0 ? new PoiTypeObject(typeList(1)) : getSmallPoiType(parent, 0);
	}

	@Implementation
	protected String getTypeNameById(int id) {
		String n = typeName(id);
		return n == null ? "" : n;
	}

	@Implementation
	protected boolean setPoiType(int big, int sub) {
		keywordType = typeName(big) == null ? 0 : big;
		return true;
	}

	@Implementation
	protected boolean setNearbyPoiType(int big, int sub) {
		nearbyType = typeName(big) == null ? 0 : big;
		return true;
	}

	@Implementation
	protected boolean setSingleNearbyPoiType(int big, int sub) {
		return setNearbyPoiType(big, sub);
	}

	private static POIObject toPoi(PoiTable.Poi p) {
		POIObject poi = new POIObject();
		poi.setType(typeId(p.type));
		poi.setLon(p.lon);
		poi.setLat(p.lat);
		poi.setNaviLon(p.lon);
		poi.setNaviLat(p.lat);
		poi.setName(p.name);
		poi.setAddress(p.address);
		poi.setPhone(p.phone);
		poi.setRegionName(p.city + p.area);
		poi.setTypeName(p.type);
		return poi;
	}

	/** A page of matches from the 1-based start (0 reads as 1); null when nothing matches, as the engine answers. */
	private static SearchResult page(List<PoiTable.Poi> rows, int start, int count) {
		if (rows.isEmpty()) {
			return null;
		}
		Vector<POIObject> v = new Vector<POIObject>();
		for (int i = Math.max(start - 1, 0); i < rows.size() && v.size() < count; i++) {
			v.add(toPoi(rows.get(i)));
		}
		return new SearchResult(rows.size(), v);
	}

	private static List<PoiTable.Poi> ofType(List<PoiTable.Poi> rows, int type) {
		if (type == 0) {
			return rows;
		}
		List<PoiTable.Poi> out = new ArrayList<PoiTable.Poi>();
		for (PoiTable.Poi p : rows) {
			if (p.type.equals(typeName(type))) {
				out.add(p);
			}
		}
		return out;
	}

	private String cityName(int cityId) {
		return cityId < 0 ? null : getCityNameById(cityId);
	}

	@Implementation
	protected SearchResult searchByKeyword(int cityId, int start, int count, String keyword, int sortType) {
		return page(ofType(PoiTable.byKeyword(keyword, cityName(cityId)), keywordType), start, count);
	}

	/** Places on both roads of "A与B" (also 和, &amp;, space). */
	@Implementation
	protected SearchResult searchIntersection(int cityId, int start, int count, String keyword, int sortType) {
		List<PoiTable.Poi> out = new ArrayList<PoiTable.Poi>();
		String[] roads = keyword == null ? new String[0] : keyword.trim().split("[与和&\\s]+");
		if (roads.length >= 2) {
			for (PoiTable.Poi p : PoiTable.byKeyword(roads[0], cityName(cityId))) {
				if (p.address.contains(roads[1])) {
					out.add(p);
				}
			}
		}
		return page(out, start, count);
	}

	@Implementation
	protected SearchResult searchBusStation(int cityId, int start, int count, String keyword, int sortType) {
		return page(ofType(PoiTable.byKeyword(keyword, cityName(cityId)), typeId("公交站")), start, count);
	}

	/** Called as (city, range in metres, lon, lat, sort, count). */
	@Implementation
	protected SearchResult searchNearby(int cityId, int range, int x, int y, int sortType, int count) {
		return page(PoiTable.nearby(x, y, range, typeName(nearbyType)), 0, count);
	}

	/** Called as (range in metres, lon, lat, start, count, sort, keyword). */
	@Implementation
	protected SearchResult searchNearbyKeyword(int range, int x, int y, int start, int count, int sortType, String keyword) {
		List<PoiTable.Poi> matching = PoiTable.byKeyword(keyword, null);
		List<PoiTable.Poi> out = new ArrayList<PoiTable.Poi>();
		for (PoiTable.Poi p : PoiTable.nearby(x, y, range, null)) {
			if (matching.contains(p)) {
				out.add(p);
			}
		}
		return page(out, start, count);
	}

	/** The bus stations matching the keyword, one line entry each. */
	@Implementation
	protected BusInfo searchBusRouteByKeyword(int cityId, String keyword) {
		BusInfo info = new BusInfo();
		for (PoiTable.Poi p : ofType(PoiTable.byKeyword(keyword, cityName(cityId)), typeId("公交站"))) {
			BusInfo.InfoItem item = new BusInfo.InfoItem();
			item.title = p.name;
			info.vBusInfos.add(item);
		}
		return info;
	}

	@Implementation
	protected void showBusLine(int id) {
		dirty = true;
	}

	// ---- favourites, history, useful addresses ----

	private POIObject stored(int id, int lon, int lat, int naviLon, int naviLat, int type, String name, String address,
			String phone, String regionName, String detail, String teamName, String photoPath) {
		POIObject poi = new POIObject();
		poi.setFavID(id);
		poi.setLon(lon);
		poi.setLat(lat);
		poi.setNaviLon(naviLon);
		poi.setNaviLat(naviLat);
		poi.setType(type);
		poi.setName(name);
		poi.setAddress(address);
		poi.setPhone(phone);
		poi.setRegionName(regionName);
		poi.setDetail(detail);
		poi.setTeamName(teamName);
		poi.setPhotoPath(photoPath);
		poi.setTypeName(getTypeNameById(type));
		return poi;
	}

	private static int indexOfId(List<POIObject> list, int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFavID() == id) {
				return i;
			}
		}
		return -1;
	}

	private static SearchResult result(List<POIObject> list) {
		return new SearchResult(list.size(), new Vector<POIObject>(list));
	}

	/** Called as (lon, lat, naviLon, naviLat, type, name, address, phone, region, detail, team, photo). */
	@Implementation
	protected boolean addFavorite(int lon, int lat, int naviLon, int naviLat, int type, String name, String address,
			String phone, String regionName, String detail, String teamName, String photoPath) {
		if (name == null || name.length() == 0) {
			return false;
		}
		favorites.add(0, stored(nextId++, lon, lat, naviLon, naviLat, type, name, address, phone, regionName, detail,
				teamName, photoPath));
		return true;
	}

	@Implementation
	protected boolean updateFavorite(int id, int lon, int lat, int naviLon, int naviLat, int type, String name,
			String address, String phone, String regionName, String detail, String teamName, String photoPath) {
		int i = indexOfId(favorites, id);
		if (i < 0) {
			return false;
		}
		favorites.set(i, stored(id, lon, lat, naviLon, naviLat, type, name, address, phone, regionName, detail,
				teamName, photoPath));
		return true;
	}

	@Implementation
	protected void removeFavItem(int id) {
		int i = indexOfId(favorites, id);
		if (i >= 0) {
			favorites.remove(i);
		}
	}

	/** The id of the favourite with this type, name and address, or -1. */
	@Implementation
	protected int findFavoriteItem(int type, String name, String address) {
		for (POIObject p : favorites) {
			if (p.getType() == type && p.getName().equals(name) && String.valueOf(p.getAddress()).equals(String.valueOf(address))) {
				return p.getFavID();
			}
		}
		return -1;
	}

	@Implementation
	protected SearchResult getFavorite() {
		return result(favorites);
	}

	@Implementation
	protected int getFavoriteCount() {
		return favorites.size();
	}

	/** Called as (lon, lat, naviLon, naviLat, type, name, address, phone, region); newest first. */
	@Implementation
	protected void addHistory(int lon, int lat, int naviLon, int naviLat, int type, String name, String address,
			String phone, String regionName) {
		history.add(0, stored(nextId++, lon, lat, naviLon, naviLat, type, name, address, phone, regionName, "", "", ""));
	}

	@Implementation
	protected SearchResult getHistory() {
		return result(history);
	}

	@Implementation
	protected void removeHistoryItem(int id) {
		int i = indexOfId(history, id);
		if (i >= 0) {
			history.remove(i);
		}
	}

	/** Called as (lon, lat, naviLon, naviLat, type, name, address, phone, extra); returns the new index. */
	@Implementation
	protected int addUseFulAddrItem(int lon, int lat, int naviLon, int naviLat, int type, String name, String address,
			String phone, String extra) {
		useful.add(stored(useful.size(), lon, lat, naviLon, naviLat, type, name, address, phone, "", extra, "", ""));
		return useful.size() - 1;
	}

	@Implementation
	protected boolean updateUseFulAddrItem(int index, int lon, int lat, int naviLon, int naviLat, int type, String name,
			String address, String phone, String extra) {
		if (index < 0 || index >= useful.size()) {
			return false;
		}
		useful.set(index, stored(index, lon, lat, naviLon, naviLat, type, name, address, phone, "", extra, "", ""));
		return true;
	}

	@Implementation
	protected int getUseFulAddrCount() {
		return useful.size();
	}

	@Implementation
	protected POIObject getUseFulAddrItem(int index) {
		return index >= 0 && index < useful.size() ? useful.get(index) : null;
	}

	@Implementation
	protected boolean clearUseFulAddrAllItems() {
		useful.clear();
		return true;
	}

	/** Called as (lon, lat, type, title, content, city, detail): the location message that SMSReceiver checks. */
	@Implementation
	protected String encodeSMSContent(int lon, int lat, int type, String title, String content, String city, String detail) {
		StringBuffer sb = new StringBuffer("[\u56fe\u5427\u670d\u52a1]");
		sb.append(content == null ? "" : content);
		sb.append("(\u9644\u52a0\u4fe1\u606f:" + (detail == null ? "" : detail) + ")");
		sb.append(" ID:" + MUtils.encodeID(lon, lat, type));
		String crc = MUtils.getCRCCode(sb.toString());
		return sb.toString() + "|" + crc;
	}

	// ---- route ----

	private static POIObject routePoint(int lon, int lat, String name) {
		POIObject poi = new POIObject();
		poi.setLon(lon);
		poi.setLat(lat);
		poi.setNaviLon(lon);
		poi.setNaviLat(lat);
		poi.setName(name);
		return poi;
	}

	/** Called as (origin lon, lat, name, destination lon, lat, name). */
	@Implementation
	protected void setRouteOrigDest(int origLon, int origLat, String origName, int destLon, int destLat, String destName) {
		routePoints.clear();
		routePoints.add(routePoint(origLon, origLat, origName));
		routePoints.add(routePoint(destLon, destLat, destName));
		route = null;
	}

	@Implementation
	protected void addRouteViapoint(int lon, int lat, String name) {
		if (routePoints.size() >= 2 && !isViapointFull()) {
			routePoints.add(routePoints.size() - 1, routePoint(lon, lat, name));
		}
	}

	/** index counts the via points from 0. */
	@Implementation
	protected void removeRouteViapoint(int index) {
		if (index >= 0 && index + 1 < routePoints.size() - 1) {
			routePoints.remove(index + 1);
		}
	}

	/** Called as (point index, lon, lat, name); 0 is the origin, the last the destination. */
	@Implementation
	protected void updateRoutePoint(int index, int lon, int lat, String name) {
		if (index >= 0 && index < routePoints.size()) {
			routePoints.set(index, routePoint(lon, lat, name));
		}
	}

	@Implementation
	protected POIObject getRoutePoint(int index) {
		return index >= 0 && index < routePoints.size() ? routePoints.get(index) : null;
	}

	@Implementation
	protected int getDestinationNum() {
		return routePoints.size();
	}

	@Implementation
	protected boolean isViapointFull() {
		return routePoints.size() - 2 >= MAX_VIA;
	}

	@Implementation
	protected boolean clearAllAvoidance() {
		return true;
	}

	/** Straight segments through the route points; rule 0 fastest, 1 shortest, others economical. */
	@Implementation
	protected void startRoute(int rule, int type) {
		if (routePoints.size() < 2) {
			route = null;
			answerRoute(4);
			return;
		}
		routeRule = rule;
		makeRoute();
		answerRoute(3);
	}

	private void makeRoute() {
		route = new ArrayList<Point>();
		for (POIObject p : routePoints) {
			route.add(new Point(p.getNaviLon(), p.getNaviLat()));
		}
		routeShown = true;
		travelled = 0;
		carPos = route.get(0);
		dirty = true;
	}

	/**
	 * The engine routes on its own thread and then reports through MapbarJNI.resetRoute: a route the
	 * app asked for (startRoute) as 3 when computed, 4 when not (the app then applies or undoes its
	 * pending change, ResultContainer.tmpPoiAction); 1 is for a route the engine makes on its own.
	 * Here the report comes on the main thread's next turn, after the caller has started waiting.
	 */
	private void answerRoute(final int flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				upcall("resetRoute", flag);
			}
		});
	}

	private int segmentLength(int i) {
		return PoiTable.distance(route.get(i).x, route.get(i).y, route.get(i + 1).x, route.get(i + 1).y);
	}

	private int routeLength() {
		int total = 0;
		for (int i = 0; route != null && i + 1 < route.size(); i++) {
			total += segmentLength(i);
		}
		return total;
	}

	/** Seconds for a distance: 60 km/h fastest, 45 shortest, 50 otherwise. */
	private int seconds(int metres) {
		int kmh = routeRule == 0 ? 60 : routeRule == 1 ? 45 : 50;
		return metres * 36 / (kmh * 10);
	}

	/** Compass bearing in degrees from a to b, 0 north, clockwise. */
	private static int bearing(Point a, Point b) {
		double dx = (b.x - a.x) * Math.cos(Math.toRadians(a.y / 100000.0));
		double dy = b.y - a.y;
		int deg = (int) Math.round(Math.toDegrees(Math.atan2(dx, dy)));
		return (deg + 360) % 360;
	}

	/** Turn at a point: 0 none, 1 straight, 2 U-turn, 3 left, 4 right, 5 arrive (as ResParamer.arActions reads them). */
	private int turnAt(int vertex) {
		if (vertex >= route.size() - 1) {
			return 5;
		}
		int d = (bearing(route.get(vertex), route.get(vertex + 1)) - bearing(route.get(vertex - 1), route.get(vertex)) + 540) % 360 - 180;
		if (Math.abs(d) < 30) {
			return 1;
		}
		if (Math.abs(d) > 150) {
			return 2;
		}
		return d > 0 ? 4 : 3;
	}

	/** index 0: the totals (the screens' titles), 1: with the steps (their lists); both carry the steps here. */
	@Implementation
	protected RouteInfo getRouteInfo(int index) {
		if (route == null || index < 0 || index > 1) {
			return null;
		}
		RouteInfo info = new RouteInfo();
		info.nTotalDistance = routeLength();
		info.nTotalTime = seconds(info.nTotalDistance);
		for (int i = 0; i + 1 < route.size(); i++) {
			RouteInfo.InfoItem item = new RouteInfo.InfoItem();
			item.action = turnAt(i + 1);
			item.segInfo = "\u6cbf\u76f4\u7ebf\u884c\u9a76" + segmentLength(i) + "\u7c73\u5230\u8fbe" + routePoints.get(i + 1).getName();
			item.point = route.get(i + 1);
			info.vRouteInfos.add(item);
		}
		return info;
	}

	@Implementation
	protected RouteResultEx getCurrentRoute() {
		if (route == null) {
			return null;
		}
		RouteResultEx r = new RouteResultEx();
		r.startPos = routePoints.get(0);
		r.endPos = routePoints.get(routePoints.size() - 1);
		r.nTotalDistance = routeLength();
		r.nTotalTime = seconds(r.nTotalDistance);
		int seg = segmentAt(travelled);
		r.turnType = turnAt(seg + 1);
		r.distanceRemain = distanceTo(seg + 1) - travelled;
		for (int i = 1; i + 1 < route.size(); i++) {
			RouteResultEx.RouteWayPoint w = new RouteResultEx.RouteWayPoint();
			w.distance = distanceTo(i);
			r.vWayPoints.add(w);
		}
		return r;
	}

	/** Distance along the route from the start to a vertex. */
	private int distanceTo(int vertex) {
		int d = 0;
		for (int i = 0; i < vertex && i + 1 < route.size(); i++) {
			d += segmentLength(i);
		}
		return d;
	}

	private int segmentAt(int along) {
		for (int i = 0; i + 1 < route.size(); i++) {
			if (along < distanceTo(i + 1)) {
				return i;
			}
		}
		return route.size() - 2;
	}

	private Point pointAt(int along) {
		int seg = segmentAt(along);
		int len = segmentLength(seg);
		double f = len == 0 ? 1 : Math.min(1, Math.max(0, (along - distanceTo(seg)) / (double) len));
		Point a = route.get(seg), b = route.get(seg + 1);
		return new Point((int) Math.round(a.x + (b.x - a.x) * f), (int) Math.round(a.y + (b.y - a.y) * f));
	}

	private int nearestSegment(Point p) {
		int best = 0;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i + 1 < route.size(); i++) {
			double d = PoiTable.distance(p.x, p.y, project(p, i).x, project(p, i).y);
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}

	private Point project(Point p, int seg) {
		Point a = route.get(seg), b = route.get(seg + 1);
		double vx = b.x - a.x, vy = b.y - a.y;
		double len2 = vx * vx + vy * vy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * vx + (p.y - a.y) * vy) / len2));
		return new Point((int) Math.round(a.x + vx * t), (int) Math.round(a.y + vy * t));
	}

	@Implementation
	protected MRect getRouteBound() {
		if (route == null) {
			return null;
		}
		MRect r = new MRect();
		r.mLeft = Integer.MAX_VALUE;
		r.mBottom = Integer.MAX_VALUE;
		r.mRight = Integer.MIN_VALUE;
		r.mTop = Integer.MIN_VALUE;
		for (Point p : route) {
			r.mLeft = Math.min(r.mLeft, p.x);
			r.mRight = Math.max(r.mRight, p.x);
			r.mBottom = Math.min(r.mBottom, p.y);
			r.mTop = Math.max(r.mTop, p.y);
		}
		return r;
	}

	@Implementation
	protected CurrentRoadPoints getCurrentRoadPoints() {
		if (route == null) {
			return null;
		}
		try {
			Constructor<CurrentRoadPoints> c = CurrentRoadPoints.class.getDeclaredConstructor();
			c.setAccessible(true);
			CurrentRoadPoints points = c.newInstance();
			Method add = CurrentRoadPoints.class.getDeclaredMethod("addItem", int.class, int.class);
			add.setAccessible(true);
			for (Point p : route) {
				add.invoke(points, p.x, p.y);
			}
			return points;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected boolean removeCurrentRoute() {
		boolean had = route != null;
		route = null;
		simulating = false;
		dirty = true;
		return had;
	}

	/** Centres the map on the route and zooms to fit it. */
	@Implementation
	protected void viewRoute() {
		MRect r = getRouteBound();
		if (r != null) {
			setCenterToC((r.mLeft + r.mRight) / 2, (r.mTop + r.mBottom) / 2);
			setZoomLevel(caluScaleLevel(r.mLeft, r.mTop, r.mRight, r.mBottom));
		}
	}

	@Implementation
	protected void showRoute(boolean isShow) {
		routeShown = isShow;
		dirty = true;
	}

	@Implementation
	protected void initExpandViewSize(int w, int h) {
	}

	@Implementation
	protected void showExpandView(boolean isShow, int w, int h) {
		expandView = isShow;
	}

	@Implementation
	protected boolean isShowExpandView() {
		return expandView;
	}

	@Implementation
	protected void enableSound(boolean on) {
		sound = on;
	}

	@Implementation
	protected void enableNativeTTS(boolean isEnable, boolean isMan) {
	}

	@Implementation
	protected void replaySound() {
	}

	// ---- navigation ----

	private NaviRealtimeData naviData() {
		if (route == null) {
			return null;
		}
		NaviRealtimeData d = new NaviRealtimeData();
		int total = routeLength();
		travelled = Math.min(travelled, total);
		int seg = segmentAt(travelled);
		d.carPos = carPos != null ? carPos : pointAt(travelled);
		d.carOri = bearing(route.get(seg), route.get(seg + 1));
		d.distance = travelled;
		d.totalDistance = total;
		d.roadName = routePoints.get(seg).getName();
		int kmh = routeRule == 0 ? 60 : routeRule == 1 ? 45 : 50;
		d.suggestedSpeed = kmh * 1000 * 128 / 3600;
		d.turnInfos.distanceRemain = distanceTo(seg + 1) - travelled;
		// the junction view shows only near the next turn
		d.isShowExpandView = expandView && d.turnInfos.distanceRemain <= EXPAND_VIEW_NEAR;
		d.turnInfos.idExit = seg + 1;
		d.turnInfos.turnType = turnAt(seg + 1);
		d.turnInfos.nextRoadName = routePoints.get(seg + 1).getName();
		return d;
	}

	/** The last step's data again. */
	@Implementation
	protected NaviRealtimeData stepRealTimeNavi() {
		return naviData();
	}

	/**
	 * A GPS fix: the car is placed on the nearest point of the route, or, off the route while not
	 * simulating, a new route starts at the fix; the track records the fix.
	 */
	@Implementation
	protected NaviRealtimeData stepRealTimeNavi(int flag, int gpsstate, int x, int y, int speed) {
		if (recording == null) {
			recording = new ArrayList<Point>();
			recordStart = now();
		}
		recording.add(new Point(x, y));
		if (route == null) {
			return null;
		}
		Point p = new Point(x, y);
		int seg = nearestSegment(p);
		Point on = project(p, seg);
		if (!simulating && PoiTable.distance(x, y, on.x, on.y) > OFF_ROUTE) {
			// off the route: a new one from the fix through the points not yet reached, reported as 1
			List<POIObject> ahead = new ArrayList<POIObject>(routePoints.subList(segmentAt(travelled) + 1, routePoints.size()));
			routePoints.clear();
			routePoints.add(routePoint(x, y, "我的位置")); // the app names it after the place nearby
			routePoints.addAll(ahead);
			makeRoute();
			answerRoute(1);
			return naviData();
		}
		travelled = Math.max(travelled, distanceTo(seg) + PoiTable.distance(route.get(seg).x, route.get(seg).y, on.x, on.y));
		carPos = on;
		dirty = true;
		return naviData();
	}

	@Implementation
	protected void startSimulationNavi() {
		if (route != null) {
			simulating = true;
			simPaused = false;
			travelled = 0;
			carPos = null;
		}
	}

	/** Moves the car 10 metres per speed step (1 to 5) along the route. */
	@Implementation
	protected NaviRealtimeData stepSimulationNavi() {
		if (!simulating || route == null) {
			return null;
		}
		if (!simPaused) {
			travelled += 10 * simSpeed;
			carPos = null;
			dirty = true;
		}
		return naviData();
	}

	@Implementation
	protected void pauseSimulationNavi() {
		simPaused = true;
	}

	@Implementation
	protected void playSimulationNavi() {
		simPaused = false;
	}

	@Implementation
	protected void endSimulationNavi() {
		simulating = false;
		travelled = 0;
		carPos = null;
	}

	@Implementation
	protected void setSimSpeed(int speed) {
		simSpeed = Math.max(1, Math.min(5, speed));
	}

	// ---- traffic ----

	/** The traffic feed; the app's transport sends it to the server setting. */
	static final String TMC_FEED = "http://traffic.example/tmc/binary";

	/** One event of the last traffic feed. */
	private static final class TmcEvent {
		int city;
		String road;
		String text;
		final TMCDataObject data = new TMCDataObject();
	}

	@Implementation
	protected void initTMC(boolean point, boolean line, int requestTime) {
		start_TMC(point, line, requestTime);
	}

	/** point: traffic on. Then the feed is asked for on the next turn and every requestTime minutes. */
	@Implementation
	protected void start_TMC(boolean point, boolean line, int requestTime) {
		tmcOn = point;
		final int turn = ++tmcTurn;
		final long every = Math.max(1, requestTime) * 60000L;
		final Handler h = new Handler(Looper.getMainLooper());
		if (point) {
			h.post(new Runnable() {
				@Override
				public void run() {
					if (turn == tmcTurn) {
						requestTmcFeed();
						h.postDelayed(this, every);
					}
				}
			});
		}
	}

	@Implementation
	protected void stop_TMC() {
		tmcOn = false;
		tmcTurn++;
	}

	/**
	 * Asks for the opened cities' traffic as the engine does, through MapbarJNI.requestHttp (which may
	 * ask the user first); the answer comes back through requestStateChanged.
	 */
	private void requestTmcFeed() {
		if (!tmcOn || tmcCities.isEmpty()) {
			return;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		try {
			o.writeInt(tmcCities.size());
			for (int id : tmcCities) {
				o.writeInt(id);
				o.writeUTF((String) world(id)[2]);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		int id = ++tmcRequests;
		tmcFeeds.put(id, new ByteArrayOutputStream());
		((MapbarJNI) real).requestHttp(TMC_FEED, id, "POST", b.toByteArray());
	}

	/** A feed: a count, then per event its city, id, type, length, centre lon and lat, road and text. */
	private void readTmcFeed(byte[] feed) {
		List<TmcEvent> events = new ArrayList<TmcEvent>();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(feed));
			for (int n = in.readInt(); n > 0; n--) {
				TmcEvent e = new TmcEvent();
				e.city = in.readInt();
				e.data.id = in.readInt();
				e.data.type = in.readInt();
				e.data.len = in.readInt();
				int lon = in.readInt();
				e.data.mCtrPoint = new Point(lon, in.readInt());
				e.road = in.readUTF();
				e.text = in.readUTF();
				e.data.name = e.road + " " + e.text;
				events.add(e);
			}
		} catch (IOException e) {
			return; // a broken feed leaves the last one in place
		}
		tmcEvents.clear();
		tmcEvents.addAll(events);
	}

	@Implementation
	protected TmcCityManager getTmcCityList() {
		TmcCityManager m = new TmcCityManager();
		for (Object[] w : WORLD) {
			int id = (Integer) w[0];
			if (id >= 100) {
				TmcCityManager.TmcCityInfo c = new TmcCityManager.TmcCityInfo();
				c.cityID = id;
				c.name = (String) w[2];
				c.state = tmcCities.contains(id) ? 4 : 1; // 4 open, 1 not open (TMCCityActivity's states)
				m.vCitys.add(c);
			}
		}
		return m;
	}

	/** Switches a city's traffic on or off. */
	@Implementation
	protected boolean enableTmcCityById(int cityId) {
		if (world(cityId) == null) {
			return false;
		}
		if (!tmcCities.remove(Integer.valueOf(cityId))) {
			tmcCities.add(cityId);
			requestTmcFeed();
		}
		upcall("tmcSearchReady", 2, 0);
		return true;
	}

	/** The list is local: it is ready at once. */
	@Implementation
	protected void requestCityList() {
		upcall("tmcSearchReady", 1, 0);
	}

	/** The app's report on a feed request: 1 connected, 2 failed, 3 a piece read, 4 all read. */
	@Implementation
	protected void requestStateChanged(int id, int status, byte[] data, int len) {
		ByteArrayOutputStream feed = tmcFeeds.get(id);
		if (feed == null) {
			return;
		}
		if (status == 3 && data != null) {
			feed.write(data, 0, Math.min(len, data.length));
		} else if (status == 2) {
			tmcFeeds.remove(id);
		} else if (status == 4) {
			tmcFeeds.remove(id);
			readTmcFeed(feed.toByteArray());
			upcall("tmcSearchReady", 3, 0); // new traffic: the map redraws
		}
	}

	@Implementation
	protected int getSearchCityNumber() {
		return tmcCities.size();
	}

	@Implementation
	protected int getSearchCityByIndex(int index) {
		return index >= 0 && index < tmcCities.size() ? tmcCities.get(index) : -1;
	}

	/**
	 * The last feed's events of a city (type: the city id, as TMCSearchActivity passes it) whose road or
	 * text holds the keyword; 6: the result is ready.
	 */
	@Implementation
	protected int searchTMCByKey(int type, String keyword) {
		String key = keyword == null ? "" : keyword.trim();
		tmcFound.clear();
		for (TmcEvent e : tmcEvents) {
			if (e.city == type && (e.road.contains(key) || e.text.contains(key))) {
				tmcFound.add(e.data);
			}
		}
		return 6;
	}

	/** Fetches the finished search (asked for after tmcSearchReady): 6, its results are ready. */
	@Implementation
	protected int searchTMCByKeyBack(int type, String keyword) {
		return 6;
	}

	@Implementation
	protected int getTMCResultTotalCount() {
		return tmcFound.size();
	}

	/** Page page (from 0) of the last search, size events a page. */
	@Implementation
	protected TMCDataResult getNextPageTMC(int page, int size, int anchor) {
		Vector<TMCDataObject> v = new Vector<TMCDataObject>();
		for (int i = Math.max(0, page * size); i < tmcFound.size() && i < (page + 1) * size; i++) {
			v.add(tmcFound.get(i));
		}
		return new TMCDataResult(v);
	}

	// ---- tracks ----

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
	}

	@Implementation
	protected boolean isRecording() {
		return recording != null;
	}

	/** Ends the recording and keeps it as a track if it has two fixes or more. */
	@Implementation
	protected void stopTrack() {
		if (recording != null && recording.size() >= 2) {
			TrackInfo t = new TrackInfo();
			t.filename = "track" + (tracks.size() + 1);
			t.name = recordStart;
			t.startTime = recordStart;
			t.endTime = now();
			t.startPos = recording.get(0);
			t.endPos = recording.get(recording.size() - 1);
			int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
			for (int i = 0; i < recording.size(); i++) {
				Point p = recording.get(i);
				if (i > 0) {
					t.length += PoiTable.distance(recording.get(i - 1).x, recording.get(i - 1).y, p.x, p.y);
				}
				left = Math.min(left, p.x);
				right = Math.max(right, p.x);
				bottom = Math.min(bottom, p.y);
				top = Math.max(top, p.y);
			}
			t.boundingBox = new android.graphics.Rect(left, top, right, bottom);
			tracks.add(t);
		}
		recording = null;
	}

	@Implementation
	protected TrackManager getTracks() {
		TrackManager m = new TrackManager();
		m.vTrackInfos.addAll(tracks);
		return m;
	}

	@Implementation
	protected boolean deleteTrackItem(String filename) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).filename.equals(filename)) {
				tracks.remove(i);
				return true;
			}
		}
		return false;
	}

	@Implementation
	protected void renameTrack(String oldName, String newName) {
		for (TrackInfo t : tracks) {
			if (t.name.equals(oldName) || t.filename.equals(oldName)) {
				t.name = newName;
			}
		}
	}

	@Implementation
	protected void showTrack(String filename) {
		shownTrack = filename;
		dirty = true;
	}
}
