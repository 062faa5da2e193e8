/*
 * Displays a route as a smoothed line in 3D perspective, using points pushed from native code.
 * After init() registers a callback through nativeAlloc, each pointsChanged event goes to
 * updateRoutePoint. That method trims a leading straight run of points, works out a heading, and
 * maps the points so the heading runs down from the bitmap's top centre. drawLines then strokes
 * them into an offscreen bitmap, and onDraw tilts that bitmap with a Camera. Setters only take
 * effect between init() and cleanup(), and the shared mMatrix and mPaint are reset before each
 * use.
 */
package com.ellaza.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoutePointCollectorView extends ImageView {

	private static final String TAG = "[RoutePointCollectorView]";
	/**
	 * Serves two purposes: it is the count passed to nativeAlloc, and it caps the accumulated
	 * length that computeCutIndexByLine will treat as one straight run.
	 */
	private static final int ROUTE_POINT_LEN = 100;
	private long mHandle = 0;
	private Camera mCamera = null;
	private Matrix mMatrix = null;
	private float[] pts = null;
	/**
	 * Heading in degrees that drives the rotation in transferPoints. lParam from the callback is
	 * overwritten whenever an update has two or more points.
	 */
	private float mCarOri = 120.0f;
	private Bitmap mBitmap = null;
	private Bitmap mDrawBitmap = null;
	Canvas mCanvas = null;
	Paint mPaint = null;
	Path mPath = null;
	private float mPerspectiveAngle = -65.0f;
	/**
	 * Stores the negated viewing distance; setCameraDis and getCameraDis negate on the way in and
	 * out.
	 */
	private int mCameraDistance = -420;
	private float mRouteWidth = 20;
	/**
	 * Inner stroke width for the outline style, kept at 0.6 of mRouteWidth (12 = 0.6 × 20).
	 */
	private float mThinRouteWidth = 12;
	private int mRouteColor = 0xFFFFFF00;// yellow
	private int mRouteOutlineColor = 0xFFFF0000;// red
	private float mXScale = 4.0f;
	private float mYScale = 4.0f;
	private boolean mEnableBorderRect = false;
	private boolean mInited = false;
	/**
	 * NaN until the first curved-route update; afterwards it holds the previous raw heading, used
	 * as the start point of the smoothing.
	 */
	private float mOldOri = Float.NaN;
	private int mWidth = 1200;
	private int mHeight = 1200;
	/**
	 * Allowed mean perpendicular distance of intermediate points from a chord for the run to still
	 * count as straight.
	 */
	private float mLineEps = 3.0f;
	/**
	 * Cosine of 4 degrees, so a turn sharper than 4 degrees gives a smaller cosine in
	 * computeCutIndexByAngle.
	 */
	private float mEps = (float) Math.cos(4 * Math.PI / 180);
	private int mPiantStyle = PaintStyle.OUTLINE;
	private int mGradientBeginColor = 0xff2eee1f;
	private int mGradientEndColor = 0xffffff00;
	private float mGradientPosition = 0.3f;
	private LinearGradient mGradient = null;

	public RoutePointCollectorView(Context context) {
		super(context);
		init(context);
	}

	public RoutePointCollectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoutePointCollectorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mCamera = new Camera();
		mMatrix = new Matrix();
		mPaint = new Paint();
		mPath = new Path();

		// Gradient runs along the bitmap diagonal, from the begin colour at the origin to the end
		// colour at mGradientPosition of the way along.
		mGradient = new LinearGradient(0, 0, mWidth, mHeight, new int[] {
				mGradientBeginColor, mGradientEndColor }, new float[] { 0,
				mGradientPosition }, Shader.TileMode.MIRROR);
	}

	/**
	 * 初始化View，并注册引擎事件回调
	 */
	public void init() {
		// The guard stops a second native allocation if init() is called twice; cleanup() clears
		// it, so init() may be called again.
		if (mInited == false) {
			mHandle = nativeAlloc(ROUTE_POINT_LEN, new InternalEventHandler() {

				@Override
				public void onRoutePointCollectorEvent(int wParam,
						int[] xCoord, int[] yCoord, int lParam) {
					// Assumes yCoord is at least as long as xCoord, since both are indexed up to
					// xCoord.length.
					Point[] points = new Point[xCoord.length];
					for (int i = 0; i < xCoord.length; i++) {
						points[i] = new Point(xCoord[i], yCoord[i]);
					}

					switch (wParam) {
					// Only pointsChanged events are acted on; any other wParam is ignored.
					case Event.pointsChanged:
						mCarOri = lParam;
						updateRoutePoint(points);
						break;
					default:
						break;
					}
				}
			});
			mInited = true;
		}

	}

	/**
	 * 释放引擎句柄
	 */
	public void cleanup() {
		// Frees the native handle once and zeroes it, so repeated calls do nothing.
		if (mInited) {
			if (mHandle != 0) {
				nativeFree(mHandle);
				mHandle = 0;
			}
			mInited = false;
		}

	}

	/**
	 * Values accepted by setPaintStyle; drawLines checks mPiantStyle against them.
	 */
	public class PaintStyle {
		public final static int OUTLINE = 1;
		public final static int GRADIAENT = 2;
	}

	/**
	 * 设置X轴伸缩比例
	 * 
	 * @param scale
	 */
	public void setXScale(float scale) {
		// Like the other setters gated on mInited, this call is ignored before init() or after
		// cleanup(), while the getter still returns the old value.
		if (mInited) {
			mXScale = scale;
		}

	}

	/**
	 * 设置Y轴伸缩比例
	 * 
	 * 
	 * @param scale
	 */
	public void setYScale(float scale) {
		if (mInited) {
			mYScale = scale;
		}
	}

	/**
	 * 获取X轴伸缩比例
	 * 
	 * @return
	 */
	public float getXScale() {
		return mXScale;
	}

	/**
	 * 获取Y轴伸缩比例
	 * 
	 * @return
	 */
	public float getYScale() {
		return mYScale;
	}

	/**
	 * 设置视角
	 * 
	 * 
	 * @param degree
	 */
	public void setCameraAngle(float degree) {
		if (mInited) {
			mPerspectiveAngle = degree;
		}
	}

	/**
	 * 获取视角
	 * 
	 * 
	 * @return
	 */
	public float getCameraAngle() {
		return mPerspectiveAngle;
	}

	/**
	 * 设置视点离绘图面的距离
	 * 
	 * @param dis
	 */
	public void setCameraDis(int dis) {
		if (mInited) {
			mCameraDistance = -dis;
		}
	}

	/**
	 * 获取视点离绘图面的距离
	 * 
	 * 
	 * @return
	 */
	public int getCameraDis() {
		return -mCameraDistance;
	}

	/**
	 * 设置路线宽度
	 * 
	 * @param width
	 */
	public void setRouteWidth(float width) {
		if (mInited) {
			mRouteWidth = width;
			// Keeps the inner stroke of the outline style proportional to the new width.
			mThinRouteWidth = 0.6f * width;
		}
	}

	/**
	 * 获取路线宽度
	 * 
	 * @return
	 */
	public float getRouteWidth() {
		return mRouteWidth;
	}

	/**
	 * 设置路线颜色
	 * 
	 * @param color
	 */
	public void setRouteColor(int color) {
		if (mInited) {
			mRouteColor = color;
		}
	}

	/**
	 * 获取路线颜色
	 * 
	 * @return
	 */
	public int getRouteColor() {
		return mRouteColor;
	}

	/**
	 * 设置路线轮廓颜色
	 * 
	 * @param color
	 */
	public void setRouteOutlineColor(int color) {
		if (mInited) {
			mRouteOutlineColor = color;
		}
	}

	/**
	 * 获取路线轮廓颜色
	 * 
	 * @return
	 */
	public int getRouteOutlineColor() {
		return mRouteOutlineColor;
	}

	/**
	 * 设置画笔类型
	 * 
	 * @param style
	 */
	public void setPaintStyle(int style) {
		if (mInited) {
			mPiantStyle = style;
		}
	}

	/**
	 * 获取画笔类型
	 * 
	 * @return
	 */
	public int getPaintStyle() {
		return mPiantStyle;
	}

	/**
	 * 设置路线渐变颜色
	 * 
	 * @param color1
	 * @param color2
	 */
	public void setRouteGradientColor(int color1, int color2) {
		if (mInited) {
			mGradientBeginColor = color1;
			mGradientEndColor = color2;
			// The shader captures its colours when it is built, so it is rebuilt here for the new
			// colours to take effect.
			mGradient = new LinearGradient(0, 0, mWidth, mHeight, new int[] {
					mGradientBeginColor, mGradientEndColor }, new float[] { 0,
					mGradientPosition }, Shader.TileMode.MIRROR);
		}
	}

	/**
	 * 设置路线两种颜色的分界点
	 * 
	 * @param gradientPosition
	 */
	public void setRouteGradientPosition(float gradientPosition) {
		if (mInited) {
			this.mGradientPosition = gradientPosition;
			mGradient = new LinearGradient(0, 0, mWidth, mHeight, new int[] {
					mGradientBeginColor, mGradientEndColor }, new float[] { 0,
					mGradientPosition }, Shader.TileMode.MIRROR);
		}
	}

	/**
	 * 获取两种颜色分界点
	 * 
	 * @return
	 */
	public float getRouteGradientPosition() {
		return mGradientPosition;
	}

	/**
	 * 是否显示边框
	 * 
	 * @param show
	 */
	public void enableShowBorderRect(boolean show) {
		if (mInited) {
			mEnableBorderRect = show;
		}
	}

	/**
	 * 设置画布大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setBitmapSize(int width, int height) {
		// Unlike the other setters, this works without init(). It replaces the bitmap, canvas and
		// gradient, and the new size also moves the centre used by transferPoints.
		mWidth = width;
		mHeight = height;
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		mGradient = new LinearGradient(0, 0, mWidth, mHeight, new int[] {
				mGradientBeginColor, mGradientEndColor }, new float[] { 0,
				mGradientPosition }, Shader.TileMode.MIRROR);
	}

	/**
	 * 设置判断路线为直线时允许的点到直线的平均距离，值越大，剪切的越多。
	 * 
	 * @param eps
	 */
	public void setEps(float eps) {
		if (mInited) {
			mLineEps = eps;
		}
	}

	/**
	 * 获取判断直线时允许的平均距离。
	 * 
	 * @return
	 */
	public float getEps() {
		return mLineEps;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mDrawBitmap != null) {
			mCamera.save();
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);

			// Builds the perspective: the camera is pushed along z, tilted about X, and flipped
			// 180 degrees about Y. The save and restore calls keep these steps from piling up
			// between frames.
			mCamera.translate(0, 0, mCameraDistance);
			mCamera.rotateX(mPerspectiveAngle);// 3D角度
			mCamera.rotateY(180);
			mCamera.getMatrix(mMatrix);

			// Pre- and post-translate put the pivot at the bitmap's top centre, so the tilt and
			// flip happen around that line and not the left edge.
			mMatrix.preTranslate(-mDrawBitmap.getWidth() / 2, 0);
			mMatrix.postTranslate(mDrawBitmap.getWidth() / 2, 0);

			// Centres the bitmap horizontally in the measured view, with integer division.
			canvas.translate((getMeasuredWidth() - mDrawBitmap.getWidth()) / 2,
					0);
			canvas.drawBitmap(mDrawBitmap, mMatrix, mPaint);

			mCamera.restore();
		}

		super.onDraw(canvas);
	}

	private void updateRoutePoint(Point[] pointsF) {
		// Updates arriving while hidden are dropped, so the bitmap keeps its last image.
		if (View.VISIBLE != getVisibility()) {
			return;
		}
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		} else {
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
		Point[] points = pointsF;
		// With fewer than two points there is nothing to stroke, so the cleared bitmap is shown.
		if (points.length < 2) {
			mDrawBitmap = mBitmap;
			invalidate();
			return;
		}
		int index = computeCutIndexByLine(points);
		// An index above 1 means points 1..index-1 lie close to the chord from point 0 to point
		// index. The heading is taken from that chord and those points are removed.
		if (index > 1)// line
		{
			// atan2 returns (-180, 180] degrees; adding 360 to negatives maps the heading into [0,
			// 360).
			mCarOri = (float) (Math.atan2(
					(points[index].y - points[0].y),
					(points[index].x - points[0].x)) * 180 / Math.PI);
			if (mCarOri < 0) {
				mCarOri += 360;
			}

			points = cutPoint(points, index);
			mOldOri = mCarOri;

		} else {

			// Curved route: the heading points toward the spot 8 units along the path. It is
			// smoothed 10% of the shortest way from the previous raw heading, and the raw value is
			// kept for the next update.
			float tmpRoteAngle = (float) (computeRouteAngle(points) * 180 / Math.PI);
			if (tmpRoteAngle < 0) {
				tmpRoteAngle += 360;
			}
			if (Float.isNaN(mOldOri))
				mOldOri = tmpRoteAngle;
			mCarOri = Math_angleSlerp(mOldOri, tmpRoteAngle, 0.1f);
			mOldOri = tmpRoteAngle;
		}
		// Sized to hold x and y for each remaining point, which must exist before transferPoints
		// fills it.
		pts = new float[points.length * 2];
		transferPoints(points);
		drawLines();
		invalidate();
	}

	public Point[] cutPoint(Point[] points, int index) {
		// Keeps the first point and everything from index onward. For example, 10 points with
		// index 4 become p0, p4..p9, which is 7 points.
		Point[] tmpPoints = new Point[points.length - index + 1];
		tmpPoints[0] = points[0];
		for (int i = index; i < points.length; i++) {
			tmpPoints[i + 1 - index] = points[i];
		}
		return tmpPoints;
	}

	public int computeCutIndexByAngle(Point[] points) {
		// Returns counter-1 at the first point where the turn off the direction from points[0]
		// exceeds about 4 degrees. If no such point is found it returns the last index, and with
		// fewer than two points it returns -1.
		int counter = 2;
		boolean smallAngle = false;
		Point firstPoint = points[0];
		int breakIndex = -1;
		for (counter = 2; counter < points.length; counter++) {
			smallAngle = vectorCosAngle(firstPoint, points[counter - 1],
					points[counter - 1], points[counter]) < mEps ? true : false;
			if (smallAngle) {
				return counter - 1;
			}
		}
		if (counter == points.length) {
			breakIndex = counter - 1;
		}
		return breakIndex;
	}

	public int computeCutIndexByLine(Point[] points) {
		float lineLen = 0.f;
		// Needs at least two points, because points[1] is read unconditionally.
		float lineLenSum = segDistance(points[0].x, points[0].y, points[1].x,
				points[1].y);
		float dis = 0.f;
		boolean lineArg = false;
		int breakIndex = 1;
		for (int i = 2; i < points.length && lineLenSum <= ROUTE_POINT_LEN; i++) {
			dis = 0;
			for (int j = 1; j < i; j++) {
				dis += linePointDis(points[0], points[i], points[j]);
			}
			// Accepts index i if the mean distance is at most mLineEps. For
			// (0,0),(10,0),(20,1),(30,20): i=2 gives 0.5 ≤ 3 and is accepted, i=3 gives about 15.8
			// > 6 and stops, so 2 is returned.
			lineArg = (dis <= (i - 1) * mLineEps);
			if (lineArg) {
				breakIndex = i;
				lineLen = segDistance(points[i - 1].x, points[i - 1].y,
						points[i].x, points[i].y);
				lineLenSum += lineLen;
			} else {
				break;
			}
		}
		return breakIndex;
	}

	private float segDistance(int startX, int startY, int endX, int endY) {
		int tempInt1 = (endX - startX);
		int tempInt2 = (endY - startY);
		return (float) (Math.sqrt(tempInt1 * tempInt1 + tempInt2 * tempInt2));
	}

	private float linePointDis(Point startPoint, Point endPoint,
			Point midPoint) {
		float x = (float) endPoint.x - (float) startPoint.x;
		float y = (float) endPoint.y - (float) startPoint.y;
		// Projects midPoint onto the line through the two endpoints and measures the gap. If the
		// endpoints coincide, t becomes NaN, so the comparison in computeCutIndexByLine fails and
		// the scan stops.
		float t = ((midPoint.x - (float) startPoint.x) * x + (midPoint.y - (float) startPoint.y)
				* y)
				/ (x * x + y * y);
		float newx = (float) startPoint.x + x * t;
		float newy = (float) startPoint.y + y * t;
		x = newx - midPoint.x;
		y = newy - midPoint.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	private float vectorCosAngle(Point p1, Point p2, Point p3, Point p4) {
		int a1 = (p2.x - p1.x), a2 = (p2.y - p1.y);
		int b1 = (p4.x - p3.x), b2 = (p4.y - p3.y);
		// Cosine of the angle between p1→p2 and p3→p4. A zero-length vector yields NaN, which
		// compares false against mEps.
		double cosVal = (dotProduct(a1, a2, b1, b2) / ((Math.sqrt(a1 * a1 + a2
				* a2)) * (Math.sqrt(b1 * b1 + b2 * b2))));
		return (float) cosVal;
	}

	private int dotProduct(int a1, int a2, int b1, int b2) {
		return a1 * b1 + a2 * b2;
	}

	float Math_angleSlerp(float src, float dst, float t) {
		// Adding 36000 before the modulo maps any input above -36000 into [0, 360).
		float r_src = src + 360 * 100;
		float r_dst = dst + 360 * 100;
		r_src = r_src - (int) (r_src / 360.0f) * 360.0f;
		r_dst = r_dst - (int) (r_dst / 360.0f) * 360.0f;
		float r_delta_angle = 0;
		// Picks the signed delta along the shorter arc. From 350 to 10 the delta is +20, giving
		// 352 at t=0.1; from 10 to 350 it is -20, giving 8.
		if (r_src > 180) {
			if (r_src - 180 < r_dst && r_dst < r_src) {
				r_delta_angle = r_dst - r_src;
			} else {
				if (r_dst < r_src - 180) {
					r_delta_angle = r_dst + 360 - r_src;
				} else {
					r_delta_angle = r_dst - r_src;
				}
			}
		} else {
			if (r_src < r_dst && r_dst < r_src + 180) {
				r_delta_angle = r_dst - r_src;
			} else {
				if (r_dst > r_src + 180) {
					r_delta_angle = r_dst - 360 - r_src;
				} else {
					r_delta_angle = r_dst - r_src;
				}
			}
		}
		float angle = r_src + t * r_delta_angle;
		if (angle < 0)
			angle += 360;
		// Wraps the interpolated result back into [0, 360).
		if (angle >= 360)
			angle -= 360;
		return angle;
	}

	private float computeRouteAngle(Point[] points) {
		float totalPathLen = 0;
		float lineSeg = 0;
		int i = 1;
		int dX = 0;
		int dY = 0;
		float tmpLineSeg = 0;
		// Walks the segments until the total path length passes 8, then aims at the point exactly
		// 8 units along the path. The result is in radians.
		for (i = 1; i < points.length; i++) {
			dX = points[i].x - points[i - 1].x;
			dY = points[i].y - points[i - 1].y;
			tmpLineSeg = totalPathLen;
			lineSeg = (float) Math.sqrt(dX * dX + dY * dY);
			totalPathLen += lineSeg;
			if (totalPathLen > 8) {
				// Fraction of the current segment needed to reach 8. With segments of 5 and 6,
				// lambda = (8-5)/6 = 0.5, which is the midpoint of the second segment.
				float lambda = (8 - tmpLineSeg) / (totalPathLen - tmpLineSeg);
				double angle = Math.atan2(
						points[i - 1].y + dY * lambda - points[0].y,
						points[i - 1].x + dX * lambda - points[0].x);
				return (float) angle;
			}
		}

		// If the whole path is 8 units or shorter, the last point is used instead.
		return (float) Math.atan2(points[points.length - 1].y - points[0].y,
				points[points.length - 1].x - points[0].x);
	}

	private void transferPoints(Point[] points) {
		float initPointX = points[0].x;
		float initPointY = points[0].y;
		for (int i = 0; i < points.length; i++) {
			// Moves the first point to (mWidth/2, 0) and flips y, so the route hangs from the top
			// centre in bitmap coordinates.
			pts[i << 1] = points[i].x - initPointX + mWidth / 2;
			pts[(i << 1) + 1] = initPointY - points[i].y;
		}

		mMatrix.reset();
		// Scales about the same top-centre anchor, so that point stays put.
		mMatrix.setScale(mXScale, mYScale);
		mMatrix.preTranslate(-mWidth / 2, 0);
		mMatrix.postTranslate(mWidth / 2, 0);
		mMatrix.mapPoints(pts);

		mMatrix.reset();
		// Rotating by heading + 90 sends a route leaving at the heading straight down the bitmap.
		// For heading 0, (1,0) stays (1,0) after the flip, then rotates to (0,1).
		mMatrix.setRotate((mCarOri + 90) % 360, mWidth / 2, 0);
		mMatrix.mapPoints(pts);
	}

	private void drawLines() {

		float x0 = pts[0];
		float y0 = pts[1];
		float x1 = 0, y1 = 0;
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		float tX = pts[0];
		float tY = pts[1];
		int i = 1;
		mPath.reset();

		mPaint.setStrokeWidth(mRouteWidth);
		// With any other style value, the stroke uses the reset paint's default colour.
		if (mPiantStyle == PaintStyle.OUTLINE) {
			mPaint.setColor(mRouteOutlineColor);
		} else if (mPiantStyle == PaintStyle.GRADIAENT) {
			mPaint.setShader(mGradient);
		}

		mPath.moveTo(tX, tY);
		for (i = 1; i < (pts.length / 2); i++) {
			x1 = pts[i << 1];
			y1 = pts[(i << 1) + 1];
			// Each point acts as a control point, and each curve ends at the midpoint to the next
			// point. This rounds corners, and the path stops at the midpoint of the last two
			// points instead of reaching the final point.
			mPath.quadTo(tX, tY, (tX + x1) / 2, (tY + y1) / 2);
			tX = x1;
			tY = y1;
		}
		mCanvas.drawPath(mPath, mPaint);
		// The outline style paints the same path a second time, thinner and in the route colour,
		// over the wide outline stroke.
		if (mPiantStyle == PaintStyle.OUTLINE) {
			mPath.reset();
			mPaint.setStrokeWidth(mThinRouteWidth);
			mPaint.setColor(mRouteColor);
			mPaint.setAntiAlias(true);

			tX = pts[0];
			tY = pts[1];
			mPath.moveTo(tX, tY);
			for (i = 1; i < (pts.length / 2); i++) {
				x1 = pts[i << 1];
				y1 = pts[(i << 1) + 1];
				mPath.quadTo(tX, tY, (tX + x1) / 2, (tY + y1) / 2);
				tX = x1;
				tY = y1;
			}
			mCanvas.drawPath(mPath, mPaint);
		}

		// The border reuses the paint's current colour or shader.
		if (mEnableBorderRect) {
			mPaint.setStrokeWidth(6);
			mCanvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
					mPaint);
		}
		// onDraw only draws once this is set, so drawing waits for the first update.
		mDrawBitmap = mBitmap;
	}

	/**
	 * Callback the native side invokes. wParam selects the event and lParam carries a heading
	 * value.
	 */
	private interface InternalEventHandler {
		void onRoutePointCollectorEvent(int wParam, int[] xCoord, int[] yCoord,
				int lParam);
	}

	/**
	 * Returns a handle that cleanup() passes to nativeFree; 0 means nothing is allocated.
	 */
	private static native long nativeAlloc(int count, InternalEventHandler eh);

	private static native void nativeFree(long handle);

	/**
	 * Event codes compared against wParam in the callback.
	 */
	private static final class Event {
		public static final int pointsChanged = 1;
	}
}
