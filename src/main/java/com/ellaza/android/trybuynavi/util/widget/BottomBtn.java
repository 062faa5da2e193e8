/*
 * Builds a map bottom-bar button in code. A vertical content layout holds an icon over a label and
 * fills the frame, and a hidden badge image is pinned to the top right. setInfo switches between
 * two looks: STYLE3 puts the image behind the text as the content's background with larger text,
 * while every other style shows the image as an icon with small text. setBackGroundType gives the
 * whole button a pressed-state fill, and setEnabled dims only the content.
 */
package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 地图底栏上的一个按钮：图标加一行文字，右上角可叠一个小角标（如“加载中”）。
 * STYLE3的图片作为按钮底图、文字压在图上（模拟导航的速度）；其余样式只有图标，文字为空时不显示。
 */
public class BottomBtn extends FrameLayout {

	public enum STYLE {
		STYLE1, STYLE2, STYLE3, STYLE4, STYLE5
	}

	private final LinearLayout content;
	private final ImageView icon;
	private final TextView text;
	private final ImageView addImage;

	public BottomBtn(Context context) {
		this(context, null);
	}

	public BottomBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable so the frame itself takes taps and shows the pressed state from
		// setBackGroundType.
		setClickable(true);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		icon = new ImageView(context);
		content.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setGravity(Gravity.CENTER);
		content.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		// Added after the content so the badge draws on top of it.
		addImage = new ImageView(context);
		addImage.setVisibility(GONE);
		addView(addImage, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	/** 只有图标。 */
	public void setInfo(int iconRes) {
		// The empty label hides the text row, leaving only the icon.
		setInfo(iconRes, "", STYLE.STYLE1);
	}

	/** 图标和文字。 */
	public void setInfo(int iconRes, String label) {
		setInfo(iconRes, label, STYLE.STYLE1);
	}

	public void setInfo(int iconRes, String label, STYLE style) {
		text.setText(label);
		// The same button may switch styles, so each branch undoes what the other sets: icon image
		// and visibility, content background, and text size.
		if (style == STYLE.STYLE3) {
			icon.setImageDrawable(null);
			icon.setVisibility(GONE);
			// The image becomes the content's background, with the label laid over it.
			content.setBackgroundResource(iconRes);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else {
			// Clears a background left by an earlier STYLE3 call.
			content.setBackgroundDrawable(null);
			icon.setVisibility(VISIBLE);
			icon.setImageResource(iconRes);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		// In either style, a null or empty label collapses the text row; for example, setInfo(res)
		// shows only the icon.
		text.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
	}

	public String getText() {
		return text.getText().toString();
	}

	/**
	 * 按钮背景：1横屏（按钮竖排），2竖屏（按钮横排）；按下时变亮。
	 */
	public void setBackGroundType(int type) {
		StateListDrawable bg = new StateListDrawable();
		// The pressed entry must come before the empty state set, because StateListDrawable uses
		// the first matching entry and the empty set matches every state.
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0x6633B5E5));
		// Type 1 gets one default fill and every other value gets another.
		bg.addState(new int[] {}, new ColorDrawable(type == 1 ? 0x22000000 : 0x11000000));
		setBackgroundDrawable(bg);
	}

	/** 去掉按钮背景。 */
	public void clearBackGround() {
		setBackgroundDrawable(null);
	}

	public void setBtnAddImage(int res) {
		addImage.setImageResource(res);
	}

	public void setBtnAddVisibility(int visibility) {
		// Takes View visibility constants; the badge starts as GONE.
		addImage.setVisibility(visibility);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the content fades, to 40% opacity when disabled, while the badge and the button
		// background stay as they are.
		content.setAlpha(enabled ? 1f : 0.4f);
	}
}
