/*
 * Recognises two-finger gestures on a MapView and turns them into map zoom and, in plain 3D mode,
 * rotation or elevation changes pushed to MapbarJNI. onMultiTouch is the entry point for every
 * touch event: on first use it probes MotionEvent by reflection, then sends the event down one of
 * three paths, each driving start, move and finish steps. A zoom records the starting engine scale
 * and finger distance, turns later distances into a ratio, and on release snaps to a table scale
 * through a short ScaleAnimation. onDraw, called per frame, applies the live or animated scale and
 * recentres the map, then resets the shared mode and flags when the animation ends.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class MultiTouchHelper {

	private static final int NONE = 0;
	private static final int ZOOM = 2;
	private static final int ROTATE = 3;
	private static final int ELEVATION = 4;
	
	/**
	 * Allowed scale values in ascending order; an index into this table is the zoom level passed
	 * to onMapZoomChanged.
	 */
	private static final int[] mScaleValues = { 
		25, 50, 100, 250, 500, 1000, 2000, 4000, 10000, 60000, 200000, 500000 };

	/** 为了适应低版本SDK，实际值在 checkSDKForMulti 中通过反射获取 */
	private static int MY_ACTION_MASK = 1;
	/**
	 * The value 1 stays in use when checkSDKForMulti cannot read the matching MotionEvent field.
	 */
	private static int MY_ACTION_POINTER_UP = 1;
	private static int MY_ACTION_POINTER_DOWN = 1;

	private final Transformation mLastDrawnScale = new Transformation();
	private final AnimationSet mAnimations = new AnimationSet(false);
	private final MapView mMapView;

	/**
	 * Gesture state shared by every path: NONE until classified, then ZOOM, ROTATE or ELEVATION
	 * until the fingers lift or the zoom animation ends.
	 */
	private int mode = NONE;
	/**
	 * Current finger distance divided by the distance at zoom start, so 2 means the fingers are
	 * twice as far apart.
	 */
	private float mScale = 1.0f;
	private Context mContext;

	private boolean isMultiTouching = false;
	private int oldScale;
	private float oldDist;
	private Point origPt;
	private PointF mFixedPointCoords = new PointF();
	/**
	 * True from release until the snap animation ends, which stops finishMultiTouch from starting
	 * a second animation.
	 */
	private boolean isContinueZoom = false;
	private int newZoomLevel;
	private long animTime = 200;
	private int oldEl;
	/**
	 * Midpoint of the two fingers when classification began; rotation and elevation are measured
	 * against it.
	 */
	private PointF ctrPt;
	private int oldAngle;
	private int moveNum;
	/**
	 * Samples of finger 0 (ptfXs) and finger 1 (ptfYs), one per classified move event, cleared
	 * when a pointer goes down or up.
	 */
	private Vector<PointF> ptfXs = new Vector<PointF>();
	private Vector<PointF> ptfYs = new Vector<PointF>();

	/** 判断SDK版本是否支持多点触控 */
	private boolean isSDKForMulti = false;
	/** 是否以及判断SDK版本 */
	private boolean isChecked = false;
	/** 反射得到getX方法 */
	private Method getXMethod = null;
	/** 反射得到getY方法 */
	private Method getYMethod = null;

	MultiTouchHelper(MapView mapView) {
		mMapView = mapView;
		mContext = mapView.getContext();
	}

	/**
	 * zoom must be 0 to 11, or the array lookup throws.
	 */
	public int getScale(int zoom) {
		return mScaleValues[zoom];
	}

	/**
	 * 找到与当前缩放比例值邻近的允许缩放范围值，屏蔽掉没有定义的缩放比例值
	 * 
	 * @param scale
	 *            当前比例值
	 * @param isZoomIn
	 *            比较模式，是否放大操作
	 * @return 当前比例值索引
	 */
	private int getAvailScaleIndex(float scale, boolean isZoomIn) {

		// Clamping first means the loop below always finds a matching pair, so the final return 0
		// is only a fallback.
		int len = mScaleValues.length;

		if (scale > getMaxScale())
			scale = getMaxScale();
		if (scale < getMinScale())
			scale = getMinScale();

		for (int i = 0; i < len - 1; i++) {
			int lowScale = mScaleValues[i];
			int upScale = mScaleValues[i + 1];
			if (scale >= lowScale && scale <= upScale) {
				//容忍度为相邻比例差的十分之一
				int segScale = (upScale - lowScale) / 10;
				if (isZoomIn) {
					if (upScale - scale > segScale) {
						return i;
					} else
						return i + 1;
				} else {
					if (scale - lowScale < segScale) {
						return i;
					} else
						return i + 1;
				}
			}
		}
		return 0;
	}

	public int getMinScale() {
		return mScaleValues[0];
	}

	public int getMaxScale() {
		return mScaleValues[mScaleValues.length - 1];
	}

	/**
	 * Returns the largest table value strictly below curScale, e.g. 300 gives 250; index 0 is
	 * never checked, so 50 or less comes back unchanged.
	 */
	public int getNextScale(int curScale) {
		int len = mScaleValues.length;
		for (int i = len - 1; i > 0; i--) {
			int scale = mScaleValues[i];
			if (scale < curScale)
				return scale;
		}
		return curScale;
	}

	/**
	 * Same search as getNextScale but returns the index, e.g. 300 gives 3, and 0 when nothing is
	 * found.
	 */
	public int getNextZoomLevel(int curScale) {
		int len = mScaleValues.length;
		for (int i = len - 1; i > 0; i--) {
			int scale = mScaleValues[i];
			if (scale < curScale)
				return i;
		}
		return 0;
	}

	void destory() {
		// After this, startMultiTouch would fail in getCenterPoint, so the helper must not receive
		// further gestures.
		mFixedPointCoords = null;
	}

	private void onMultiTouchForLow(MotionEvent event, Point ctrPt) {

		// The size value is split into an upper field and a low 12-bit field, each scaled by the
		// screen size over 4095 to get a finger spread in pixels.
		int size = (int) event.getSize();
		int deltaX = (size >> 12);
		int deltaY = (size & 4095);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float dx = ((float) (metrics.widthPixels * deltaX) / 4095);
		float dy = ((float) (metrics.heightPixels * deltaY) / 4095);
		if (!isMultiTouching) {
			if (dx != 0 || dy != 0) {
				startMultiTouch(event, ctrPt);
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				finishMultiTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				moveMultiTouch(event);
				break;
			}
		}
	}

	private void onMultiTouchForHigh3D(MotionEvent event, Point mPoint) {
		int action = event.getAction();
		// On pointer up the samples are discarded; a zoom still snaps through finishMultiTouch,
		// while rotate or elevation simply stop.
		if ((action & MY_ACTION_MASK) == MY_ACTION_POINTER_UP) {
			moveNum = 0;
			ctrPt = null;
			ptfXs.removeAllElements();
			ptfYs.removeAllElements();
			if (mode == ZOOM) {
				finishMultiTouch(event);
			} else {
				isMultiTouching = false;
				mode = NONE;
			}
		} else if ((action & MY_ACTION_MASK) == MY_ACTION_POINTER_DOWN) {
			// Pointer down only arms the gesture; the mode stays NONE until checkTouchMode
			// classifies later moves.
			if (mode == NONE) {
				oldDist = distance(event);
				if (oldDist > 10f) {
					isMultiTouching = true;
					moveNum = 0;
					ctrPt = null;
					ptfXs.removeAllElements();
					ptfYs.removeAllElements();
				}
			}
		} else if ((action & MY_ACTION_MASK) == MotionEvent.ACTION_MOVE && isMultiTouching) {
			// Classification runs on each move until it returns a mode other than NONE, after
			// which that mode handles all further moves.
			if (mode == NONE) {
				mode = checkTouchMode(event, mPoint);
			}	

			switch (mode) {
			case ZOOM:
				moveMultiTouch(event);
				break;
			case ROTATE:
				moveForRotate(event);
				break;
			case ELEVATION:
				moveForElevation(event);
				break;
			}
		}
	}

	private void onMultiTouchForHigh(MotionEvent event, Point ctrPt) {
		int action = event.getAction();
		if ((action & MY_ACTION_MASK) == MY_ACTION_POINTER_UP) {
			finishMultiTouch(event);
		} else if ((action & MY_ACTION_MASK) == MY_ACTION_POINTER_DOWN) {
			startMultiTouch(event, ctrPt);
		} else if ((action & MY_ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			moveMultiTouch(event);
		}
	}

	private void moveMultiTouch(MotionEvent event) {
		if (mode == ZOOM) {
			float newDist = distance(event);
			// Distances of 10 pixels or less are ignored so the ratio cannot collapse toward zero.
			// Example: oldDist 100 and newDist 200 give mScale 2, and onDraw then shows oldScale
			// 1000 as 500.
			if (newDist > 10f) {
				mScale = newDist / oldDist;
			}
		}
	}

	private void finishMultiTouch(MotionEvent event) {
		if (mode == ZOOM && !isContinueZoom) {
			// 屏蔽掉没有定义的比例值
			int curScale = (int) (oldScale / mScale);
			newZoomLevel = getAvailScaleIndex(curScale, (curScale < oldScale));
			int newScale = mScaleValues[newZoomLevel];
			isContinueZoom = true;
			continueZoom(curScale, newScale);
		}
	}

	private void startMultiTouch(MotionEvent event, Point ctrPt) {
		if (mode == NONE) {
			oldDist = distance(event);
			if (oldDist > 10f) {
				// The map is recentred on origPt during the pinch only when these settings allow
				// it; otherwise origPt keeps its value, which is null after a finished zoom.
				if (Configs.SETTINGS_MAPTYPE < 2 && !ResultContainer.bLockMap) {
					if (ctrPt != null) {
						origPt = ctrPt;
					} else {
						// 触屏点
						origPt = MapbarJNI.getInstance(mContext)
								.getCursorPoint();
					}
				}

				// 设置当前比例值
				oldScale = MapbarJNI.getInstance(mContext).getScale();
				mScale = 1.0f; // 重置缩放比例值
				// Stores the finger midpoint in mFixedPointCoords, the pivot for the snap
				// animation.
				getCenterPoint(mFixedPointCoords, event);
				mode = ZOOM;
				isContinueZoom = false;
				isMultiTouching = true;
				animTime = 200;
				// Invalidating makes onDraw run, and onDraw applies the pinch scale each frame.
				mMapView.invalidate();
			}
		}
	}

	/**
	 * Multi Touch
	 * */
	public void onMultiTouch(MotionEvent event, Point ctrPt) {
		checkSDKForMulti(event);
		if (!isSDKForMulti) {
			onMultiTouchForLow(event, ctrPt);
		} else if (Configs.SETTINGS_MAPTYPE == 0
				&& !mMapView.isViewRoute() && !NaviSwitch.b25DMap) {
			onMultiTouchForHigh3D(event, ctrPt);
		} else {
			onMultiTouchForHigh(event, ctrPt);
		}
	}

	public boolean isMultiTouch() {
		return isMultiTouching;
	}

	/**
	 * 方法描述：绘制地图
	 * @param when
	 */
	boolean onDraw(Canvas canvas, MapView mapView, long when) {
		if (isMultiTouching) {
			int newScale;
			// The animation runs between two scale values, not factors, so the X scale of the
			// sampled matrix is the interpolated scale itself, e.g. halfway from 800 to 500 reads
			// 650.
			if (isContinueZoom) {
				stepAnimation(when);
				float[] values = new float[9];
				Matrix matrix = mLastDrawnScale.getMatrix();
				matrix.getValues(values);
				newScale = (int) values[Matrix.MSCALE_X];
				// When the animation has ended, the final scale is committed, all gesture state is
				// reset and false is returned as for an idle helper.
				if (mAnimations.hasEnded()) {
					mAnimations.getAnimations().clear();
					isContinueZoom = false;
					isMultiTouching = false;
					origPt = null;
					mode = NONE;
					MapbarJNI.getInstance(mContext).setScale(newScale);
					mMapView.onMapZoomChanged(newZoomLevel, true);
					return false;
				}
			} else {
				newScale = (int) (oldScale / mScale);
			}

			// Both live and animated values are clamped to 25..500000 before reaching the engine.
			if (newScale < getMinScale()) {
				newScale = getMinScale();
			} else if (newScale > getMaxScale()) {
				newScale = getMaxScale();
			}

			// The map scale is pushed live only outside plain 3D mode.
			if (Configs.SETTINGS_MAPTYPE != 0
					|| mMapView.isViewRoute() || NaviSwitch.b25DMap) {
				MapbarJNI.getInstance(mContext).setScale(newScale);
			}

			if (origPt != null) {
				MapbarJNI.getInstance(mContext).setCenterToCursor(origPt.x,
						origPt.y);
			}
			return true;
		}
		return false;
	}

	boolean shouldDrawMap(long when) {
		// False during a pinch and its snap animation, since the mode stays ZOOM until onDraw
		// resets it.
		return mode != ZOOM;
	}

	/**
	 * 实现屏幕连续缩放渲染效果
	 * 
	 * @param fromFactor
	 * @param toFactor
	 */
	private void continueZoom(float fromFactor, float toFactor) {
		Matrix inverse = new Matrix();
		mLastDrawnScale.getMatrix().invert(inverse);
		inverse.mapPoints(new float[] { mFixedPointCoords.x, mFixedPointCoords.y });
		addScale(fromFactor, toFactor);
		// Sampling once straight away gives mLastDrawnScale the first animation frame before the
		// next onDraw reads it.
		stepAnimation(AnimationUtils.currentAnimationTimeMillis());
	}

	private void stepAnimation(long when) {
		mAnimations.getTransformation(when, mLastDrawnScale);
	}

	private void addScale(float fromFactor, float toFactor) {
		ScaleAnimation scale = new ScaleAnimation(fromFactor, toFactor,
				fromFactor, toFactor, mFixedPointCoords.x, mFixedPointCoords.y);
		scale.setFillAfter(true);
		// animTime is reset to 200 ms by each startMultiTouch.
		scale.setDuration(animTime);
		scale.initialize(0, 0, 0, 0);
		scale.startNow();
		scale.setInterpolator(new LinearInterpolator());
		// Previous animations are cleared, so the set holds this one scale animation and hasEnded
		// refers to it.
		mAnimations.getAnimations().clear();
		mAnimations.addAnimation(scale);
	}
	private void moveForElevation(MotionEvent event) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		PointF tmpPf = Tools.getCenterPoint(x1, y1, x2, y2);
		// Vertical movement of the finger midpoint is scaled so a drag across the full map height
		// adds 90; e.g. height 900 and a 300 pixel drag add 30 to oldEl.
		float tmpF = (tmpPf.y - ctrPt.y) * 90f / mMapView.getMapHeight();
		int tmpEl = oldEl + (int)tmpF;
		// The view is only updated and redrawn when the elevation actually changes.
		if (tmpEl != MapbarJNI.getInstance(mContext).getElevation()) {
			mMapView.setElevation(tmpEl);
			mMapView.reFresh();
		}
	}

	private void moveForRotate(MotionEvent event) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		PointF spfx1 = ptfXs.get(0);
		PointF spfy1 = ptfYs.get(0);
		// Each finger's angle around ctrPt is compared with its first sample to find how far it
		// has turned.
		double angleX1 = Tools.toAngle(ctrPt.x, ctrPt.y, spfx1.x, spfx1.y);
		double angleX2 = Tools.toAngle(ctrPt.x, ctrPt.y, x1, y1);
		double angleY1 = Tools.toAngle(ctrPt.x, ctrPt.y, spfy1.x, spfy1.y);
		double angleY2 = Tools.toAngle(ctrPt.x, ctrPt.y, x2, y2);
		double angle1 = (angleX2 - angleX1);
		double angle2 = (angleY2 - angleY1);

		int seg = 1;
		// The sign comes from finger 0 alone and the size from whichever finger turned more; e.g.
		// angle1 -20 and angle2 -18 give +20, so oldAngle 10 becomes 30.
		if (angle1 > 0) {
			seg = -1;
		}
		double angleSeg = seg * Math.max(Math.abs(angle1), Math.abs(angle2));
		int ang = oldAngle;
		ang = (int) (ang + angleSeg);
		// Only a result of 360 or more is wrapped.
		if (ang >= 360) {
			ang -= 360;
		}
		if (ang !=  MapbarJNI.getInstance(mContext).getRotate()) {
			mMapView.setRotate(ang);
			mMapView.reFresh();
		}
	}

	private int checkTouchMode(MotionEvent event, Point mPoint) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		moveNum++;	
		// The first two move events of a gesture are skipped before any sampling starts.
		if (moveNum > 2) {
			if (ctrPt == null) {
				ctrPt = Tools.getCenterPoint(x1, y1, x2, y2);
			}
			ptfXs.add(new PointF(x1, y1));
			ptfYs.add(new PointF(x2, y2));
			int size = ptfXs.size();
			// At least three samples are needed; the first is compared with the second-to-last.
			if (size < 3) {
				return NONE;
			}
			PointF spfx1 = ptfXs.get(0);
			PointF spfy1 = ptfYs.get(0);
			PointF pfx2 = ptfXs.get(size - 2);
			PointF pfy2 = ptfYs.get(size - 2);
			double angle1 = Tools.toAngle(spfx1.x, spfx1.y, pfx2.x, pfx2.y);
			double angle2 = Tools.toAngle(spfy1.x, spfy1.y, pfy2.x, pfy2.y);
			float ptDis = Math.max(
					Tools.distance(spfx1.x, spfx1.y, pfx2.x, pfx2.y),
					Tools.distance(spfy1.x, spfy1.y, pfy2.x, pfy2.y));
			int origDis = (int) Tools.distance(spfx1.x, spfx1.y, spfy1.x, spfy1.y);
			int curDis = (int) Tools.distance(pfx2.x, pfx2.y, pfy2.x, pfy2.y);
			// How much the finger separation changed between those two samples, in whole pixels.
			int fingerDis = Math.abs(origDis - curDis);
			int multiAct = checkFor3D((int)angle1, (int)angle2);
			// Both fingers moving the same way within the checkFor3D angle ranges means elevation,
			// provided one of them moved.
			if (ptDis != 0 && multiAct == 1) {
				oldEl = MapbarJNI.getInstance(mContext).getElevation();
				return ELEVATION;
			} else if (multiAct == 0){
				// Diverging fingers with a near-constant separation, under 5 pixels, mean rotate;
				// a change over 10 means zoom; 5 to 10 pixels stays NONE and sampling continues.
				if (fingerDis < 5) {
					oldAngle = MapbarJNI.getInstance(mContext).getRotate();
					return ROTATE;
				} else if (fingerDis > 10){
					startMultiTouch(event, mPoint);
					return ZOOM;
				}
			}
		}
		return NONE;
	}

	private int checkFor3D(int angle1, int angle2) {
		// Directions are compared by plain subtraction, so 350 and 10 count as 340 apart and
		// return 0; 90 and 100 differ by 10, and 90 lies in 60..120, so that gives 1.
		if (Math.abs(angle1 - angle2) > 30) {
			return 0;
		}
		if ((angle1 >= 60 && angle1 <= 120) || (angle1 >= 240 && angle1 <= 300)) {
			return 1;
		}
		return 2;
	}

	/**
	 * 方法描述：判断两手指之间的距离
	 * @param event
	 * @return
	 */
	private float distance(MotionEvent event) {
		float x = 0;
		float y = 0;
		// The two-pointer getX and getY are called by reflection; if a call fails, the stack trace
		// is printed and the affected components stay 0.
		if (isSDKForMulti) {
			try {
				x = (Float) getXMethod.invoke(event, 0) - (Float) getXMethod.invoke(event, 1);
				y = (Float) getYMethod.invoke(event, 0) - (Float) getYMethod.invoke(event, 1);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			int size = (int) event.getSize();
			int deltaX = (size >> 12);
			int deltaY = (size & 4095);

			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			float dx = ((float) (metrics.widthPixels * deltaX) / 4095);
			float dy = ((float) (metrics.heightPixels * deltaY) / 4095);
			// The spread from the packed size value is used as the offset between the two fingers.
			x = -dx;
			y = -dy;
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 方法描述：获取两手指的中点
	 * 
	 * @param point
	 * @param event
	 */
	private void getCenterPoint(PointF point, MotionEvent event) {
		float x =0;
		float y =0;
		if (isSDKForMulti) {
			try {
				float x1 = (Float) getXMethod.invoke(event, 0);
				float y1 = (Float) getYMethod.invoke(event, 0);
				float x2 = (Float) getXMethod.invoke(event, 1);
				float y2 = (Float) getYMethod.invoke(event, 1);
				x = (x1 + x2);
				y = (y1 + y2);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			int size = (int) event.getSize();
			int deltaX = (size >> 12);
			int deltaY = (size & 4095);
			
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			float dx = ((float) (metrics.widthPixels * deltaX) / 4095);
			float dy = ((float) (metrics.heightPixels * deltaY) / 4095);
			// Adds half the packed spread to the event point once halved below, so the midpoint
			// lies halfway to the second finger.
			x = (event.getX() * 2 + dx);
			y = (event.getY() * 2 + dy);
		}
		point.set(x / 2, y / 2);
	}

	private void checkSDKForMulti(MotionEvent event) {
		// The probe runs once per helper instance, but its results are written to static fields
		// shared by all instances.
		if (!isChecked) {
			isChecked = true;
			try {
				getXMethod = event.getClass().getMethod("getX", int.class);
				getYMethod = event.getClass().getMethod("getY", int.class);
				// isSDKForMulti stays false if either getX(int) or getY(int) lookup throws.
				if (getXMethod != null && getYMethod != null) {
					isSDKForMulti = true;
				}
			} catch (Exception e) {
			}
			int action_mask = getFieldInt(event, "ACTION_MASK");
			if (action_mask != -1000) {
				MY_ACTION_MASK = action_mask;
			}
			int action_pointer_up = getFieldInt(event, "ACTION_POINTER_UP");
			if (action_pointer_up != -1000) {
				MY_ACTION_POINTER_UP = action_pointer_up;
			}
			int action_pointer_down = getFieldInt(event, "ACTION_POINTER_DOWN");
			if (action_pointer_down != -1000) {
				MY_ACTION_POINTER_DOWN = action_pointer_down;
			}
		}
	}
	private int getFieldInt(MotionEvent event, String fieldName) {
		try {
			Field field = event.getClass().getField(fieldName);
			if (field != null) {
				return field.getInt(event);
			}
		} catch (Exception e) {
		}
		// -1000 signals a missing or unreadable field, so the caller keeps its default.
		return -1000;
	}
}
