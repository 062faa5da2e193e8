/*
 * Draws a ring badge around the HUD compass image: three stroked circles in the HUD colour, with
 * their bounds taken from the minimum size of the hud_compass drawable. init builds the paints and
 * the three rectangles once. onMeasure asks for the same drawable plus 10 pixels. onDraw strokes
 * the three rectangles inside that area.
 */
package com.ellaza.android.trybuynavi.map.view.hud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.android.trybuynavi.R;

public class CircleProgress extends LinearLayout {

    private float strokeWidth = 1;

    private Paint mPaint;
    private Paint progressPaint;

    private RectF mOval;

    private RectF mOval2;

    private RectF mOval3;

    private Drawable mBackgroundPicture;

    private ImageView imageView;

    public CircleProgress(Context context) {
        super(context);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Each rectangle is offset from the drawable's minimum size. With a 100x100 drawable the view
     * asks for 110x110. mOval spans 8..102, mOval2 spans 1..109 and mOval3 spans 4..105. mOval3 is
     * stroked 8 wide, so its ring covers roughly 0..8 on the left and 101..109 on the right.
     */
    private void init(Context context) {
        // a layout with no background of its own is skipped by its parent unless told; the rings are drawn in onDraw
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // 内环宽度
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(context.getResources().getColor(R.color.hud_color));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(context.getResources().getColor(R.color.hud_color));
        // 进度条宽度
        progressPaint.setStrokeWidth(8);
        Drawable mBackgroundPicture = getContext().getResources().getDrawable(R.drawable.hud_compass);
        mOval = new RectF(8, 8, mBackgroundPicture.getMinimumWidth() + 2, mBackgroundPicture
                .getMinimumHeight() + 2);

        mOval2 = new RectF(1, 1, mBackgroundPicture.getMinimumWidth() + 9, mBackgroundPicture
                .getMinimumHeight() + 9);
        // 进度环
        mOval3 = new RectF(4, 4, mBackgroundPicture.getMinimumWidth() + 5, mBackgroundPicture
                .getMinimumHeight() + 5);
        imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.WHITE);
    }

    /**
     * The two thin rings are drawn before the thick progress ring, so the thick one paints over
     * them where they overlap.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mOval, 0, 360, true, mPaint);
        canvas.drawArc(mOval2, 0, 360, true, mPaint);


        canvas.drawArc(mOval3, 0, 360, false, progressPaint);
    }

    /**
     * The wanted size is the drawable's minimum size plus 10, which leaves room for the outer
     * rings. resolveSize then fits that wish to the parent's spec. An exact spec wins, and an
     * at-most spec caps it. If the drawable is null, the spec sizes themselves are passed on.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        mBackgroundPicture = getContext().getResources().getDrawable(R.drawable.hud_compass);
        if (mBackgroundPicture != null) {
            width = mBackgroundPicture.getMinimumWidth() + 10;
            height = mBackgroundPicture.getMinimumHeight() + 10;
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
