/*
 * Draws a traffic-state bar for a route: a rounded outline, then one filled rectangle per section
 * colored by its state. Sections stack from the bottom up when vertical and from left to right
 * when horizontal. update only stores the sections and orientation, and onDraw reads them on the
 * next draw. Section bounds come from fractional ends scaled to the view size, or from absolute
 * pixel values when ends is empty.
 */
package com.ellaza.android.trybuynavi.map.view.tmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.navi.TmcSections;

public class CustomTmcView extends View {
	private boolean isHorizontal = false;
	/**
	 * Sections to draw; while null, onDraw paints nothing.
	 */
	private TmcSections mTmcsection;
	public CustomTmcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTmcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTmcView(Context context) {
		super(context);
	}

	public void update(TmcSections tmcsection) {
		update(tmcsection, false);
	}
	
	/**
	 * Nothing here triggers a redraw, so the new sections show on the next onDraw.
	 */
	public void update(TmcSections tmcsection, boolean horizontal) {
		mTmcsection = tmcsection;
		isHorizontal = horizontal;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		 if(mTmcsection==null) return;
		
		 // The vertical bar spans the middle 44% of the width: for a 100px-wide view, left is 28,
		 // right is 72 and the corner radius is 25.
		 int leftMargin = getWidth() * 28 / 100;
		 int rightMargin = getWidth() - leftMargin;
		 int bottomMargin = getHeight();
		 int cornerRadius = getWidth() / 4;
		 int widthMargin = getWidth();
		 
		 if (isHorizontal) {
			 // The horizontal bar uses the full width, with a radius of half the height so both
			 // ends are fully round.
			 leftMargin = 0;
			 cornerRadius = getHeight() / 2;
		 }
		 
		Paint pt = new Paint();
		pt.setStyle(Paint.Style.STROKE);
		pt.setStrokeWidth(2);
		pt.setColor(Color.parseColor("#636363"));
		pt.setAntiAlias(true);
		
		if (isHorizontal) {
			canvas.drawRoundRect(new RectF(leftMargin + 2, 1, widthMargin - 2, bottomMargin - 1), cornerRadius, cornerRadius, pt);
		} else {
			canvas.drawRoundRect(new RectF(leftMargin, 2, rightMargin, bottomMargin - 2), cornerRadius, cornerRadius, pt);
		}
		// The fill clip path sits one pixel inside the outline so the section fills do not cover
		// the stroke.
		Path p = new Path();
		
		if (isHorizontal) {
			p.addRoundRect(new RectF(leftMargin + 3, 2, widthMargin - 3, bottomMargin - 2), cornerRadius - 1, cornerRadius - 1, Path.Direction.CW);
		} else {
			p.addRoundRect(new RectF(leftMargin + 1, 3, rightMargin - 1, bottomMargin - 3), cornerRadius - 1, cornerRadius - 1, Path.Direction.CW);
		}
		boolean succ = false;
		try {
			canvas.clipPath(p, Region.Op.INTERSECT);
			succ = true;
		} catch (Exception e) {
			// If clipping throws, the fills are left unclipped and a square outline is drawn over
			// them at the end.
			succ = false;
		}
		Paint pt2 = new Paint();
		pt2.setStyle(Paint.Style.FILL);
		pt.setAntiAlias(true);
		float lastTop = 0;
		// Each index below length needs entries in states and in ends or pixels; lastTop carries
		// the previous section's end so the sections tile without gaps.
		for (int i = 0; i < mTmcsection.length; ++i) {
			// States 1, 2 and 3 each get their own fill color; any other value gets a default
			// color.
			switch (mTmcsection.states[i]) {
			case 1:
				pt2.setColor(Color.parseColor("#FF05C300"));
				break;
			case 2:
				pt2.setColor(Color.parseColor("#FFFFD615"));
				break;
			case 3:
				pt2.setColor(Color.parseColor("#FFC83118"));
				break;
			default:
				pt2.setColor(Color.parseColor("#FF00AAFF"));
				break;
			}
			
			if (isHorizontal) {
				if (mTmcsection.ends.length != 0) {
					// Converts the previous fraction to pixels: width 320 and ends {0.25, 0.6}
					// give rects from 0 to 80, then from 80 to 192.
					lastTop *= widthMargin;
				}
				
				RectF r = new RectF(lastTop, 0,
						(mTmcsection.ends.length != 0) ? widthMargin
								* mTmcsection.ends[i] : mTmcsection.pixels[i],
								bottomMargin);
				canvas.drawRect(r, pt2);
			} else {
				// Vertical sections grow upward from the bottom: height 500 and a first end of
				// 0.25 give a rect from y 375 to 500.
				RectF r = new RectF(leftMargin,
						(mTmcsection.ends.length != 0) ? bottomMargin
								- bottomMargin * mTmcsection.ends[i]
										: bottomMargin - mTmcsection.pixels[i],
										rightMargin, (mTmcsection.ends.length != 0) ? bottomMargin
												- bottomMargin * lastTop
												: bottomMargin - lastTop);
				canvas.drawRect(r, pt2);
				
			}
			lastTop = (mTmcsection.ends.length != 0) ? mTmcsection.ends[i] : mTmcsection.pixels[i];
		}
		if (!succ) {
			pt.setStrokeWidth(1);
			if (isHorizontal) {
				canvas.drawRect(new RectF(leftMargin + 1, 0,
						widthMargin - 1, bottomMargin), pt);
			} else {
				canvas.drawRect(new RectF(leftMargin, 1,
						rightMargin, bottomMargin - 1), pt);
			}
		}
	}
}
