/*
 * A map marker view that draws its drawable centered in the view and, depending on imageType,
 * rotates it (car or cursor), shrinks it, or draws a red sector behind it (camera area). Rotation
 * comes from shared state in ResultContainer, Configs and GpsInfo. setType and setMapActivity must
 * be called before drawing; type 2 uses the activity with no null check.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellaza.android.GpsInfo;

public class MNaviImageView extends ImageView {

	/**
	 * Opaque red fill for the camera sector drawn by type 2.
	 */
	private static final Paint CAMERA_DISTANCE_FILL_PAINT = new Paint();

	/**
	 * Set in onSizeChanged; onDraw moves the canvas origin to this center.
	 */
	private int mHalfWidth;
	private int mHalfHeight;

	/**
	 * 0为自车标；1为光标；2为摄像头提示区域；3为导航中gps自车标
	 */
	private int imageType = 0;
	
	private MMapActivity mMapActivity;
	
	static {
		CAMERA_DISTANCE_FILL_PAINT.setARGB(0xFF, 0xFF, 0, 0);
		CAMERA_DISTANCE_FILL_PAINT.setStyle(Paint.Style.FILL);
	}

	public MNaviImageView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	public MNaviImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
	}

	public MNaviImageView(Context context) {
		this(context, null);
	}

	/**
	 * Centers the bounds on the origin; for example, a width of 31 gives a half of 15 and bounds
	 * from -15 to 16.
	 */
	protected Drawable boundCenterMiddle(Drawable drawable) {
		final int dWidth = drawable.getIntrinsicWidth();
		final int dHalfWidth = dWidth / 2;
		final int dHeight = drawable.getIntrinsicHeight();
		final int dHalfHeight = dHeight / 2;

		drawable.setBounds(-dHalfWidth, -dHalfHeight, dWidth - dHalfWidth,
				dHeight - dHalfHeight);
		return drawable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mHalfWidth, mHalfHeight);
		
		Drawable d = getDrawable();
		boundCenterMiddle(d);
		
		if (imageType == 0) {// 自车位置信息
			if ((Configs.SETTINGS_MAPTYPE == 2 || (!ResultContainer.bLockMap && mMapActivity
					.isLockMapUpChanged())) && Configs.SETTINGS_MAPTYPE != 0) {
				// Turns the heading into a canvas angle and wraps it into 0 to 359; for example, a
				// carRotate of 120 gives -30, which becomes 330.
				int rotate = 90 - ResultContainer.carRotate;
				if (rotate < 0) {
					rotate += 360;
				}
				
				canvas.rotate(rotate);
			}
			// The 0.6 scale must match the shrink that onSizeChanged applies under the same
			// condition.
			if (GpsInfo.bCellConnected&& mMapActivity!=null&&!mMapActivity.isSuspended()) {
				canvas.scale(0.6f, 0.6f);
			}
		} else if (imageType == 1) {// 光标
			if (!ResultContainer.bLockMap) {
				
				canvas.rotate(ResultContainer.cursorAngle + 90);
			}
		} else if (imageType == 2) {// camera
			RectF rectF = new RectF(-mHalfWidth + 2, -mHalfHeight + 2,
					mHalfWidth - 2, mHalfHeight - 2);
			// Draws a sector starting at the top (-90) and sweeping clockwise by sweepAngle, inset
			// by 2 px.
			canvas.drawArc(rectF, -90, mMapActivity.sweepAngle, true,
					CAMERA_DISTANCE_FILL_PAINT);
		} else if (imageType == 3) {// 导航下gps自车定位
			if(Configs.SETTINGS_MAPTYPE < 2){
				int rotate = 90 - GpsInfo.mBearing;
				if ( rotate < 0) {
					rotate += 360;
				}
				// Subtracts the map's own rotation; for example, a bearing of 0 gives 90, and a
				// mapRotate of 30 then leaves 60.
				rotate = rotate - ResultContainer.mapRotate;
				if ( rotate >= 360) {
					rotate -= 360;
				}
				
				canvas.rotate(rotate);
			}else{
				int rotate = 90 - GpsInfo.mBearing ;
				if ( rotate >= 360) {
					rotate -= 360;
				}
				
				
				canvas.rotate(rotate);
			}
		}
		
		d.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final Drawable d = getDrawable();
		int dWidth = d.getIntrinsicWidth();
		int dHeight = d.getIntrinsicHeight();
		
		// Under the same condition as the scale in onDraw, the drawable counts as 60% size; for
		// example, 50 px becomes 30.
		if (imageType == 0 && GpsInfo.bCellConnected && mMapActivity!=null && !mMapActivity.isSuspended()) {
			dWidth = (int) (dWidth * 0.6f);
			dHeight = (int) (dHeight * 0.6f);
		}
	

		// Grows the view to at least the drawable size so the centered, possibly rotated, image is
		// not clipped.
		if (w < dWidth) {
			w = dWidth;
		}
		if (h < dHeight) {
			h = dHeight;
		}

		mHalfWidth = w / 2;
		mHalfHeight = h / 2;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setType(int i) {
		imageType = i;
	}

	public void setMapActivity(MMapActivity activity){
		this.mMapActivity = activity;
	}
}
