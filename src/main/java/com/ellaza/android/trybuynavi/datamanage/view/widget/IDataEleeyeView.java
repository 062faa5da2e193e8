package com.ellaza.android.trybuynavi.datamanage.view.widget;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.OrderItem;

/**
 * The speed-camera (electronic eye) data item: its state, size, price, progress and order, and what the user asks of it.
 */
public interface IDataEleeyeView {
	interface OnActionListener {
		void onStart();

		void onStop();

		void onRemove();

		void onDelete();

		void onRegister();

		void onPayState();

		void onData();

		void onBuy();

		void onBack();
	}

	void setTitle(String title);

	void setState(int state);

	void setSize(int size);

	void setPrice(double price);

	void setProgress(int progress);

	void setVerfity(boolean verify);

	void setMessageState(boolean show);

	void setOrderItem(OrderItem orderItem);

	void setPayTypeTipVisible(int visibility);
}
