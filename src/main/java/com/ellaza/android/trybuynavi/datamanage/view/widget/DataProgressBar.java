/*
 * Builds one download bar in code and shows it from the state code, progress, register message and
 * two flags: base-data mode and tool auto-hide. Every setter that affects layout calls refresh,
 * which picks the main button label and whether the bar and the stop, delete and register buttons
 * are visible. Clicks go to the single IDataProgressBar listener. In auto-hide mode a downloaded
 * bar hides its tools 10 seconds after a posted runnable starts, and a tap on the bar brings them
 * back.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 数据详情页一半（免费地图 / 收费导航）的下载条：名称、大小、状态、进度，以及开始、暂停、继续、
 * 停止、更新、删除、注册（购买）按钮。状态（DataItem的标志经DataInfoViewEvent.progressState）：1000 未下载，
 * 1001 已下载，1003 下载中，1004 等待中，1005 已暂停，1006 有更新，1007 无权限
 */
public class DataProgressBar extends LinearLayout implements IDataProgressBar {
	private TextView mCityView, mDataView, mInfoView;
	private ProgressBar mProgressBar;
	private Button mMainButton, mStopButton, mDeleteButton, mRegisterButton;
	private OnActionListener mActionListener;
	private int mState = 1000;
	private int mProgress = 0;
	private String mRegisterMessage = "";
	/**
	 * Set by setRegisterMessage; refresh can still hide the register button while this is true.
	 */
	private boolean mRegisterShown = true;
	private boolean mToolsAutoHide = false;
	/** 自动隐藏时：已下载的工具（删除）显示，10秒无触摸后隐藏，点一下下载条再显示 */
	private boolean mToolsShown = true;
	/**
	 * True while mHideTools is posted, so refresh does not post it again on every call.
	 */
	private boolean mToolsHiding = false;
	private final Runnable mHideTools = new Runnable() {
		@Override
		public void run() {
			mToolsHiding = false;
			// The state may have changed during the delay, so the tools are hidden only if it is
			// still downloaded.
			if (mState == 1001) {
				mToolsShown = false;
			}
			refresh();
		}
	};
	private boolean mBaseData = false;

	public DataProgressBar(Context context) {
		super(context);
		init(context);
	}

	public DataProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mCityView = new TextView(context);
		mDataView = new TextView(context);
		mInfoView = new TextView(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		LinearLayout tools = new LinearLayout(context);
		mMainButton = new Button(context);
		mStopButton = new Button(context);
		mStopButton.setText("停止");
		mDeleteButton = new Button(context);
		mDeleteButton.setText("删除");
		mRegisterButton = new Button(context);
		mRegisterButton.setBackgroundColor(0xFF2B6CB0); // 字为白色（DataInfoView）：深色底
		tools.addView(mMainButton);
		tools.addView(mStopButton);
		tools.addView(mDeleteButton);
		tools.addView(mRegisterButton);
		addView(mCityView);
		addView(mDataView);
		addView(mProgressBar);
		addView(mInfoView);
		addView(tools);
		mMainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener == null) {
					return;
				}
				switch (mState) {
				case 1003:
				case 1004:
					mActionListener.onPause();
					break;
				case 1005:
					mActionListener.onResume();
					break;
				case 1006:
					mActionListener.onUpdate();
					break;
				case 1000:
					mActionListener.onStart();
					break;
				// 1001, 1007 and other codes do nothing here; refresh hides the main button for
				// 1001 and 1007.
				default:
					break;
				}
			}
		});
		mStopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.onStop();
				}
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.onDelete();
				}
			}
		});
		mRegisterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.onClickRegister();
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels a pending hide before showing the tools, and refresh then posts a new
				// one, so the 10-second wait restarts from this tap.
				removeCallbacks(mHideTools);
				mToolsHiding = false;
				mToolsShown = true;
				refresh();
			}
		});
		refresh();
	}

	/** 基础数据：只显示进度，不给操作按钮 */
	public void setBaseDataViewState() {
		// Hides the main, stop and delete buttons; the register button is not governed by this
		// flag.
		mBaseData = true;
		refresh();
	}

	private void refresh() {
		boolean loading = mState == 1003 || mState == 1004 || mState == 1005;
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		mProgressBar.setProgress(mProgress);
		switch (mState) {
		case 1003:
		case 1004:
			mMainButton.setText("暂停");
			break;
		case 1005:
			mMainButton.setText("继续");
			break;
		case 1006:
			mMainButton.setText("更新");
			break;
		default:
			mMainButton.setText("下载");
			break;
		}
		// Tools show unless the bar is in base-data mode or auto-hide has hidden them on a
		// downloaded item.
		boolean tools = !mBaseData && !(mToolsAutoHide && mState == 1001 && !mToolsShown);
		if (mToolsAutoHide && mState == 1001 && mToolsShown && !mToolsHiding) {
			mToolsHiding = true;
			postDelayed(mHideTools, 10 * 1000);
		}
		// 未下载时注册按钮（V数据为"下　载"，否则购买；DataInfoView）显示则由它开始，不另给"下载"；"下　载"只在未下载时显示
		mRegisterButton.setVisibility(mRegisterShown && (mState == 1000 || !"下　载".equals(mRegisterMessage)) ? View.VISIBLE : View.GONE);
		// Example: state 1000 with a visible, non-empty message hides the main button, so the
		// register button is the only start. With an empty message, the main download button shows
		// instead.
		boolean register = mState == 1000 && mRegisterButton.getVisibility() == View.VISIBLE && mRegisterMessage.length() > 0;
		// Downloaded and no-permission states never show the main button.
		mMainButton.setVisibility(tools && !register && mState != 1001 && mState != 1007 ? View.VISIBLE : View.GONE);
		mStopButton.setVisibility(tools && loading ? View.VISIBLE : View.GONE);
		// Delete is offered both when the data is downloaded and when an update is waiting.
		mDeleteButton.setVisibility(tools && (mState == 1001 || mState == 1006) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}

	@Override
	public void setCity(String name, int color) {
		mCityView.setText(name);
		mCityView.setTextColor(color);
	}

	@Override
	public void setData(String data, int color) {
		mDataView.setText(data);
		mDataView.setTextColor(color);
	}

	@Override
	public void setInfo(String info) {
		mInfoView.setText(info);
	}

	@Override
	public void setState(int state) {
		mState = state;
		refresh();
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public void setProgress(int progress) {
		mProgress = progress;
		mProgressBar.setProgress(progress);
	}

	@Override
	public int getProgress() {
		return mProgress;
	}

	@Override
	public void setRegisterMessage(String message, int color, boolean visible) {
		mRegisterMessage = message;
		mRegisterButton.setText(message);
		mRegisterButton.setTextColor(color);
		mRegisterShown = visible;
		refresh();
	}

	@Override
	public String getRegisterMessage() {
		return mRegisterMessage;
	}

	@Override
	public void setBorderState(boolean isBorder) {
		// A one-pixel padding on every side acts as the border.
		setPadding(isBorder ? 1 : 0, isBorder ? 1 : 0, isBorder ? 1 : 0, isBorder ? 1 : 0);
	}

	@Override
	public void setPressedState(boolean isPressed) {
		setPressed(isPressed);
	}

	@Override
	public void setToolsAutoHide(boolean autoHide) {
		mToolsAutoHide = autoHide;
		refresh();
	}
}
