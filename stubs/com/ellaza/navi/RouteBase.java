/*
 * Stand-in for a route computed by the engine (com.ellaza.navi.RouteBase), stubs/ only.
 * The stand-in has no road network: a route runs in straight legs between the plan's points,
 * its length is the sum of the legs' great-circle lengths and its time that length at the
 * speed of the plan's rule. Each leg ends in a manoeuvre whose turn code comes from the change
 * of bearing there: 1 straight on, 2 U-turn, 3 left, 4 right, 8 keep left, 9 keep right,
 * 10 way point reached, 5 destination reached (the app's table, ResParamer.arActions, reads 1 and 5
 * as straight on, 2 as U-turn, 3 and 8 as left, 4 and 9 as right).
 */
package com.ellaza.navi;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.stubs.PoiTable;

import java.util.List;

public class RouteBase {
	static final int TURN_STRAIGHT = 1, TURN_BACK = 2, TURN_LEFT = 3, TURN_RIGHT = 4, TURN_KEEP_LEFT = 8,
			TURN_KEEP_RIGHT = 9, TURN_WAY_POINT = 10, TURN_DESTINATION = 5;
	/** Metres per second for rule 0 (recommended), 1 (highways first), 2 (shortest), 3 (no highway). */
	private static final double[] SPEED = { 11.1, 16.7, 9.7, 8.3 };

	private final RoutePlan plan;
	final Point[] points;
	final int[] legLength;
	private final int length;

	RouteBase(RoutePlan plan) {
		this.plan = new RoutePlan(plan);
		List<PoiFavorite> d = this.plan.destinations();
		points = new Point[d.size()];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point(d.get(i).pos);
		legLength = new int[Math.max(0, points.length - 1)];
		int sum = 0;
		for (int i = 0; i < legLength.length; i++) {
			legLength[i] = PoiTable.distance(points[i].x, points[i].y, points[i + 1].x, points[i + 1].y);
			sum += legLength[i];
		}
		length = sum;
	}

	public RoutePlan getPlan() {
		return new RoutePlan(plan);
	}

	public int getLength() {
		return length;
	}

	/** Seconds. */
	public int getEstimatedTime() {
		int rule = plan.getRule();
		double speed = SPEED[rule >= 0 && rule < SPEED.length ? rule : 0];
		return (int) Math.round(length / speed);
	}

	/** left/right: smallest/largest longitude, top/bottom: smallest/largest latitude. */
	public Rect getBoundingBox() {
		Rect r = new Rect(points[0].x, points[0].y, points[0].x, points[0].y);
		for (Point p : points)
			r.union(p.x, p.y);
		return r;
	}

	public int getSegmentNumber() {
		return legLength.length;
	}

	public Point[] getSegmentFinePoints(int i) {
		return new Point[] { new Point(points[i]), new Point(points[i + 1]) };
	}

	public String getDescription() {
		List<PoiFavorite> d = plan.destinations();
		StringBuilder sb = new StringBuilder();
		for (PoiFavorite p : d) {
			if (sb.length() > 0)
				sb.append(" - ");
			sb.append(p.name == null || p.name.length() == 0 ? p.pos.x + "," + p.pos.y : p.name);
		}
		return sb.toString();
	}

	public int getDescriptionNumber() {
		return legLength.length;
	}

	/** The manoeuvre at the end of leg i; the title is cut to maxLength characters. */
	public RouteDescriptionItem getDescriptionItem(int i, int maxLength) {
		RouteDescriptionItem item = new RouteDescriptionItem();
		item.distance = legLength[i];
		item.position = new Point(points[i + 1]);
		item.iconId = turnAt(i + 1);
		PoiFavorite to = plan.destinations().get(i + 1);
		String name = to.name == null || to.name.length() == 0 ? "" : to.name;
		String title;
		if (item.iconId == TURN_DESTINATION)
			title = "到达目的地" + name;
		else
			title = "到达途经点" + name + "后" + turnText(item.iconId);
		item.title = title.length() > maxLength ? title.substring(0, maxLength) : title;
		return item;
	}

	public TmcSections getDescriptionItemTmcSection(int i) {
		return TmcSections.whole(0, 0);
	}

	/** No traffic data reaches the stand-in: the whole bar is one section of unknown state. */
	public TmcSections getTmcBar(int pixels) {
		return TmcSections.whole(0, pixels);
	}

	public boolean hasToll() {
		return false;
	}

	public boolean isTmcSupported() {
		return false;
	}

	/** Compass bearing in degrees (0 north, clockwise) of leg i. */
	double bearing(int i) {
		return bearing(points[i], points[i + 1]);
	}

	static double bearing(Point a, Point b) {
		double dx = (b.x - a.x) * Math.cos(Math.toRadians(a.y / 100000.0)), dy = b.y - a.y;
		double deg = Math.toDegrees(Math.atan2(dx, dy));
		return deg < 0 ? deg + 360 : deg;
	}

	/** The turn code at point k (1 .. last). */
	int turnAt(int k) {
		if (k >= points.length - 1)
			return TURN_DESTINATION;
		double change = bearing(k) - bearing(k - 1);
		while (change > 180)
			change -= 360;
		while (change < -180)
			change += 360;
		double a = Math.abs(change);
		if (a < 20)
			return TURN_STRAIGHT;
		if (a > 160)
			return TURN_BACK;
		if (a < 45)
			return change < 0 ? TURN_KEEP_LEFT : TURN_KEEP_RIGHT;
		return change < 0 ? TURN_LEFT : TURN_RIGHT;
	}

	static String turnText(int code) {
		switch (code) {
		case TURN_STRAIGHT:
			return "直行";
		case TURN_BACK:
			return "掉头";
		case TURN_LEFT:
			return "左转";
		case TURN_RIGHT:
			return "右转";
		case TURN_KEEP_LEFT:
			return "靠左";
		case TURN_KEEP_RIGHT:
			return "靠右";
		default:
			return "";
		}
	}
}
