package com.ellaza.android.trybuynavi.pay.view.widget;


/**
 * The payment choice: each way to pay, or back.
 */
public interface IPayAlipayView {
	interface OnActionListener {
		void onAlipay();

		void onNetpay();

		void onUnionpay();

		void onYeepay();

		void onMobile();

		void onTelecom();

		void onIntegral();

		void onBack();
	}

	void setOnActionListener(OnActionListener listener);

	OnActionListener getOnActionListener();

	void refreshIntegralNum();

	long getIntegralNum();
}
