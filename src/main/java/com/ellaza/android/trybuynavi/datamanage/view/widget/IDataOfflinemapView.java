/*
 * Declares the offline list page's listener: list-wide stop and start, back, register, and item
 * clicks that pass the adapter's row entity.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;


/**
 * The offline data list page.
 */
public interface IDataOfflinemapView {
	interface OnActionListener {
		void onRegister();

		void onBack();

		void onAllStop();

		void onAllStart();

		void onClickItem(com.ellaza.android.trybuynavi.datamanage.view.DataListViewAdapter.ListViewItemEntity item);

		void onIntegralWall();

		void changeArg1(int arg1);
	}

	void setOnActionListener(OnActionListener listener);

	OnActionListener getOnActionListener();
}
