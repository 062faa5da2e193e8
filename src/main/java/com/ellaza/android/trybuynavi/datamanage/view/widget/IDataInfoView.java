package com.ellaza.android.trybuynavi.datamanage.view.widget;


/**
 * A province's data page: the free (map) and paid (navi) halves, each started, paused, resumed, stopped, updated or deleted, and buying.
 */
public interface IDataInfoView {
	interface OnActionListener {
		void onBack();

		void onData();

		void onRegister();

		void onEleeyeStart();

		void onFreeStart();

		void onFreePause();

		void onFreeResume();

		void onFreeStop();

		void onFreeUpdate();

		void onFreeDelete();

		void onPayBuy();

		void onPayState();

		void onPayStart();

		void onPayPause();

		void onPayResume();

		void onPayStop();

		void onPayUpdate();

		void onPayDelete();

		void onPayOnlyDelete();
	}
}
