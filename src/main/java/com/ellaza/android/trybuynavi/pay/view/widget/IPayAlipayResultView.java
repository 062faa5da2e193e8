package com.ellaza.android.trybuynavi.pay.view.widget;

import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;

/**
 * The payment result page: how the payment went and by which way; load the data, pay again or go back.
 */
public interface IPayAlipayResultView {
	interface OnActionListener {
		void onLoadData();

		void onAgainPay();

		void onBack();
	}

	void setPayResult(int result);

	void setPayResultMessage(String message);

	void setCustomErrorInfo(String info);

	void setPayType(PayConstants.PayType type);

	int getPayResult();

	void setOnActionListener(OnActionListener listener);

	OnActionListener getOnActionListener();

	String getPayResultMessage();
}
