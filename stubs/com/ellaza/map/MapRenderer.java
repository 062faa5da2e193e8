/*
 * Stand-in for the map engine's renderer (com.ellaza.map.MapRenderer), stubs/ only.
 * It keeps the camera (world centre in degrees x 100000, zoom level, heading, elevation, view
 * shift) with the overlays and annotations, converts between screen and world points from that
 * camera, and tells its Listener which parts of the camera changed. It draws nothing on its own;
 * MapView paints its overlays plainly.
 */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MapRenderer {
	/** Receives camera changes: bits 1 move, 4 rotation, 8 elevation, 0x80 scale. */
	public interface Listener {
		void onCameraChanged(int changeType);

		void onCameraAnimationEnded();
	}

	/** Work done on the renderer's thread with its state locked. */
	public interface DrawTransaction {
		void doTransaction(MapRenderer renderer, Object data);
	}

	static final float MIN_LEVEL = 0f, MAX_LEVEL = 14f;
	/** Metres per pixel at renderer level 0; each level doubles it. */
	static final double BASE_METRES_PER_PIXEL = 0.5;

	private final Listener listener;
	Rect viewRect;
	private Point center = new Point(11639750, 3990350);
	private float zoomLevel = 4f;
	private float heading;
	private float elevation = 90f;
	private Vector2D viewShift = new Vector2D(0f, 0f);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	final List<Annotation> annotations = new ArrayList<Annotation>();
	private String styleClass = "DEFAULT";
	private String styleSheet;
	private boolean basicMap = true, satelliteMap, tmc;
	private int satelliteProvider, tmcRefreshInterval;
	private int animationDepth;
	private int pendingChanges;

	public MapRenderer(Rect rect, Listener listener) throws Exception {
		if (rect == null)
			throw new Exception("no surface rect");
		this.viewRect = new Rect(rect);
		this.listener = listener;
	}

	private void changed(int bits) {
		if (animationDepth > 0) {
			pendingChanges |= bits;
		} else if (listener != null) {
			listener.onCameraChanged(bits);
		}
	}

	// ---- overlays and annotations ----

	public synchronized void addOverlay(Overlay o) {
		if (o != null && !overlays.contains(o))
			overlays.add(o);
	}

	public synchronized void removeOverlay(Overlay o) {
		overlays.remove(o);
	}

	public synchronized void bringOverlayToTop(Overlay o) {
		if (overlays.remove(o))
			overlays.add(o);
	}

	public synchronized void sendOverlayToBack(Overlay o) {
		if (overlays.remove(o))
			overlays.add(0, o);
	}

	public synchronized void addAnnotation(Annotation a) {
		if (a != null && !annotations.contains(a))
			annotations.add(a);
	}

	public synchronized void removeAnnotation(Annotation a) {
		annotations.remove(a);
	}

	public synchronized void commitDrawTransaction(DrawTransaction t) {
		t.doTransaction(this, null);
	}

	/** Centres on a world rectangle and picks the closest level at which it fits the view. */
	public void fitWorldArea(Rect world) {
		Point c = new Point((world.left + world.right) / 2, (world.top + world.bottom) / 2);
		double wMetres = Math.abs(world.right - world.left) * metresPerUnitX(c.y);
		double hMetres = Math.abs(world.bottom - world.top) * METRES_PER_UNIT_Y;
		double need = Math.max(wMetres / Math.max(1, viewRect.width()), hMetres / Math.max(1, viewRect.height()));
		float level = MIN_LEVEL;
		while (level < MAX_LEVEL && BASE_METRES_PER_PIXEL * Math.pow(2, level) < need)
			level++;
		beginAnimations();
		setWorldCenter(c);
		setZoomLevel(level);
		commitAnimations(0, 0);
	}

	// ---- camera ----

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(float level) {
		level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
		if (level != zoomLevel) {
			zoomLevel = level;
			changed(0x80);
		}
	}

	public Vector2D getZoomLevelRange() {
		return new Vector2D(MIN_LEVEL, MAX_LEVEL);
	}

	/** Metres shown by 100 pixels at the current level. */
	public float getScale() {
		return (float) (metresPerPixel() * 100);
	}

	public float getHeading() {
		return heading;
	}

	public void setHeading(float h) {
		h = ((h % 360) + 360) % 360;
		if (h != heading) {
			heading = h;
			changed(4);
		}
	}

	public float getElevation() {
		return elevation;
	}

	public void setElevation(float e) {
		e = Math.max(0f, Math.min(90f, e));
		if (e != elevation) {
			elevation = e;
			changed(8);
		}
	}

	public Point getWorldCenter() {
		return new Point(center);
	}

	public void setWorldCenter(Point p) {
		if (!p.equals(center.x, center.y)) {
			center = new Point(p);
			changed(1);
		}
	}

	public void setViewShiftXY(float x, float y) {
		viewShift = new Vector2D(x, y);
		changed(1);
	}

	public Vector2D getViewShiftXY() {
		return new Vector2D(viewShift.getX(), viewShift.getY());
	}

	/** The world point under a screen point, from the centre, level and heading. */
	public Point screen2World(PointF screen) {
		PointF c = screenCenter();
		double dx = (screen.x - c.x) * metresPerPixel(), dy = (c.y - screen.y) * metresPerPixel();
		double r = Math.toRadians(heading);
		double east = dx * Math.cos(r) + dy * Math.sin(r);
		double north = -dx * Math.sin(r) + dy * Math.cos(r);
		return new Point((int) Math.round(center.x + east / metresPerUnitX(center.y)),
				(int) Math.round(center.y + north / METRES_PER_UNIT_Y));
	}

	/** The screen point of a world point; the inverse of screen2World. */
	PointF world2Screen(Point world) {
		double east = (world.x - center.x) * metresPerUnitX(center.y);
		double north = (world.y - center.y) * METRES_PER_UNIT_Y;
		double r = Math.toRadians(heading);
		double dx = east * Math.cos(r) - north * Math.sin(r);
		double dy = east * Math.sin(r) + north * Math.cos(r);
		PointF c = screenCenter();
		return new PointF((float) (c.x + dx / metresPerPixel()), (float) (c.y - dy / metresPerPixel()));
	}

	public float meter2Pixel(int metres) {
		return (float) (metres / metresPerPixel());
	}

	double metresPerPixel() {
		return BASE_METRES_PER_PIXEL * Math.pow(2, zoomLevel);
	}

	private PointF screenCenter() {
		return new PointF(viewRect.left + viewRect.width() / 2f * (1 + viewShift.getX()),
				viewRect.top + viewRect.height() / 2f * (1 + viewShift.getY()));
	}

	private static final double METRES_PER_UNIT_Y = 1.1132;

	private static double metresPerUnitX(int lat) {
		return METRES_PER_UNIT_Y * Math.cos(Math.toRadians(lat / 100000.0));
	}

	// ---- animation: changes between begin and commit are reported once ----

	public void beginAnimations() {
		animationDepth++;
	}

	public void commitAnimations(int duration, int curve) {
		if (animationDepth == 0)
			return;
		if (--animationDepth == 0) {
			int bits = pendingChanges;
			pendingChanges = 0;
			if (listener != null) {
				if (bits != 0)
					listener.onCameraChanged(bits);
				listener.onCameraAnimationEnded();
			}
		}
	}

	public void cancelAnimations() {
		commitAnimations(0, 0);
	}

	public boolean isInAnimation() {
		return animationDepth > 0;
	}

	// ---- style and layers ----

	public void setStyleClass(String s) {
		styleClass = s;
	}

	String getStyleClass() {
		return styleClass;
	}

	public void loadStyleSheet(String name) {
		styleSheet = name;
	}

	public void enableBasicMap(boolean e) {
		basicMap = e;
	}

	public void enableSatelliteMap(boolean e) {
		satelliteMap = e;
	}

	public void setSatellitePicProvider(int p) {
		satelliteProvider = p;
	}

	public void enableTmc(boolean e) {
		tmc = e;
	}

	public boolean isTmcEnabled() {
		return tmc;
	}

	public void setTmcRefreshInterval(int ms) {
		tmcRefreshInterval = ms;
	}

	public void reload() {
		changed(1);
	}
}
