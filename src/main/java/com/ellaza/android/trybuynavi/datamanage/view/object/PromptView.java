/*
 * Builds a white vertical prompt page in code, with title, message, buy and close buttons in that
 * order. changeView fills the texts from PromptViewBody and records the type, and the buttons are
 * exposed for an outside event class to wire.
 */
package com.ellaza.android.trybuynavi.datamanage.view.object;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 启动时授权检查的提示页：标题、正文，“购买数据”和“关闭”两个按钮
 */
public class PromptView extends LinearLayout {
	private final TextView mTitleView;
	private final TextView mMessageView;
	private final Button mBuyButton;
	private final Button mCloseButton;
	/**
	 * Stays _0, the empty prompt, until changeView is called.
	 */
	private PromptViewBody.TYPE mType = PromptViewBody.TYPE._0;

	public PromptView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.BLACK);
		mMessageView = new TextView(context);
		mMessageView.setTextColor(Color.DKGRAY);
		mBuyButton = new Button(context);
		mBuyButton.setText("购买数据");
		mCloseButton = new Button(context);
		mCloseButton.setText("关闭");
		addView(mTitleView);
		addView(mMessageView);
		addView(mBuyButton);
		addView(mCloseButton);
	}

	/** 按授权检查的结果换提示内容 */
	public void changeView(PromptViewBody.TYPE type) {
		// The type is stored before the texts, so getType reports the prompt last asked for.
		mType = type;
		mTitleView.setText(PromptViewBody.getTitle(type));
		mMessageView.setText(PromptViewBody.getMessage(type));
	}

	public PromptViewBody.TYPE getType() {
		return mType;
	}

	public Button getBuyButton() {
		return mBuyButton;
	}

	public Button getCloseButton() {
		return mCloseButton;
	}
}
