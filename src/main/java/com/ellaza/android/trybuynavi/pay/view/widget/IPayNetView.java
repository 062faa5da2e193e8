package com.ellaza.android.trybuynavi.pay.view.widget;

/**
 * The net-payment page: it only goes back.
 */
public interface IPayNetView {
	interface OnActionListener {
		void onBack();
	}

	void setOnActionListener(OnActionListener listener);

	OnActionListener getOnActionListener();
}
