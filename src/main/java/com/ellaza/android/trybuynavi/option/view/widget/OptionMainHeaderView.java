/*
 * Shows a header row of five text tabs and reports which one was tapped to an OnActionListener. A
 * caller must run initView before using the set*View methods, because the constructors only keep
 * the context and leave the tab fields null. Every tap goes through one shared click listener,
 * which maps the view id to a single listener method. The caller then marks the current tab with
 * the matching set*View call, which disables that tab and enables the other four.
 */
package com.ellaza.android.trybuynavi.option.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

public class OptionMainHeaderView extends LinearLayout {
	private TextView mSettingTxt;
	private TextView mDataTxt;
	private TextView mSoftTxt;
	private TextView mWebTxt;
	private TextView mQhTxt;
	Context mContext = null;
	private View headerView;
	private OnActionListener mOnActionListener;

	public OptionMainHeaderView(Context context) {
		super(context);
		mContext = context;
	}

	public OptionMainHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Inflates the layout with this view as root, so the tabs become children here and headerView
	 * refers to this view itself. Calling it a second time would add a second copy of the tabs.
	 */
	public void initView() {
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.option_main_header, this);
		mSettingTxt = (TextView) headerView
				.findViewById(R.id.option_setting_btn);
		mQhTxt = (TextView) headerView
				.findViewById(R.id.option_qihu_function);
		mDataTxt = (TextView) headerView.findViewById(R.id.option_data_btn);
		mSoftTxt = (TextView) headerView.findViewById(R.id.option_soft_btn);
		mWebTxt = (TextView) headerView.findViewById(R.id.option_webview_btn);

		mSettingTxt.setOnClickListener(clickListener);
		mDataTxt.setOnClickListener(clickListener);
		mSoftTxt.setOnClickListener(clickListener);
		mWebTxt.setOnClickListener(clickListener);
		mQhTxt.setOnClickListener(clickListener);

	}

	/**
	 * All five tabs share this listener, and taps are dropped while no OnActionListener is set.
	 * The ids do not follow field order: the web tab maps to clickFourthView and the
	 * option_qihu_function tab maps to clickFivethView.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null && mOnActionListener != null) {
				switch (v.getId()) {
				case R.id.option_setting_btn:
					mOnActionListener.clickFirstView();
					break;
				case R.id.option_data_btn:
					mOnActionListener.clickSecondView();
					break;
				case R.id.option_soft_btn:
					mOnActionListener.clickThirdView();
					break;
				case R.id.option_qihu_function:
					mOnActionListener.clickFivethView();
					break;
				case R.id.option_webview_btn:
					mOnActionListener.clickFourthView();
					break;
				default:
					break;
				}

				// Redraws the header's state-dependent drawables after the listener has run.
				headerView.refreshDrawableState();
			}
		}
	};

	public void setOnActionListener(OnActionListener actionListener) {
		this.mOnActionListener = actionListener;
	}

	public OnActionListener getOnActionListener() {
		return mOnActionListener;
	}

	public interface OnActionListener {
		/**
		 * 默认模式
		 */
		public void clickFirstView();

		/**
		 * 我的数据
		 */
		public void clickSecondView();

		/**
		 * 软件服务
		 */
		public void clickThirdView();

		/**
		 * 应用推荐
		 */
		public void clickFourthView();
		/**
		 * 奇虎功能
		 */
		public void clickFivethView();
	}

	/**
	 * A disabled tab delivers no clicks, so the selected tab cannot fire again until another
	 * set*View call enables it.
	 */
	public void setFirstView() {
		mSettingTxt.setEnabled(false);
		mDataTxt.setEnabled(true);
		mSoftTxt.setEnabled(true);
		mWebTxt.setEnabled(true);
		mQhTxt.setEnabled(true);
	}

	public void setSecondView() {
		mSettingTxt.setEnabled(true);
		mDataTxt.setEnabled(false);
		mSoftTxt.setEnabled(true);
		mWebTxt.setEnabled(true);
		mQhTxt.setEnabled(true);
	}

	public void setThirdView() {
		mSettingTxt.setEnabled(true);
		mDataTxt.setEnabled(true);
		mSoftTxt.setEnabled(false);
		mWebTxt.setEnabled(true);
		mQhTxt.setEnabled(true);
	}

	public void setFourthView() {
		mSettingTxt.setEnabled(true);
		mDataTxt.setEnabled(true);
		mSoftTxt.setEnabled(true);
		mWebTxt.setEnabled(false);
		mQhTxt.setEnabled(true);
	}

	public void setFiveView() {
		mSettingTxt.setEnabled(true);
		mDataTxt.setEnabled(true);
		mSoftTxt.setEnabled(true);
		mWebTxt.setEnabled(true);
		mQhTxt.setEnabled(false);
	}

}
