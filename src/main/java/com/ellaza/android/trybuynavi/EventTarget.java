/*
 * Receives click, list item, touch and scroll-end events forwarded by views.
 */
package com.ellaza.android.trybuynavi;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public interface EventTarget {
	/**
	 * FavoriteDetailView forwards all of its button clicks here.
	 */
	public void onClick(View v);
	public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	public boolean onTouch(View v,MotionEvent m);
	public void scrollEnd();
}
