/*
 * Inflates the paged result layout into this vertical layout and wires the page bar's previous and
 * next buttons to one OnPageClickListener. The hosting screen gives getListView an adapter and
 * handles page changes in the listener. After each page it calls setToolState to show or hide the
 * bar, set the page text and enable each button. Clicks made before a listener is set are ignored.
 */
package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

/**
 * 分页的结果列表：上方广告条（可关闭），列表，底部的上一页/页码/下一页
 */
public class FeatureListView extends LinearLayout {
	private ListView listView;
	private View toolView;
	private OnPageClickListener pageListener;

	/**
	 * 上一页/下一页
	 */
	public interface OnPageClickListener {
		void onPrePage();

		void onNextPage();
	}

	public FeatureListView(Context context) {
		super(context);
		init(context);
	}

	public FeatureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// With this view as root, the layout's children are attached here, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.feature_list_view, this);
		listView = (ListView) findViewById(R.id.feature_list);
		toolView = findViewById(R.id.sch_result_list_tools);
		toolView.findViewById(R.id.feature_prepage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on every click, so the listener can be set or replaced at any time after
				// construction.
				if (pageListener != null) {
					pageListener.onPrePage();
				}
			}
		});
		toolView.findViewById(R.id.feature_nextpage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageListener != null) {
					pageListener.onNextPage();
				}
			}
		});
	}

	/** 列表中第 position 项的序号（从 1 起） */
	public static String getNumByPosition(int position) {
		// Positions count from 0 and displayed numbers from 1; for example, position 0 gives "1".
		return String.valueOf(position + 1);
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPageClickListner(OnPageClickListener listener) {
		pageListener = listener;
	}

	/**
	 * @param isAdd
	 *            是否显示分页栏
	 * @param isPreEnable
	 *            上一页可用
	 * @param pageText
	 *            页码文字
	 * @param isNextEnable
	 *            下一页可用
	 */
	public void setToolState(boolean isAdd, boolean isPreEnable, String pageText, boolean isNextEnable) {
		// Text and buttons are updated even when the bar is hidden, so they are current when it is
		// shown again.
		toolView.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		((TextView) toolView.findViewById(R.id.feature_pagetext)).setText(pageText);
		// The casts require these ids to be Buttons in the layout.
		Button pre = (Button) toolView.findViewById(R.id.feature_prepage);
		Button next = (Button) toolView.findViewById(R.id.feature_nextpage);
		// A disabled button raises no click, so the page listener is not called for it.
		pre.setEnabled(isPreEnable);
		next.setEnabled(isNextEnable);
	}
}
