/*
 * Builds a title bar in code inside a RelativeLayout. A back button sits at the left, a
 * single-line title is centred in the whole bar, and at the right a vertical column holds a button
 * over a small text line that starts hidden. Both buttons send their clicks to this view, whose
 * onClick compares the source with each button and forwards to OnActionListener. With no listener
 * set, clicks do nothing. Setters change the title, the right-hand text and its visibility after
 * construction.
 */
package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面标题栏：左侧“返回”按钮、居中标题、右侧按钮，右侧按钮下方还有一行说明文字（默认隐藏）。
 * 左右按钮的点击交给{@link OnActionListener}。
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

	public interface OnActionListener {
		public void onClickLeft();

		public void onClickRight();
	}

	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	private TextView rightBottomText;
	private OnActionListener onActionListener;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(0xFF2B5C9E);
		// Converts 6 dp to pixels for the screen density, then uses it as padding on all four
		// sides.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
				.getDisplayMetrics());
		setPadding(pad, pad, pad, pad);

		leftButton = new Button(context);
		leftButton.setText("返回");
		leftButton.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The left button and the right column are vertically centred at opposite edges.
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(leftButton, lp);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setSingleLine(true);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred on the whole bar, not on the gap between the two buttons.
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);

		LinearLayout right = new LinearLayout(context);
		right.setOrientation(LinearLayout.VERTICAL);
		// Centres the button and the text below it horizontally within the column.
		right.setGravity(Gravity.CENTER_HORIZONTAL);
		rightButton = new Button(context);
		rightButton.setText("更多");
		rightButton.setOnClickListener(this);
		right.addView(rightButton);
		rightBottomText = new TextView(context);
		rightBottomText.setTextColor(Color.WHITE);
		rightBottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Hidden by default. While it is GONE it takes no space, so the column holds only the
		// button.
		rightBottomText.setVisibility(GONE);
		right.addView(rightBottomText);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(right, lp);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setOnActionListener(OnActionListener listener) {
		onActionListener = listener;
	}

	public void setRightBottomTextVisible(int visibility) {
		rightBottomText.setVisibility(visibility);
	}

	public void setRightBottomText(String text) {
		rightBottomText.setText(text);
	}

	public String getRightBottomText() {
		// Returns the displayed text as a String, empty when nothing was set.
		return rightBottomText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if (onActionListener == null) {
			return;
		}
		// Identity comparison against the two buttons; clicks from any other view are ignored.
		if (v == leftButton) {
			onActionListener.onClickLeft();
		} else if (v == rightButton) {
			onActionListener.onClickRight();
		}
	}
}
