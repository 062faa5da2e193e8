/*
 * Adapts a two-level list of POI categories to an expandable list. Each top-level InfoTypeObject
 * is a group, and its getChildren() list supplies that group's rows. Both levels use stock
 * one-line Android layouts and show only getTypeName(). text() serves both levels and reuses any
 * recycled view it is given.
 */
package com.ellaza.android.trybuynavi.nearby.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ellaza.android.search.poi.InfoTypeObject;

import java.util.List;

/**
 * 周边分类的二级列表：一级为大类，二级为其下的小类
 */
public class CustomExpandListAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final List<InfoTypeObject> mData;
	private View.OnClickListener itemListener;

	public CustomExpandListAdapter(Context context, List<InfoTypeObject> data) {
		mContext = context;
		mData = data;
	}

	/** 分类项之外的按钮的点击监听 */
	public void setItemListener(View.OnClickListener listener) {
		itemListener = listener;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<InfoTypeObject> children = mData.get(groupPosition).getChildren();
		// A group whose children list is null reports no rows instead of failing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are positions, so child IDs restart in every group: the first child of every group
		// has ID 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				mData.get(groupPosition).getTypeName());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return text(convertView, parent, android.R.layout.simple_list_item_1,
				((InfoTypeObject) getChild(groupPosition, childPosition)).getTypeName());
	}

	/**
	 * Inflates only when no recycled view is passed in, then sets the text of android.R.id.text1.
	 * Both stock layouts used here are a single TextView with that id, so the lookup finds the
	 * root itself.
	 */
	private View text(View convertView, ViewGroup parent, int layout, String name) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
