/*
 * Draws each result row from its item map. An Integer numImage becomes the number view's
 * background resource. numImagename, title, info and distance fill the four text views, and the
 * TAG value is stored as the row view's tag. Recycled row views are reused, and missing values
 * show as empty text.
 */
package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

import java.util.Map;

/**
 * 结果列表的一行：序号（numImage 为底图，numImagename 为序号）、名称 title、地址 info、距离 distance
 */
public class FeatureListAdapter extends BaseAdapterAbs {

	public FeatureListAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflating against the parent without attaching keeps the row layout's own
			// parameters; the ListView adds the view itself.
			v = LayoutInflater.from(context).inflate(R.layout.feature_list_item, parent, false);
		}
		Map<String, Object> item = items.get(position);
		TextView num = (TextView) v.findViewById(R.id.feature_item_num);
		Object image = item.get("numImage");
		// Only Integer values are taken as resource ids; anything else leaves the background
		// untouched.
		if (image instanceof Integer) {
			num.setBackgroundResource((Integer) image);
		}
		num.setText(text(item.get("numImagename")));
		((TextView) v.findViewById(R.id.feature_item_title)).setText(text(item.get("title")));
		((TextView) v.findViewById(R.id.feature_item_info)).setText(text(item.get("info")));
		((TextView) v.findViewById(R.id.feature_item_distance)).setText(text(item.get("distance")));
		// Lets click handlers read the row's TAG back from the clicked view.
		v.setTag(item.get("TAG"));
		return v;
	}

	private static String text(Object o) {
		// Null becomes "" so a missing key never displays as "null".
		return o == null ? "" : o.toString();
	}
}
