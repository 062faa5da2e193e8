/*
 * Keeps the scan results that lie within 30 degrees either side of the device heading, as seen
 * from the local point. It draws a translucent triangle showing how many results match.
 * setLocalPoint, setScanResult and onRotateChanged each recompute the set through update. update
 * tells the listener only when the set has changed, and then redraws.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.android.MPoiObject;

import java.util.Vector;

/**
 * 扫描角度视图: 以当前位置为顶点、朝向为中线的扇形, 把落在其中的扫描结果交给监听者
 */
public class MTriangleView extends View implements MRotateListener {
	/** 屏幕短边宽度, 决定扇形大小 */
	public static int SCREEN_WIDTH = 320;
	/** 扇形半角(度) */
	private static final float HALF_ANGLE = 30f;

	private Point localPoint = new Point(0, 0);
	private Vector<MPoiObject> scanResult;
	private Vector<MPoiObject> inView = new Vector<MPoiObject>();
	private float rotation;
	private MResultListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 两点距离(坐标单位) */
	public static double distance(int x1, int y1, int x2, int y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** 从(x1,y1)看(x2,y2)的方位角, 正北为0, 顺时针(度); 坐标为经纬度*100000 */
	private static double bearing(int x1, int y1, int x2, int y2) {
		// The longitude difference is scaled by the cosine of the latitude, because east-west
		// degrees shrink away from the equator. Passing atan2 the x value first puts 0 at north,
		// with bearings growing clockwise.
		double dx = (x2 - x1) * Math.cos(Math.toRadians(y1 / 100000.0));
		double dy = y2 - y1;
		double deg = Math.toDegrees(Math.atan2(dx, dy));
		return deg < 0 ? deg + 360 : deg;
	}

	public Point getLocalPoint() {
		return localPoint;
	}

	public void setLocalPoint(Point pt) {
		// The point is copied, so later changes to the caller's Point do not move the scan origin.
		localPoint = new Point(pt);
		update();
	}

	public void setScanResult(Vector<MPoiObject> vec) {
		scanResult = vec;
		update();
	}

	public void setOnResultListener(MResultListener l) {
		listener = l;
	}

	@Override
	public void onRotateChanged(float rotation) {
		this.rotation = rotation;
		update();
	}

	/** 重新挑出朝向扇形内的结果, 有变化时通知监听者 */
	private void update() {
		Vector<MPoiObject> now = new Vector<MPoiObject>();
		// A local point of (0,0) means no position yet, so the set stays empty.
		if (scanResult != null && (localPoint.x != 0 || localPoint.y != 0)) {
			// Heading runs opposite to rotation: rotation 90 gives (360 - 90) % 360 = 270, and
			// rotation 0 gives 0.
			double heading = (360 - rotation) % 360;
			for (MPoiObject poi : scanResult) {
				double diff = Math.abs(bearing(localPoint.x, localPoint.y, poi.getLon(), poi.getLat()) - heading);
				// Measures the shorter way round the circle: bearing 350 against heading 10 gives
				// diff 340, and min(340, 20) = 20, which lies inside the half angle.
				if (Math.min(diff, 360 - diff) <= HALF_ANGLE) {
					now.add(poi);
				}
			}
		}
		// Vector.equals compares elements in order, so the same results in a new order also count
		// as a change and are reported.
		if (!now.equals(inView)) {
			inView = now;
			if (listener != null) {
				listener.onResultChanged(now);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight();
		// The radius is half of SCREEN_WIDTH, but never taller than the view; width 320 in a
		// 100-pixel-high view gives r = 100.
		float r = Math.min(SCREEN_WIDTH / 2f, cy);
		float dx = (float) (r * Math.tan(Math.toRadians(HALF_ANGLE)));
		Path path = new Path();
		path.moveTo(cx, cy);
		path.lineTo(cx - dx, cy - r);
		path.lineTo(cx + dx, cy - r);
		path.close();
		paint.setColor(Color.argb(80, 0, 160, 255));
		canvas.drawPath(path, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(18);
		canvas.drawText(String.valueOf(inView.size()), cx, cy - r / 2, paint);
	}
}
