/*
 * Animates the map between two zoom levels by running a linear ScaleAnimation and feeding its
 * current scale to the native map engine on each draw. doZoom records the levels and an optional
 * centre point, starts a fresh animation and invalidates the view. The view's draw pass then calls
 * onDraw, which advances the animation, pushes the scale to MapbarJNI under some map settings and
 * re-centres on the stored point. onDraw requests another redraw until the animation ends, then
 * reports the target level to the MapView and clears the zooming state.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;

/**
 * 地图的缩放动画控制类
 */
class ZoomHelper {
    private final MapView mMapView;
    private final AnimationSet mAnimations;
    /**
     * Receives the transformation computed at each animation step; onDraw reads its X scale.
     */
    private final Transformation mLastDrawnScale = new Transformation();
    /**
     * True from doZoom until onDraw sees the animation end; onDraw does nothing while it is false.
     */
    private boolean isZooming;

    // 缩放的起始级别，在doZoom时赋值
    private int mFromZoomLevel;

    // 缩放的目标级别，在doZoom时赋值
    private int mToZoomLevel;
    
    /**
     * Duration in milliseconds, read by addScale when it builds the next animation, so
     * setScaleTime only affects later zooms.
     */
    private long animTime = 500;
    /**
     * Point to keep centred during the zoom; null means no re-centring.
     */
    private Point origPt;
    private Context mContext;

    /**
     * 构造函数
     */
    ZoomHelper(final MapView mapView) {
        mAnimations = new AnimationSet(false);
        isZooming = false;
        mMapView = mapView;
        mContext = mapView.getContext();
    }

    /**
     * 
     * @param fromZoomLevel
     *            缩放的起始级别
     * @param toZoomLevel
     *            缩放的目标级别
     * @param zoomPt
     *            缩放的中心点，NULL时缩放到地图中心
     * @return 总是返回true
     */
    public boolean doZoom(int fromZoomLevel, int toZoomLevel, Point zoomPt) {
        // The point is stored only for map types below 2 with the map unlocked. Otherwise origPt
        // keeps its earlier value, which is null once a previous zoom has finished.
        if (Configs.SETTINGS_MAPTYPE < 2 && !ResultContainer.bLockMap) origPt = zoomPt;
        this.mFromZoomLevel = fromZoomLevel;
        this.mToZoomLevel = toZoomLevel;
        final Matrix inverse = new Matrix();
        if (!mLastDrawnScale.getMatrix().invert(inverse)) {
            Log.e("ZoomHelper", "Singular matrix " + mLastDrawnScale.getMatrix());
        }
        final float[] post = {0.0f, 0.0f};
        inverse.mapPoints(post);
        // 设置各参数，使动画可以执行
        isZooming = true;
        // Replaces any earlier animation, so calling doZoom during a zoom restarts from the new
        // from-level.
        addScale();
        // Steps once right away so mLastDrawnScale holds the starting scale before the first draw.
        stepAnimation(AnimationUtils.currentAnimationTimeMillis());
        mMapView.invalidate();
        return true;
    }

    /***************************************************************************
     * 根据动画预期的结果来改变绘制过程的Matrix
     * @param canvas 画布对象
     * @param mapView 当前MapView对象
     * @param when 当前动画时间
     * @return 返回动画过程中需要刷新的标志
     **************************************************************************/
    boolean onDraw(final Canvas canvas, final MapView mapView, final long when) {
        boolean needsRedraw = false;
        if (isZooming) {
            stepAnimation(when);
            final float[] mMatrixValues = new float[9];
            mLastDrawnScale.getMatrix().getValues(mMatrixValues);
            float scale_x = mMatrixValues[Matrix.MSCALE_X];
            
            // The scale is forwarded only in these modes, and the int cast truncates it, e.g. 2.7
            // becomes 2.
            if(Configs.SETTINGS_MAPTYPE != 0 || mMapView.isViewRoute() || NaviSwitch.b25DMap){
                MapbarJNI.getInstance(mContext).setScale((int) scale_x);
            }

            // 存在缩放中心点时，将其设为地图中心
            if(origPt != null){
                MapbarJNI.getInstance(mContext).setCenterToCursor(origPt.x, origPt.y);
            }

            // Once the duration has elapsed, the final level is reported and one more invalidate
            // draws the map at that level.
            if (mAnimations.hasEnded()) {
                mMapView.onMapZoomChanged(mToZoomLevel, false);
                isZooming = false;
                origPt = null;
                mMapView.invalidate();
            } else {
                needsRedraw = true;
            }
        }
        return needsRedraw;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    /**
     * @return 当前的状态
     */
    public boolean isZooming() {
        return isZooming;
    }

    /** @return 当前正在进行的缩放目标 */
    public int getZoomToLevel() {
    	return mToZoomLevel;
    }
    
    /**
     * 设置比例尺动画执行时间
     */
    public void setScaleTime(long time){
        animTime = time;
    }


    // ===========================================================
    // Methods
    // ===========================================================
    private void addScale() {
        // With the linear interpolator the scale moves evenly, e.g. from 1 to 2 over 500 ms it is
        // 1.5 at 250 ms.
        float fromScale = mMapView.getScale(mFromZoomLevel);
        float toScale = mMapView.getScale(mToZoomLevel);
        // 设置恒定的缩放过程
        final ScaleAnimation scale = new ScaleAnimation(
                fromScale, toScale, fromScale, toScale, 0, 0);
        scale.setFillAfter(true);// true不回到原始状态
        scale.setDuration(animTime);
        // Zero sizes and a pivot of 0,0 make the matrix a pure scale about the origin.
        scale.initialize(0, 0, 0, 0);
        // Sets the start time to the current animation time, so elapsed time counts from doZoom.
        scale.startNow();
        scale.setInterpolator(new LinearInterpolator());
        // Clears the previous scale so the set runs only the new one.
        mAnimations.getAnimations().clear();
        mAnimations.addAnimation(scale);

    }

    private void stepAnimation(final long currentTime) {
        // Writes the animation's state at currentTime into mLastDrawnScale, and marks the set as
        // ended once the duration is past.
        mAnimations.getTransformation(currentTime, mLastDrawnScale);
    }
}
