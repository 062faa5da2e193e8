/*
 * Declares what a province data page must expose: setters and getters for its sizes, price, title,
 * each half's progress state and progress, navi data state, version text and order, plus one
 * action listener.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.OrderItem;


/**
 * A province's data page: the free (map) and paid (navi) halves, each started, paused, resumed, stopped, updated or deleted, and buying.
 */
public interface IDataInfoView {
	/**
	 * Callbacks are split into Free and Pay groups; buy, payment state and an only-delete variant
	 * exist only in the Pay group.
	 */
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

	void setBorderState(boolean isBorder);

	void setVEnable(boolean enableV);

	boolean getVEnable();

	void setFreeDataSize(int dataSize);

	int getFreeDataSize();

	void setPayDataSize(int dataSize);

	int getPayDataSize();

	void setPayPrice(double price);

	int getPayPrice();

	void setTitle(String name);

	String getTitle();

	void setFreeProgressState(int dataState);

	int getFreeProgressState();

	void setFreeProgress(int progress);

	int getFreeProgress();

	void setPayProgressState(int dataState);

	int getPayProgressState();

	void setPayProgress(int progress);

	int getPayProgress();

	void setOnActionListener(OnActionListener listener);

	OnActionListener getOnActionListener();

	void setNaviDataState(int naviDataState);

	int getNaviDataState();

	void setMessage(String msg);

	void setVersionDescribe(String des);

	String getVersionDescribe();

	void setOrderItem(OrderItem orderItem);
}
