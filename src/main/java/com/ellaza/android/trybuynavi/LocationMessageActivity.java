/*
 * Shows the top menu for location messages as two rows, inbox and outbox, each with its message
 * count; tapping a row opens the matching list screen. onCreate reads names and icons from array
 * resources and builds the count texts by querying both boxes. It wraps each row in a DataItem and
 * hands the rows to DetailAdapter. The back key always returns to the map screen with ACTION_FLAG
 * 33 and finishes this one.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.util.Vector;

public class LocationMessageActivity extends MSubActivity implements
AdapterView.OnItemClickListener {
	private static String TAG = "LocationMessageActivity";
	private ListView lv_function_list;
	private LayoutInflater mInflater;
	/**
	 * Data for one row: title, detail line and icon resource id.
	 */
	private class DataItem {
		public boolean isHeader = false;
		public String title = "";
		public String detail = "";
		public int icon;

		public DataItem(boolean _isHeader, String _title, int _icon,
				String _detail) {
			isHeader = _isHeader;
			title = _title;
			icon = _icon;
			detail = _detail;
		}
	}

	/**
	 * Adapter over a fixed list of DataItem rows; getItem and getItemId both return the position.
	 */
	private class DetailAdapter extends BaseAdapter {

		/**
		 * Caches a row's views in the view tag so a recycled row skips findViewById.
		 */
		class ViewHolder {

			ImageView icon1;
			TextView item_text1;
			TextView item_text2;
		}

		private Vector<DataItem> vDatas;

		public DetailAdapter(Vector<DataItem> _vDatas) {
			vDatas = _vDatas;
		}

		public int getCount() {
			return vDatas.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DataItem mDataItem = vDatas.elementAt(position);
			ViewHolder holder;

			// A row is inflated only when the list has no view to recycle; otherwise the cached
			// holder is reused and only its contents are rewritten.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_spinner_item,
						null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.item_text1 = (TextView) convertView
						.findViewById(R.id.text1);
				holder.item_text2 = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text1.setText(mDataItem.title);
			holder.item_text2.setText(mDataItem.detail);
			holder.icon1.setImageResource(mDataItem.icon);
			convertView.setId(position);
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);

		getFromWhere();
		// set ListAdapter
		mInflater = LayoutInflater.from(this);
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);

		String[] names = this.getResources().getStringArray(
				R.array.loc_message_list_name);
		// Index 0 holds the inbox count and index 1 the outbox count; the loop below pairs them by
		// index with names and icons.
		String[] descriptions = new String[2];
		LocationMessage[] messages_in = LocationSmsUtil.queryAllInLocSms(this);
		// A null or empty result counts as 0; with three messages the text is "3" followed by the
		// count string.
		if (messages_in != null && messages_in.length != 0) {
			descriptions[0] = messages_in.length + this.getResources().getString(R.string.loc_message_box_count);
		} else {
			descriptions[0] = 0 + this.getResources().getString(R.string.loc_message_box_count);
		}
		LocationMessage[] messages_out = LocationSmsUtil.queryAllSendLocSms(this);
		if (messages_out != null && messages_out.length != 0) {
			descriptions[1] = messages_out.length + this.getResources().getString(R.string.loc_message_box_count);
		} else {
			descriptions[1] = 0 + this.getResources().getString(R.string.loc_message_box_count);
		}
		
		TypedArray icons = this.getResources().obtainTypedArray(
				R.array.loc_message_list_icon);

		Vector<DataItem> vDatas = new Vector<DataItem>();

		// Each row takes names[i], descriptions[i] and the icon resource at i, which defaults to 0
		// if that entry has no resource id.
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			String description = descriptions[i];
			int icon = icons.getResourceId(i, 0);
			vDatas.addElement(new DataItem(false, name, icon, description));

		}

		// The TypedArray is recycled once all icon ids are read and must not be used after this.
		icons.recycle();
		lv_function_list.setAdapter(new DetailAdapter(vDatas));
		lv_function_list.setOnItemClickListener(this);
	}

	private void getFromWhere() {

	}

	private void backActivity() {

		Intent intentMap = null;
		intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("ACTION_FLAG", 33);
		startActivity(intentMap);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always ends in backActivity and is reported as handled; other keys get the default
		// handling.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// Positions follow the row order: 0 opens the inbox list and 1 the outbox list. This
		// screen finishes in either case, and other positions do nothing.
		switch (position) {
		case 0:// 收信箱

			Intent intentLocMessageInBox = new Intent();
			intentLocMessageInBox.setClass(LocationMessageActivity.this,
					LocMessageInboxActivity.class);
			startActivity(intentLocMessageInBox);
			finish();
			break;

		case 1:// 发信箱

			Intent intentLocMessageOutBox = new Intent();
			intentLocMessageOutBox.setClass(LocationMessageActivity.this,
					LocMessageOutboxActivity.class);
			startActivity(intentLocMessageOutBox);
			finish();
			break;
		}

	}

	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	};

	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	};

	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	};

	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	};

	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	};

	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	};
}
