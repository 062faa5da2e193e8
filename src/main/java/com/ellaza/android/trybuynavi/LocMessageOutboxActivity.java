/*
 * Lists the location messages this device sent and opens a tapped one as a place detail screen. It
 * also decides where the back key leads. onCreate builds the views and calls showList, which loads
 * the sent messages into the static messages array and either attaches MyListAdapter or shows the
 * empty-state text. The adapter, onItemClick and a parent screen share static state: messages,
 * managed (shows a checkbox on each row) and selectedMessage (positions of checked rows). The
 * adapter therefore works only after onCreate has set mContext, mInflater and selectedMessage.
 * Back either asks the parent LocMessageActivity to leave its managed mode or returns to the
 * screen recorded in ResultContainer.loc_message_from_where.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MUtils;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocMessageOutboxActivity extends MSubActivity implements
AdapterView.OnItemClickListener {
	private static String TAG = "LocMessageOutboxActivity";
	private ListView lv_favorite_manager_list;
	/**
	 * Static so the nested adapter and onItemClick index the same array; each MyListAdapter
	 * constructor reloads it, so row positions match whatever the last query returned.
	 */
	public static LocationMessage[] messages;
	private TextView tv_favorite_manager_text;
	private static LayoutInflater mInflater;
	private static Context mContext;
	/**
	 * When true, getView makes every row's checkbox visible; it is set through the
	 * MyListAdapter(boolean) constructor.
	 */
	public static boolean managed = false;
	/**
	 * Holds positions of checked rows, not message ids; onCreate recreates it empty each time.
	 */
	public static List<Integer> selectedMessage;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_favorite_manager);
		// mContext and mInflater must be set before showList runs, since the static adapter reads
		// both.
		mContext = this;
		mInflater = LayoutInflater.from(this);
		selectedMessage = new ArrayList<Integer>();
		tv_favorite_manager_text = (TextView) this
				.findViewById(R.id.tv_favorite_manager_text);
		lv_favorite_manager_list = (ListView) this
				.findViewById(R.id.lv_favorite_manager_list);
		lv_favorite_manager_list.setOnItemClickListener(this);
		showList();
	}

	private void showList() {
		// Null and an empty array are both treated as no messages and switch the screen to the
		// empty-state text.
		messages = LocationSmsUtil.queryAllSendLocSms(mContext);
		if (null != messages && messages.length > 0) {
			lv_favorite_manager_list.setAdapter(new MyListAdapter());
		} else {
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
		MapbarExternal.onPause(this);
	}
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position indexes messages directly, which holds because the adapter shows one row per
		// array element, in order.
		LocationMessage locM = messages[position];

		// 解析这个短信
		String regex = "^(\\[图吧服务\\])(.*?)(\\(附加信息:)([\\s\\S]*)(\\) ID:)(.*?)$";
			// Group 2 is the body, group 4 the extra info and group 6 the ID; group 2 is lazy, so
			// it stops at the first extra-info marker, while group 4 is greedy and runs to the
			// last ") ID:".
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(locM.content);
			if (m.find()) {
				POIObject poi = new POIObject();
				// The body is split on single backslashes into name, address and phone, filled
				// only as far as pieces exist: "A\B" gives name A and address B and no phone.
				String[] sbms = m.group(2).split("\\\\");
				if (sbms.length > 0) {
					poi.setName(sbms[0]);
				}
				if (sbms.length > 1) {
					poi.setAddress(sbms[1]);
				}
				if (sbms.length > 2) {
					poi.setPhone(sbms[2]);
				}
				// Only the part of the ID before the first "|" is decoded; indices 0, 1 and 2 of
				// the result become longitude, latitude and type.
				int latlon[] = MUtils.decodeID(m.group(6).split("\\|")[0]);
				poi.setLon(latlon[0]);
				poi.setLat(latlon[1]);
				poi.setType(latlon[2]);
				StringBuffer detail = new StringBuffer();
				detail.append(this.getString(R.string.loc_message_receive_name));
				// Shows the contact name when it is known, otherwise the raw number.
				if (locM.name != null && !locM.name.equals("")) {
					detail.append(locM.name);
				} else {
					detail.append(locM.num);
				}
				detail.append("\n");
				detail.append(this
						.getString(R.string.loc_message_send_date));
				detail.append(Utils.getDate(locM.date, this) + " "
						+ Utils.getTime(locM.date));
				detail.append("\n");
				detail.append(this.getString(R.string.loc_message_exinfo));
				detail.append(m.group(4));
				poi.setDetail(detail.toString());
				// The detail screen reads the place from ResultContainer.mPOIObject, so it is set
				// before the intent starts; the photo path from the message's other field is set
				// on this stored copy.
				ResultContainer.mPOIObject = POIObject.clonePOI(poi);
				if (null != locM.other && locM.other.length() > 0) {
					ResultContainer.mPOIObject.setPhotoPath(locM.other);
				}
				Intent intentDetail = new Intent();
				intentDetail.setClass(LocMessageOutboxActivity.this,
						DetailAddressActivity.class);
				intentDetail.putExtra("FROM_WHERE", 42);
				startActivity(intentDetail);
				finish();
			}else{
				// Shown when the content doesn't match the expected format; the screen stays open.
				Toast.makeText(this, this.getResources().getString(R.string.dialog_message60), 2000).show();
			}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled after backActivity runs; other keys get the default
		// handling.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		} else {
			res = super.onKeyDown(keyCode, event);

		}
		return res;
	}
	private void backActivity() {
		
		// Inside a parent LocMessageActivity in managed mode, back only hands over to that parent
		// through setManagedAndExit(true) and returns without navigating or finishing.
		if (this.getParent() != null) {
			Activity actParent = this.getParent();
			if (((LocMessageActivity) actParent).isManaged()) {
				((LocMessageActivity) actParent).setManagedAndExit(true);
				return;
			}

		}
		// 还需要判断一下来源
		Intent intentMap = null;
		// A code with no case starts nothing, but finish still runs after the switch in every
		// case; code 5 also passes CURRENT_ITEM 5 to the search screen.
		switch (ResultContainer.loc_message_from_where) {
		case 1:// 来自地图的

			intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			break;

		case 14:// 来自于一键查询
			intentMap = new Intent();
			intentMap.setClass(this, SearchNearbyAroundActivity.class);
			startActivity(intentMap);
			break;
		case 5:// 来至于搜索

			intentMap = new Intent();
			intentMap.setClass(this, SearchActivity.class);
			intentMap.putExtra("CURRENT_ITEM", 5);
			startActivity(intentMap);
			break;
		case 15:
			intentMap = new Intent();
			intentMap.setClass(this, FunctionActivity.class);
			startActivity(intentMap);
			break;
		case 97:
			intentMap = new Intent();
			intentMap.setClass(this, SoftFunctionActivity.class);
			startActivity(intentMap);
			break;
		case 66:
			intentMap = new Intent();
			intentMap.setClass(this, ViewActivity.class);
			startActivity(intentMap);
			break;
		}
		finish();

	}

	/**
	 * Static nested adapter, so it reaches the activity only through the static fields; each
	 * getView inflates a fresh row instead of reusing convertView.
	 */
	public static class MyListAdapter extends BaseAdapter implements
			CompoundButton.OnCheckedChangeListener {

		public MyListAdapter() {
			// Reloads the static array even when showList has just loaded it.
			messages = LocationSmsUtil.queryAllSendLocSms(mContext);
		}

		public MyListAdapter(boolean b) {
			managed = b;
			messages = LocationSmsUtil.queryAllSendLocSms(mContext);
		}

		public int getCount() {
			// 返回列表的item个数
			if (messages == null || messages.length <= 0) {
				return 0;
			}
			return messages.length;
		}

		public Object getItem(int position) {

			return position;

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View lmItem = mInflater.inflate(R.layout.qw_message_item,
					parent, false);
			TextView name = (TextView) lmItem.findViewById(R.id.locMeg_name);
			TextView time = (TextView) lmItem.findViewById(R.id.locMeg_time);
			ImageView statu = (ImageView) lmItem.findViewById(R.id.locMeg_statu);
			CheckBox checkbox = (CheckBox) lmItem.findViewById(R.id.checkbox1);
			// The saved check state is applied before the listener is attached, so restoring it
			// doesn't call onCheckedChanged.
			if (selectedMessage.contains(position)) {
				checkbox.setChecked(true);
			}
			checkbox.setOnCheckedChangeListener(this);
			// The checkbox id is set to the row position so onCheckedChanged can tell which row
			// was toggled.
			checkbox.setId(position);
			if (managed) {
				checkbox.setVisibility(CheckBox.VISIBLE);
			}
			// 显示列表项内容
			LocationMessage im = messages[position];
			if (im == null) {
				return null;
			}
			if (im.name != null && !im.name.equals("")) {
				name.setText(im.name);
			} else {
				name.setText(im.num);
			}
			// State 0 shows bold black text with the failure icon and state 1 normal gray text
			// with the success icon; any other value keeps the layout's defaults.
			if (im.state == 0) {
				name.setTextColor(Color.BLACK);
				name.setTypeface(null, Typeface.BOLD);
				time.setTextColor(Color.BLACK);
				time.setTypeface(null, Typeface.BOLD);
				statu.setImageResource(R.drawable.ic_send_fail);
			} else if (im.state == 1) {
				name.setTextColor(Color.GRAY);
				name.setTypeface(null, Typeface.NORMAL);
				time.setTextColor(Color.GRAY);
				time.setTypeface(null, Typeface.NORMAL);
				statu.setImageResource(R.drawable.ic_send_succ);
			}
			time.setText(Utils.getTime(im.date));
			return lmItem;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox ck = (CheckBox) buttonView;
			if (isChecked) {
				// 选中了
				if (selectedMessage != null
						&& !selectedMessage.contains(ck.getId())) {
					selectedMessage.add(ck.getId());
				}
			} else {
				if (selectedMessage != null && selectedMessage.size() > 0) {
					// Removes every entry equal to the id; i-- rechecks the element that shifts
					// into index i after a removal.
					for (int i = 0; i < selectedMessage.size(); i++) {
						if (ck.getId() == selectedMessage.get(i)) {
							selectedMessage.remove(i);
							i--;
						}
					}
				}

			}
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
		DebugManager.println(TAG, "====================onResume");
		MapbarExternal.onResume(this);
	};

	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	};

	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	};

}
