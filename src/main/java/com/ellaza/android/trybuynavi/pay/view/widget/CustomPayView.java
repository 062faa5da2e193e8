/*
 * Presents six payment-method entries from the custom_buy_type layout and turns a tap on each into
 * the matching OnActionListener callback (onAlipay, onNetpay, onUnionpay, onYeepay, onMobile,
 * onTelecom). onFindView fills the view fields that onRegisterView then wires, so it must run
 * first. A tap when no listener is set is ignored.
 */
package com.ellaza.android.trybuynavi.pay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

/**
 * 客户自定义付款方式---测试
 *
 */
public class CustomPayView extends ViewWidgetAbs implements IPayAlipayView {
	private View mAlipayView;
	private View mNetpayView;
	private View mUnionpayView;
	private View mYeepayView;
	private View mMobileView;
	private View mTelecomView;
	private OnActionListener mActionListener;


	public CustomPayView(Context context) {
		super(context);
		initView();
	}

	public CustomPayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onCreateView() {
		createViewFromId(R.layout.custom_buy_type);
	}

	@Override
	protected void onFindView() {
		mAlipayView = findViewById(R.id.data_pay_alipay);
		mNetpayView = findViewById(R.id.data_pay_netpay);
		mUnionpayView = findViewById(R.id.data_pay_unionpay);
		mYeepayView = findViewById(R.id.data_pay_yeepay);
		mMobileView = findViewById(R.id.data_pay_mobile);
		mTelecomView=findViewById(R.id.data_pay_telecom);

	}

	@Override
	protected void onInitStyleView() {

	}

	@Override
	protected void onRegisterView() {
		// Each handler reads the listener at click time, so a listener set or replaced after
		// registration still receives taps, and a null listener makes the tap a no-op.
		mAlipayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onAlipay();
				}
			}
		});
		mNetpayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onNetpay();
				}
			}
		});
		mUnionpayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onUnionpay();
				}
			}
		});
		mYeepayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onYeepay();
				}
			}
		});
		mMobileView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onMobile();
				}
			}
		});
		mTelecomView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onTelecom();
				}
			}
		});

	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		// Only one listener is held: a later call replaces the earlier one, and null turns all six
		// callbacks off.
		mActionListener = listener;
	}

	@Override
	public OnActionListener getOnActionListener() {
		return mActionListener;
	}

	/**
	 * Nothing is refreshed here, so getIntegralNum keeps returning the initial -1.
	 */
	@Override
	public void refreshIntegralNum() {
		
		
	}

	@Override
	public long getIntegralNum() {
		return integralNum;
		
	}
	
	/**
	 * Starts at -1 and is never reassigned in this class, so -1 is the only value getIntegralNum
	 * reports.
	 */
	private long integralNum=-1;
}
