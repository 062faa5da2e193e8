/*
 * Builds the speed-camera data panel in a scroll view and drives it from three inputs: the state
 * code, whether the data is verified, and whether a non-blank order number is pending. Each setter
 * stores its input and calls refresh, which sets the main button label and which parts show. The
 * main button's click handler reads the same three values, so labels and actions stay in step.
 * Clicks go to the single IDataEleeyeView listener.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.OrderItem;
import com.ellaza.android.trybuynavi.pay.view.widget.CustomPayView;

/**
 * 数据列表“其他数据”页里的电子眼数据：名称、大小、价格、状态和进度；没有权限时下面列出付款方式。
 * 状态（DataOfflinemapViewEvent按DataItem的标志给出）：1000 未下载，1001 已下载，1003 下载中，1004 等待中，1005 已暂停，1006 有更新，1007 无权限
 */
public class CustomDataEleeyeView extends ScrollView implements IDataEleeyeView {
	private TextView mTitleView, mSizeView, mPriceView, mMessageView, mPayTypeTip;
	private ProgressBar mProgressBar;
	private Button mMainButton, mRemoveButton, mRegisterButton;
	private CustomPayView mCustomPayView;
	private OnActionListener mActionListener;
	/**
	 * Holds 1000, not downloaded, until setState is called.
	 */
	private int mState = 1000;
	private boolean mVerify = false;
	private boolean mHasOrder = false;

	public CustomDataEleeyeView(Context context) {
		super(context);
		init(context);
	}

	public CustomDataEleeyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mTitleView = new TextView(context);
		mSizeView = new TextView(context);
		mPriceView = new TextView(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mMainButton = new Button(context);
		mRemoveButton = new Button(context);
		mRemoveButton.setText("取消下载");
		mRegisterButton = new Button(context);
		mRegisterButton.setText("激活");
		mMessageView = new TextView(context);
		mMessageView.setText("数据无权限");
		mPayTypeTip = new TextView(context);
		mPayTypeTip.setText("选择支付方式");
		mCustomPayView = new CustomPayView(context);
		content.addView(mTitleView);
		content.addView(mSizeView);
		content.addView(mPriceView);
		content.addView(mProgressBar);
		content.addView(mMainButton);
		content.addView(mRemoveButton);
		content.addView(mMessageView);
		content.addView(mRegisterButton);
		content.addView(mPayTypeTip);
		content.addView(mCustomPayView);
		addView(content);
		mMainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener == null) {
					return;
				}
				// An unverified item with a pending order only checks payment, whatever its state;
				// refresh labels the button to match.
				if (mHasOrder && !mVerify) {
					mActionListener.onPayState();
					return;
				}
				switch (mState) {
				case 1003:
				case 1004:
					mActionListener.onStop();
					break;
				case 1001:
					mActionListener.onDelete();
					break;
				case 1007:
					mActionListener.onBuy();
					break;
				// Covers 1000, 1005, 1006 and unknown codes: verified starts and unverified buys.
				// For example, a verified 1005 item is labelled continue and calls onStart.
				default:
					if (mVerify) {
						mActionListener.onStart();
					} else {
						mActionListener.onBuy();
					}
					break;
				}
			}
		});
		mRemoveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.onRemove();
				}
			}
		});
		mRegisterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.onRegister();
				}
			}
		});
		// Runs once so the labels and visibility match the defaults before any setter is called.
		refresh();
	}

	private void refresh() {
		// Paused (1005) still counts as loading, so its bar and cancel button stay visible.
		boolean loading = mState == 1003 || mState == 1004 || mState == 1005;
		mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		mRemoveButton.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (mHasOrder && !mVerify) {
			mMainButton.setText("查看支付结果");
		} else {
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
			case 1001:
				mMainButton.setText("删除");
				break;
			default:
				mMainButton.setText(mVerify ? "下载" : "购买");
				break;
			}
		}
		// The pay methods show for every unverified item, regardless of state.
		mCustomPayView.setVisibility(mVerify ? View.GONE : View.VISIBLE);
	}

	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}

	public CustomPayView getCustomPayView() {
		return mCustomPayView;
	}

	/** 滚到付款方式 */
	public void scrollToBottom() {
		// Scrolling fully down brings the pay methods, the last child, into view.
		fullScroll(View.FOCUS_DOWN);
	}

	@Override
	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	@Override
	public void setState(int state) {
		mState = state;
		refresh();
	}

	public int getState() {
		return mState;
	}

	@Override
	public void setSize(int size) {
		// Converts bytes to megabytes with two decimals, so 1572864 shows 1.50M.
		mSizeView.setText(String.format("%.2fM", size / 1024f / 1024f));
	}

	@Override
	public void setPrice(double price) {
		mPriceView.setText("￥" + price);
	}

	@Override
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	@Override
	public void setVerfity(boolean verify) {
		mVerify = verify;
		// Verifying changes the default label from buy to download when no state label applies.
		refresh();
	}

	@Override
	public void setMessageState(boolean show) {
		// The no-permission text and the activate button always show or hide together.
		mMessageView.setVisibility(show ? View.VISIBLE : View.GONE);
		mRegisterButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setOrderItem(OrderItem orderItem) {
		// A null order, a null number or a blank number counts as no order.
		mHasOrder = orderItem != null && orderItem.getOrderNO() != null
				&& !"".equals(orderItem.getOrderNO().trim());
		refresh();
	}

	@Override
	public void setPayTypeTipVisible(int visibility) {
		mPayTypeTip.setVisibility(visibility);
	}
}
