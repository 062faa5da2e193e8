/*
 * Stand-in for the engine's navigation session (com.ellaza.navi.NaviSession), stubs/ only.
 * Routes a plan as straight legs between its points (see RouteBase), follows the taken route
 * from location fixes or from a simulated car driving along it, and reports to its
 * EventHandler on the main thread:
 *   1 routing started, 2 rerouting started, 3 routes computed (RouteCollection),
 *   4 one route computed (RouteBase), 5 routing failed (RouterErrorInfo), 6 rerouting failed,
 *   7 destination reached, 8 guidance data (NaviSessionData), 10 routing cancelled,
 *   11 rerouting cancelled, 14 route taken, 16 simulation started, 17 simulation ended.
 */
package com.ellaza.navi;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.GpsTracker;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.mapdal.TTSRoleDescription;
import com.ellaza.stubs.PoiTable;

public class NaviSession {
	public interface EventHandler {
		void onNaviSessionEvent(int event, Object data);
	}

	/** Start and end closer than this cannot be routed (metres). */
	static final int MIN_ROUTE_LENGTH = 50;
	/** A fix farther than this from the route starts rerouting (metres). */
	static final int OFF_ROUTE = 100;
	/** A fix this close to the end is arrival (metres). */
	static final int ARRIVED = 30;
	static final long SIM_TICK_MS = 1000;
	/** Simulated speed at speed factor 1: 60 km/h. */
	static final double SIM_MPS = 60 / 3.6;

	private static final TTSRoleDescription[] ROLES = { new TTSRoleDescription(0, "女声"),
			new TTSRoleDescription(1, "男声") };

	private static NaviSession instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private EventHandler handler;
	private NaviSessionParams params = new NaviSessionParams();
	private int modules, naviMode, guidanceMode, startVoiceMode, signalLostDelay = 45000;
	private boolean gpsVoice, sound = true, destinationOrientation, naviPaused, offlineCameras = true;
	private TmcOptions tmcOptions = new TmcOptions(false, 5 * 60 * 1000, 60 * 1000);
	private String routeUrlBase;
	private TTSRoleDescription role = ROLES[0];
	private String gpsDebugFile;

	private RouteBase route;
	/** Metres travelled along the route. */
	private double travelled;
	private double speedMps;
	private int announcedTurn = -1;
	private boolean routing, rerouting;
	private int routingId;

	private boolean simulating, simPaused;
	private float simSpeed = 1f;
	private final Runnable simStep = new Runnable() {
		public void run() {
			if (!simulating || simPaused || route == null)
				return;
			speedMps = SIM_MPS * simSpeed;
			travelled = Math.min(route.getLength(), travelled + speedMps * SIM_TICK_MS / 1000.0);
			guide();
			if (travelled >= route.getLength()) {
				simulating = false;
				event(17, null);
			} else {
				main.postDelayed(this, SIM_TICK_MS);
			}
		}
	};

	public static synchronized NaviSession getInstance() {
		if (instance == null)
			instance = new NaviSession();
		return instance;
	}

	private void event(final int id, final Object data) {
		final EventHandler h = handler;
		if (h == null)
			return;
		main.post(new Runnable() {
			public void run() {
				h.onNaviSessionEvent(id, data);
			}
		});
	}

	// ---- set-up ----

	public void init(Context context, EventHandler h, NaviSessionParams p) {
		handler = h;
		params = p;
		modules = p.modules;
	}

	public void cleanup() {
		endSimulation();
		main.removeCallbacksAndMessages(null);
		route = null;
		handler = null;
	}

	public void enableModule(int bits, boolean on) {
		modules = on ? modules | bits : modules & ~bits;
	}

	public void enableGpsVoice(boolean on) {
		gpsVoice = on;
	}

	public void enableSound(boolean on) {
		sound = on;
		if (!on)
			NaviSpeaker.stop();
	}

	public boolean isSoundEnabled() {
		return sound;
	}

	public void enableDestinationOrientation(boolean on) {
		destinationOrientation = on;
	}

	public void setNaviMode(int m) {
		naviMode = m;
	}

	public void setGuidanceMode(int m) {
		guidanceMode = m;
	}

	public void setNaviStartVoiceMode(int m) {
		startVoiceMode = m;
	}

	public void setSignalLostDelay(int ms) {
		signalLostDelay = ms;
		GpsTracker.getInstance().setSignalLostDelay(ms);
	}

	public TmcOptions getTmcOptions() {
		return new TmcOptions(tmcOptions.rerouteOnTmc, tmcOptions.rerouteCheckInterval,
				tmcOptions.routeColorUpdateInterval);
	}

	public void setTmcOptions(TmcOptions o) {
		tmcOptions = o;
	}

	/** Online routing server; the stand-in routes on its own and only keeps the address. */
	public void setRouteUrlBase(String url) {
		routeUrlBase = url;
	}

	// ---- routing ----

	/** method 2 asks for alternatives (event 3), any other value for one route (event 4). */
	public void startRoute(RoutePlan plan, final int method) {
		final RoutePlan p = new RoutePlan(plan);
		final int id = ++routingId;
		routing = true;
		event(1, null);
		main.post(new Runnable() {
			public void run() {
				if (id != routingId || !routing)
					return;
				routing = false;
				RouterErrorInfo error = check(p);
				if (error != null) {
					event(5, error);
					return;
				}
				RouteBase r = new RouteBase(p);
				if (method == 2)
					event(3, new RouteCollection(r));
				else
					event(4, r);
				if (params.autoTakeRoute)
					takeRoute(r);
			}
		});
	}

	private static RouterErrorInfo check(RoutePlan p) {
		if (p.getDestinationNum() < 2)
			return new RouterErrorInfo(p.getDestinationNum() == 0 ? 2 : 3);
		PoiFavorite s = p.getDestination(0), e = p.getDestination(p.getDestinationNum() - 1);
		if (NaviCoreUtil.distance(s.pos, e.pos) < MIN_ROUTE_LENGTH)
			return new RouterErrorInfo(1);
		return null;
	}

	public void cancelRouting() {
		if (routing || rerouting) {
			boolean re = rerouting;
			routing = rerouting = false;
			routingId++;
			event(re ? 11 : 10, null);
		}
	}

	public void takeRoute(RouteBase r) {
		route = r;
		travelled = 0;
		announcedTurn = -1;
		event(14, r);
	}

	public RouteBase getRoute() {
		return route;
	}

	public void removeRoute() {
		endSimulation();
		route = null;
		travelled = 0;
	}

	/** No traffic reaches the stand-in: there is never a better traffic route to offer. */
	public void requestTmcUpdate(int why) {
	}

	public void pauseNavi() {
		naviPaused = true;
	}

	public void resumeNavi() {
		naviPaused = false;
	}

	public boolean isNaviPaused() {
		return naviPaused;
	}

	// ---- simulation ----

	public void startSimulation() {
		if (route == null || simulating)
			return;
		simulating = true;
		simPaused = false;
		travelled = 0;
		announcedTurn = -1;
		event(16, null);
		main.postDelayed(simStep, SIM_TICK_MS);
	}

	public void pauseSimulation() {
		if (simulating)
			simPaused = true;
	}

	public void resumeSimulation() {
		if (simulating && simPaused) {
			simPaused = false;
			main.postDelayed(simStep, SIM_TICK_MS);
		}
	}

	public void endSimulation() {
		main.removeCallbacks(simStep);
		if (simulating) {
			simulating = false;
			simPaused = false;
			event(17, null);
		}
	}

	public boolean isInSimulation() {
		return simulating;
	}

	public boolean isSimulationPaused() {
		return simPaused;
	}

	public float getSimulationSpeed() {
		return simSpeed;
	}

	public void setSimulationSpeed(float f) {
		simSpeed = f;
	}

	// ---- real guidance ----

	public void onLocationChanged(Location location) {
		GpsTracker.getInstance().onFix();
		if (route == null || simulating || naviPaused || location == null)
			return;
		Point fix = new Point((int) Math.round(location.getLongitude() * 100000),
				(int) Math.round(location.getLatitude() * 100000));
		speedMps = location.getSpeed();
		double[] along = project(fix);
		if (along[1] > OFF_ROUTE) {
			reroute(fix);
			return;
		}
		travelled = along[0];
		guide();
		if (route.getLength() - travelled <= ARRIVED)
			event(7, null);
	}

	/** Projects a point onto the route: {metres along the route, metres away from it}. */
	private double[] project(Point p) {
		double best = Double.MAX_VALUE, at = 0, start = 0;
		for (int i = 0; i < route.legLength.length; i++) {
			Point a = route.points[i], b = route.points[i + 1];
			double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
			Point q = new Point((int) (a.x + dx * t), (int) (a.y + dy * t));
			double d = PoiTable.distance(p.x, p.y, q.x, q.y);
			if (d < best) {
				best = d;
				at = start + route.legLength[i] * t;
			}
			start += route.legLength[i];
		}
		return new double[] { at, best };
	}

	/** Routes again from the fix to the destinations still ahead, and takes that route. */
	private void reroute(Point fix) {
		if (rerouting)
			return;
		rerouting = true;
		event(2, null);
		RoutePlan old = route.getPlan();
		RoutePlan p = new RoutePlan(old);
		PoiFavorite here = new PoiFavorite(fix);
		here.name = "当前位置";
		p.setStartPoint(here);
		int passed = legIndex();
		for (int i = 0; i < passed && p.getWayPointNumber() > 0; i++)
			p.removeWayPoint(0);
		rerouting = false;
		RouterErrorInfo error = check(p);
		if (error != null) {
			event(6, error);
			return;
		}
		route = new RouteBase(p);
		travelled = 0;
		announcedTurn = -1;
		event(14, route);
	}

	/** The leg the car is on. */
	private int legIndex() {
		double s = 0;
		for (int i = 0; i < route.legLength.length; i++) {
			s += route.legLength[i];
			if (travelled < s)
				return i;
		}
		return Math.max(0, route.legLength.length - 1);
	}

	/** The route point the car drives to next (1 .. last). */
	int nextTurnPoint() {
		return route == null ? -1 : legIndex() + 1;
	}

	/** Builds the guidance data for the car's place on the route, reports it, and speaks a turn ahead. */
	private void guide() {
		int leg = legIndex();
		double legStart = 0;
		for (int i = 0; i < leg; i++)
			legStart += route.legLength[i];
		double into = travelled - legStart;
		int legLen = route.legLength[leg];
		double f = legLen == 0 ? 1 : Math.min(1, into / legLen);
		Point a = route.points[leg], b = route.points[leg + 1];

		NaviSessionData d = new NaviSessionData();
		d.carPos = new Point((int) Math.round(a.x + (b.x - a.x) * f), (int) Math.round(a.y + (b.y - a.y) * f));
		d.carOri = (int) Math.round(route.bearing(leg));
		d.routeLength = route.getLength();
		d.travelledDistance = (int) Math.round(travelled);
		d.distanceToTurn = Math.max(0, (int) Math.round(legLen - into));
		d.turnIconDistance = d.distanceToTurn;
		d.turnIcon = route.turnAt(leg + 1);
		d.hasTurn = d.turnIcon != RouteBase.TURN_DESTINATION;
		d.turnIconProgress = legLen == 0 ? 100 : (int) Math.round(f * 100);
		d.curManeuverLength = legLen;
		d.turnDistanceStr = NaviCoreUtil.distance2String(d.distanceToTurn, 3, true).distanceString;
		d.speed = (float) speedMps;
		d.remainingTime = (int) Math.round((d.routeLength - travelled) / (speedMps > 0 ? speedMps : SIM_MPS));
		PoiFavorite to = route.getPlan().getDestination(leg + 1);
		d.roadName = "";
		d.nextRoadName = to == null || to.name == null ? "" : to.name;
		d.suggestedMapScale = d.distanceToTurn < 500 ? 50 : d.distanceToTurn < 2000 ? 200 : 500;
		d.drifting = false;
		event(8, d);

		if (gpsVoice || simulating) {
			if (d.distanceToTurn <= 300 && announcedTurn != leg + 1) {
				announcedTurn = leg + 1;
				NaviSpeaker.enqueue("前方" + d.turnDistanceStr
						+ (d.hasTurn ? RouteBase.turnText(d.turnIcon) : "到达目的地"));
			}
		}
	}

	public void disableOfflineCameraData() {
		offlineCameras = false;
	}

	/** A recorded GPS track to replay; the stand-in has no replayer and only keeps the name. */
	public void GPSDebuggerLoad(String file) {
		gpsDebugFile = file;
	}

	public void GPSDebuggerPlay() {
	}

	// ---- voices ----

	public TTSRoleDescription[] TTSEnumRoles() {
		return ROLES.clone();
	}

	public TTSRoleDescription TTSGetRole() {
		return role;
	}

	public void TTSSetRole(TTSRoleDescription r) {
		if (r != null)
			role = r;
	}

	public void TTSResetRole() {
		role = ROLES[0];
	}
}
