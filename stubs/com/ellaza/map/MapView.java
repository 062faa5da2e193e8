/*
 * Stand-in for the map engine's view (com.ellaza.map.MapView, a GL surface in the engine), stubs/ only.
 * A plain View: it builds its renderer through createMapRenderer, reports surface creation, size
 * changes and frames through the engine's callbacks, paints a plain street grid, the overlays and annotations as simple
 * shapes from the renderer's camera, and turns touches into panning, taps on annotations and
 * overlays, double clicks and long presses. Frames go to onDrawFrame on its own GL thread, as the
 * engine's do, with a GL whose glReadPixels reads the map as painted (a snapshot).
 */
package com.ellaza.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapView extends View implements MapRenderer.Listener, View.OnTouchListener {
	private static final int TAP_SLOP = 12, HIT_RADIUS = 24;
	private static final long LONG_PRESS_MS = 500, DOUBLE_TAP_MS = 300;
	/** longest a frame waits for the thread that asked for it to wait in turn (a snapshot's caller does) */
	private static final long FRAME_WAIT_MS = 200;

	private MapRenderer renderer;
	private boolean surfaceCreated, paused;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private long downTime, lastTapTime;
	private boolean moved;
	private Overlay selectedOverlay;
	private Annotation selectedAnnotation;
	private final Object frameLock = new Object();
	private boolean frameAsked;
	private Thread frameAsker, glThread;

	public MapView(Context context) {
		super(context);
		setup(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		renderer = createMapRenderer(new Rect(0, 0, dm.widthPixels, dm.heightPixels), this);
		setOnTouchListener(this);
		setClickable(true);
	}

	protected MapRenderer createMapRenderer(Rect rect, MapRenderer.Listener listener) {
		try {
			return new MapRenderer(rect, listener);
		} catch (Exception e) {
			return null;
		}
	}

	public Rect getViewRect() {
		return renderer != null ? new Rect(renderer.viewRect) : new Rect(0, 0, getWidth(), getHeight());
	}

	// ---- surface life cycle, driven by the view's own life cycle ----

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!surfaceCreated) {
			surfaceCreated = true;
			// the engine's GL thread reports the surface after the view is in place
			post(new Runnable() {
				public void run() {
					onSurfaceCreated(null, null);
				}
			});
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		surfaceChanged(null, 0, w, h);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (renderer != null)
			renderer.viewRect = new Rect(0, 0, w, h);
		requestRender();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onDrawFrame(GL10 gl) {
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		requestRender();
	}

	public void requestRender() {
		if (paused)
			return;
		postInvalidate();
		synchronized (frameLock) {
			frameAsked = true;
			frameAsker = Thread.currentThread();
			if (glThread == null) {
				glThread = new Thread(new Runnable() {
					public void run() {
						renderFrames();
					}
				}, "map GL");
				glThread.setDaemon(true);
				glThread.start();
			}
			frameLock.notifyAll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		synchronized (frameLock) {
			glThread = null;
			frameLock.notifyAll();
		}
	}

	/**
	 * The GL thread: one frame for the requests made since the last. A frame is drawn once the thread
	 * that asked for it waits (MapController's snapshot waits for the frame that takes it), or after
	 * FRAME_WAIT_MS.
	 */
	private void renderFrames() {
		GL10 gl = readableGL();
		try {
			while (true) {
				Thread asker;
				synchronized (frameLock) {
					while (!frameAsked && glThread == Thread.currentThread())
						frameLock.wait();
					if (glThread != Thread.currentThread())
						return;
					frameAsked = false;
					asker = frameAsker;
				}
				long end = System.currentTimeMillis() + FRAME_WAIT_MS;
				while (asker.getState() == Thread.State.RUNNABLE && System.currentTimeMillis() < end)
					Thread.sleep(1);
				onDrawFrame(gl);
			}
		} catch (InterruptedException e) {
		}
	}

	/** A GL that answers glReadPixels with the map as painted (bottom row first, bytes R,G,B,A); other calls do nothing. */
	private GL10 readableGL() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					public Object invoke(Object gl, Method m, Object[] a) {
						if (m.getName().equals("glReadPixels"))
							readPixels((Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3], (IntBuffer) a[6]);
						return m.getReturnType() == int.class ? Integer.valueOf(0) : null;
					}
				});
	}

	private void readPixels(int x, int y, int w, int h, IntBuffer out) {
		int vw = getWidth(), vh = getHeight();
		if (vw <= 0 || vh <= 0)
			return;
		Bitmap frame = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);
		paintMap(new Canvas(frame));
		int start = out.position();
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int sx = x + col, sy = vh - 1 - (y + row);
				int p = sx < vw && sy >= 0 ? frame.getPixel(sx, sy) : 0;
				out.put(start + row * w + col, (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paintMap(canvas);
	}

	/** Paints the map (on the UI thread for the screen, on the GL thread for a snapshot). */
	private synchronized void paintMap(Canvas canvas) {
		if (renderer == null)
			return;
		boolean night = renderer.getStyleClass().startsWith("night");
		canvas.drawColor(night ? 0xff202838 : 0xfff2efe9);
		drawRoads(canvas, night);
		synchronized (renderer) {
			for (Overlay o : renderer.overlays) {
				if (o.hidden)
					continue;
				if (o instanceof PolylineOverlay) {
					Point[] pts = ((PolylineOverlay) o).points;
					paint.setColor(((PolylineOverlay) o).color);
					paint.setStrokeWidth(((PolylineOverlay) o).width);
					for (int i = 1; i < pts.length; i++) {
						PointF a = renderer.world2Screen(pts[i - 1]), b = renderer.world2Screen(pts[i]);
						canvas.drawLine(a.x, a.y, b.x, b.y, paint);
					}
				} else if (o instanceof CircleOverlay) {
					PointF c = renderer.world2Screen(o.position);
					paint.setColor(((CircleOverlay) o).color);
					canvas.drawCircle(c.x, c.y, renderer.meter2Pixel((int) ((CircleOverlay) o).getRadius()), paint);
				} else {
					PointF c = renderer.world2Screen(o.position);
					paint.setColor(0xff2060c0);
					canvas.drawCircle(c.x, c.y, 8, paint);
				}
			}
			paint.setColor(0xffd03030);
			for (Annotation a : renderer.annotations) {
				PointF c = renderer.world2Screen(a.position);
				canvas.drawCircle(c.x, c.y, 10, paint);
			}
		}
	}

	/**
	 * A plain street grid fixed to world coordinates (about one street per 120 pixels, every fourth
	 * a main road), so moving, zooming and turning the camera show on screen.
	 */
	private void drawRoads(Canvas canvas, boolean night) {
		int w = getWidth(), h = getHeight();
		Point o = renderer.screen2World(new PointF(0, 0));
		Point ex = renderer.screen2World(new PointF(120, 0)), ey = renderer.screen2World(new PointF(0, 120));
		long stepX = 1, stepY = 1;
		while (stepX < Math.max(Math.abs(ex.x - o.x), Math.abs(ey.x - o.x)))
			stepX <<= 1;
		while (stepY < Math.max(Math.abs(ex.y - o.y), Math.abs(ey.y - o.y)))
			stepY <<= 1;
		Point[] corners = { o, renderer.screen2World(new PointF(w, 0)), renderer.screen2World(new PointF(0, h)),
				renderer.screen2World(new PointF(w, h)) };
		long minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE, minY = Long.MAX_VALUE, maxY = Long.MIN_VALUE;
		for (Point c : corners) {
			minX = Math.min(minX, c.x);
			maxX = Math.max(maxX, c.x);
			minY = Math.min(minY, c.y);
			maxY = Math.max(maxY, c.y);
		}
		for (int pass = 0; pass < 2; pass++) {
			for (long x = Math.floorDiv(minX, stepX) * stepX; x <= maxX; x += stepX)
				road(canvas, night, pass, Math.floorMod(x / stepX, 4) == 0, new Point((int) x, (int) minY),
						new Point((int) x, (int) maxY));
			for (long y = Math.floorDiv(minY, stepY) * stepY; y <= maxY; y += stepY)
				road(canvas, night, pass, Math.floorMod(y / stepY, 4) == 0, new Point((int) minX, (int) y),
						new Point((int) maxX, (int) y));
		}
	}

	/** pass 0 draws the road's edge, pass 1 its surface */
	private void road(Canvas canvas, boolean night, int pass, boolean main, Point from, Point to) {
		PointF a = renderer.world2Screen(from), b = renderer.world2Screen(to);
		int width = main ? 8 : 4;
		paint.setStrokeWidth(pass == 0 ? width + 2 : width);
		paint.setColor(pass == 0 ? (night ? 0xff101820 : 0xffd6d0c4)
				: main ? (night ? 0xff8a7a40 : 0xfff7d774) : (night ? 0xff3a4658 : 0xffffffff));
		canvas.drawLine(a.x, a.y, b.x, b.y, paint);
	}

	// ---- engine callbacks for subclasses ----

	public void onCameraChanged(int changeType) {
		requestRender();
	}

	public void onCameraAnimationEnded() {
	}

	public void onAnnotationClicked(Annotation annot, int area) {
	}

	public void onAnnotationDeselected(Annotation annot) {
	}

	public void onPoiSelected(String id, Point pt) {
	}

	public void onPoiDeselected(String id, Point pt) {
	}

	public void onOverlaySelected(Overlay overlay, Point pt) {
	}

	public void onOverlayDeselected(Overlay overlay) {
	}

	public void onOverlayClicked(Overlay overlay, int which) {
	}

	public void onLongPressDown(Point pt) {
	}

	public void onLongPressUp(Point pt) {
	}

	public void onDoubleClick(Point pt) {
	}

	// ---- touch ----

	public boolean onTouch(View v, MotionEvent event) {
		if (renderer == null)
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			downTime = event.getEventTime();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > TAP_SLOP || Math.abs(y - downY) > TAP_SLOP)
				moved = true;
			if (moved) {
				Point from = renderer.screen2World(new PointF(lastX, lastY));
				Point to = renderer.screen2World(new PointF(x, y));
				Point c = renderer.getWorldCenter();
				renderer.setWorldCenter(new Point(c.x + from.x - to.x, c.y + from.y - to.y));
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (moved)
				return true;
			Point screen = new Point((int) x, (int) y);
			if (event.getEventTime() - downTime >= LONG_PRESS_MS) {
				// the engine reports the pressed place on the map (world point), as the listeners read it
				Point world = renderer.screen2World(new PointF(x, y));
				onLongPressDown(world);
				onLongPressUp(world);
			} else if (event.getEventTime() - lastTapTime <= DOUBLE_TAP_MS) {
				lastTapTime = 0;
				onDoubleClick(screen);
			} else {
				lastTapTime = event.getEventTime();
				tap(x, y);
			}
			return true;
		default:
			return false;
		}
	}

	/** The annotation or clickable overlay drawn nearest the tap, within the hit radius. */
	private void tap(float x, float y) {
		Annotation hitA = null;
		Overlay hitO = null;
		double best = HIT_RADIUS;
		synchronized (renderer) {
			for (Annotation a : renderer.annotations) {
				PointF p = renderer.world2Screen(a.position);
				double d = Math.hypot(p.x - x, p.y - y);
				if (d <= best) {
					best = d;
					hitA = a;
				}
			}
			for (Overlay o : renderer.overlays) {
				if (o.hidden || !o.clickable)
					continue;
				PointF p = renderer.world2Screen(o.position);
				double d = Math.hypot(p.x - x, p.y - y);
				if (d <= best) {
					best = d;
					hitO = o;
					hitA = null;
				}
			}
		}
		if (selectedAnnotation != null && selectedAnnotation != hitA) {
			onAnnotationDeselected(selectedAnnotation);
			selectedAnnotation = null;
		}
		if (selectedOverlay != null && selectedOverlay != hitO) {
			onOverlayDeselected(selectedOverlay);
			selectedOverlay = null;
		}
		if (hitA != null) {
			selectedAnnotation = hitA;
			onAnnotationClicked(hitA, 0);
		} else if (hitO != null) {
			selectedOverlay = hitO;
			onOverlaySelected(hitO, new Point((int) x, (int) y));
			onOverlayClicked(hitO, 0);
		}
	}
}
