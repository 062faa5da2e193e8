package com.ellaza.android.trybuynavi.datamanage.view.widget;

/**
 * One half's download bar on a province's data page: its name, size, state, progress and
 * register (buy) message, and the user's start, pause, resume, stop, update, delete and
 * register clicks.
 */
public interface IDataProgressBar {
	interface OnActionListener {
		void onClickRegister();

		void onStart();

		void onPause();

		void onResume();

		void onStop();

		void onDelete();

		void onUpdate();
	}

	void setOnActionListener(OnActionListener listener);

	void setCity(String name, int color);

	void setData(String data, int color);

	void setInfo(String info);

	void setState(int state);

	int getState();

	void setProgress(int progress);

	int getProgress();

	void setRegisterMessage(String message, int color, boolean visible);

	String getRegisterMessage();

	void setBorderState(boolean isBorder);

	void setPressedState(boolean isPressed);

	void setToolsAutoHide(boolean autoHide);
}
