/*
 * Draws a circular progress indicator that lives in the view's background. The background is a
 * custom bitmap drawable: it paints its bitmap, strokes an arc from the top in proportion to the
 * progress, then draws either the speed-limit text or a centre image, each inside inset bounds.
 * The XML constructor reads colours, sizes and insets from styled attributes, installs that
 * drawable and builds the two paints. setSpeedLimit and setBackgroundResource each clear the
 * other's state, setProgress clamps to 0..1, and all three request a redraw.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.view.ElectronicEyeProgressBarActivator;
import com.ellaza.android.trybuynavi.util.Utility;

/**
 * 电子眼进度条（圆弧状）
 */
public class ElectronicEyeProgressBar extends View{
	/**
	 * 圆圈间的距离
	 */
	private float roundStart;
	/**
	 * roundStart insets the arc rectangle's left and top edges and roundEnd its right and bottom
	 * edges.
	 */
	private float roundEnd;
	
	/**
	 * The same start/end inset scheme, applied to the centre image rectangle.
	 */
	private float midpicstart;
	private float midpicend;
	/**
	 * 画笔TEXT_PAINT(文字画笔)，ROUND_PAINT(圆弧及中间图片的画笔)
	 */
	private Paint TEXT_PAINT = null;
	/**
	 * Also passed to drawBitmap for the centre image.
	 */
	private Paint ROUND_PAINT = null;
	
	/**
	 * 圆弧矩形
	 */
	private RectF roundRect = new RectF();
	/**
	 * 限速文字
	 */
	private String speedLimit = "";
	/**
	 * 初始进度
	 */
	private float progress = 0;
	/**
	 * 中间图片id
	 */
	private int bgResId = R.drawable.ui8_wg_bg_electronic_eye_circle;
	/**
	 * Reused on every draw rather than allocated per frame.
	 */
	private RectF picRect = new RectF();
	/**
	 * view 的颜色、进度圆弧的颜色、字的颜色、字体的大小、进度圆弧的宽度
	 */
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	/**
	 * Read from XML and handed to ElectronicEyeProgressBarActivator.activate in init.
	 */
	private int type=0;
	
	
	public ElectronicEyeProgressBar(Context context) {
		super(context);
	}
	
	/**
	 * 用于加载初始xml中的颜色，字体大小，圆宽等
	 * @param context
	 * @param attrs
	 */
	public ElectronicEyeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by their index in the ElectronicEyeProgressBar styleable array, so
		// the indices below must match that array's order.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ElectronicEyeProgressBar);
			//获取自定义属性和默认值 
			roundColor = mTypedArray.getColor(0, Color.GRAY);
			roundProgressColor = mTypedArray.getColor(1, context.getResources().getColor(R.color.ui8_wg_eye_circle));
			textColor = mTypedArray.getColor(5, Color.BLACK);
			// The defaults of 18 and 4 are passed through Utility.dipTopx before being used as the
			// text size and stroke width.
			textSize = mTypedArray.getDimension(6, Utility.dipTopx(getContext(), 18));
			roundWidth = mTypedArray.getDimension(2, Utility.dipTopx(getContext(), 4));
			roundStart = mTypedArray.getDimension(3, 0);
			roundEnd = mTypedArray.getDimension(4, 0);
			midpicstart = mTypedArray.getDimension(7, 0);
			midpicend = mTypedArray.getDimension(8, 0);
			type=mTypedArray.getInt(9, 0);
			//注意使用后将attrs释放 
			mTypedArray.recycle();
			// The drawable's own bitmap comes from the initial bgResId. Later changes to bgResId
			// only pick the centre image, not this bitmap.
			customdrawable = new CustomDrawable(BitmapFactory.decodeResource(getResources(), bgResId));
			// Calls super directly because setBackgroundResource is overridden below with
			// different meaning.
			super.setBackgroundDrawable(customdrawable);
			
		
		
		// Must run after the attributes are read, because the paints take textColor, textSize,
		// roundWidth and roundProgressColor.
		init();
	}

	public ElectronicEyeProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private CustomDrawable customdrawable;

	/**
	 * 初始化两个画笔大小
	 */
	private void init() {
		ElectronicEyeProgressBarActivator.activate(this, type);
		// The null checks make a repeated init keep the existing paints.
		if (TEXT_PAINT == null) {
			TEXT_PAINT = new Paint();
			TEXT_PAINT.setAntiAlias(true); // 消除锯齿
			TEXT_PAINT.setStyle(Style.FILL); // 字体实心
			
			TEXT_PAINT.setColor(textColor);
			TEXT_PAINT.setTextSize(textSize);
			TEXT_PAINT.setTextAlign(Align.CENTER); // 文字居中
			TEXT_PAINT.setTypeface(Typeface.DEFAULT_BOLD); // 加粗
		}

		if (ROUND_PAINT == null) {
			ROUND_PAINT = new Paint();
			ROUND_PAINT.setAntiAlias(true); // 消除锯齿
			ROUND_PAINT.setStyle(Style.STROKE); // 圆边是空心
			ROUND_PAINT.setStrokeWidth(roundWidth); // 设置圆宽
			ROUND_PAINT.setColor(roundProgressColor);  // 设置进度颜色
		}
		
	}
	
	/**
	 * 设置限速
	 * @param speed
	 */
	public void setSpeedLimit(String speed){
		// A null or unchanged value is ignored. Clearing bgResId makes draw show only the text.
		if (speed!=null&&!speedLimit.equals(speed)) {
			speedLimit = speed;
			bgResId = 0;
			postInvalidate();
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		// Does not call super, so the view keeps the CustomDrawable as its background. The id only
		// chooses the centre image and clears any speed text.
		if (bgResId != resid) {
			speedLimit = "";
			bgResId = resid;
			postInvalidate();
		}
		
	}
	/**
	 * 设置进度，此为进度，总进度为1
	 * @param progress
	 */
	public synchronized void setProgress(float progress) {
		// For example, 1.3 becomes 1, -0.2 becomes 0, and 0.25 later sweeps 90 degrees.
		if (progress>1) {
			progress = 1;
		}else if (progress<0) {
			progress = 0;
		}
		this.progress = progress;
		postInvalidate();
	}
	/**
	 * 重写背景图片，增加进度圆环
	 */
	private class CustomDrawable extends BitmapDrawable{

		public CustomDrawable(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void draw(Canvas canvas) {
			// Save and restore around the bitmap draw so that any canvas state it changes does not
			// affect the arc and text.
			int saves = canvas.save();
			super.draw(canvas);
			canvas.restoreToCount(saves);
			Rect rect = getBounds();
			// Bounds (0,0,100,100) with roundStart 5 and roundEnd 5 give an arc rectangle of
			// (5,5,95,95).
			roundRect.set(rect.left+roundStart, rect.top+roundStart, rect.right-roundEnd, rect.bottom-roundEnd);
			// An angle of 270 is the top of the circle in Android's canvas angles, and positive
			// sweeps go clockwise, so a progress of 0.5 draws the right half.
			canvas.drawArc(roundRect, 270, progress*360, false, ROUND_PAINT);
			if (!StringUtil.isNull(speedLimit)) {
				// Text takes priority over the image. Adding textSize/2 to the centre lowers the
				// baseline so the glyphs sit roughly centred vertically.
				canvas.drawText(speedLimit, rect.centerX(), rect.centerY()+textSize/2, TEXT_PAINT);
			}else if (bgResId != 0) {
				Rect rect1 = getBounds();
				
				picRect.set(rect1.left+midpicstart, rect1.top+midpicstart, rect1.right-midpicend, rect1.bottom-midpicend);
				// The bitmap is decoded from resources on every draw.
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), bgResId), null, picRect, ROUND_PAINT);
			}
		}
	}
}
