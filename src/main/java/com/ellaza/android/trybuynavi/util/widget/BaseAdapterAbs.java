/*
 * Keeps list rows as key-value maps and answers the adapter's count, item and id queries from that
 * list. Subclasses supply getView and read their own keys from each map.
 */
package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类：每项是一个键值表，由子类画成一行
 */
public abstract class BaseAdapterAbs extends BaseAdapter {

	protected Context context;
	protected ListView listView;
	protected List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	public BaseAdapterAbs(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public void addItem(Map<String, Object> item) {
		items.add(item);
		// Refreshes any attached list right away, so each addItem redraws it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}
}
