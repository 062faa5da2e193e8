package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows one bitmap fitted to the view (base matrix) with the user's zoom and pan on
 * top (supplementary matrix); it keeps the image centred where it is smaller than the view.
 */
public abstract class ImageViewTouchBase extends ImageView {

	static final float SCALE_RATE = 1.25F;
	static final float MAX_SCALE = 4F;

	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	protected Bitmap mBitmapDisplayed;
	protected boolean mIsZooming;
	protected int mLastXTouchPos = -1;
	protected int mLastYTouchPos = -1;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/** Shows the bitmap; with recycle, the one shown before is freed. */
	public void setImageBitmap(Bitmap bitmap, boolean recycle) {
		Bitmap old = mBitmapDisplayed;
		super.setImageBitmap(bitmap);
		mBitmapDisplayed = bitmap;
		if (recycle && old != null && old != bitmap) {
			old.recycle();
		}
	}

	/** Shows the bitmap fitted to the view at base scale, zoom and pan cleared. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean recycle) {
		setImageBitmap(bitmap, recycle);
		if (bitmap != null) {
			setBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBitmapDisplayed != null) {
			setBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		matrix.reset();
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float scale = Math.min(Math.min(viewWidth / w, 1F), Math.min(viewHeight / h, 1F));
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	/** The base matrix combined with the user's zoom and pan. */
	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** The user's zoom factor over the fitted image. */
	protected float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Moves the image back so that, on each asked axis, it is centred when smaller than the view and leaves no gap when larger. */
	protected void center(boolean horizontal, boolean vertical, boolean animate) {
		if (mBitmapDisplayed == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	protected void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
	}

	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private void zoomTo(float scale) {
		float rate = scale / getScale();
		mSuppMatrix.postScale(rate, rate, getWidth() / 2F, getHeight() / 2F);
		setImageMatrix(getImageViewMatrix());
		center(true, true, false);
	}

	protected void zoomIn() {
		if (mBitmapDisplayed != null) {
			zoomTo(Math.min(getScale() * SCALE_RATE, MAX_SCALE));
		}
	}

	protected void zoomOut() {
		if (mBitmapDisplayed != null) {
			zoomTo(Math.max(getScale() / SCALE_RATE, 1F));
		}
	}

	/** Frees the shown bitmap. */
	public void recycle() {
		if (mBitmapDisplayed != null) {
			super.setImageBitmap(null);
			mBitmapDisplayed.recycle();
			mBitmapDisplayed = null;
		}
	}
}
