/*
 * Lists location messages from one of three stores in a multiple-choice ListView and lets the user
 * delete the ticked ones. The 'type' extra chooses the store: 0 is inbox SMS, 1 is sent SMS and 2
 * is inbox MMS. The ticked state lives only in the ListView. The menu ticks or clears every row,
 * and the delete item opens confirmation dialog 8, whose OK handler deletes by position from the
 * messages array. onResume reloads the array and the adapter, and back, or deleting every row,
 * returns to the screen named by the FROM_WHERE extra.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.io.File;

public class LocMessageManagerActivity extends MSubActivity {
	
	private ListView list;

	/**
	 * Selects which store loadData reads; values other than 0, 1 and 2 leave messages unchanged.
	 */
	private int type;
	/**
	 * -1 when the intent carries no extras, and getInt gives 0 when extras exist without
	 * FROM_WHERE. backup only acts on 41, 42 and 47.
	 */
	private int from;
	private LocationMessage [] messages = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = 0;
		from = -1;
		getFromWhere();
		setContentView(R.layout.layer_function);
		type = getIntent().getIntExtra("type", 0);
		
		list = (ListView) findViewById(R.id.lv_function_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading in onResume replaces the adapter, so list changes made while paused show up.
		loadData(type);
		MapbarExternal.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}
	
	private void getFromWhere() {
		final Intent tmpIntent = getIntent();
		if(tmpIntent != null) {
			final Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				from = bundle.getInt("FROM_WHERE");
			}
		}
	}
	
	private void loadData(int type) {
		if (type == 0) {
			this.setTitle(R.string.loc_message_inbox);
			messages = LocationSmsUtil.queryAllInLocSms(this);
		} else if (type == 1) {
			this.setTitle(R.string.loc_message_outbox);
			messages = LocationSmsUtil.queryAllSendLocSms(this);
		} else if (type == 2) {
			this.setTitle(R.string.loc_mms_inbox);
			messages = LocationSmsUtil.queryAllInLocMms(this);
			
		}
		// Replacing the adapter on each load makes every row redraw from the new array.
		list.setAdapter(new MyListAdapter(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean result = super.onCreateOptionsMenu(menu);
		
		// onOptionsItemSelected matches item ids 0, 1 and 2 as delete, tick all and clear all.
		menu.add(0, 0, 0, R.string.loc_message_delete).setIcon(R.drawable.me_toolbar_del);
		menu.add(0, 1, 0, R.string.loc_message_check_all).setIcon(R.drawable.me_toolbar_selectall);
		menu.add(0, 2, 0, R.string.loc_message_check_all_no).setIcon(R.drawable.me_toolbar_clearall);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result = super.onOptionsItemSelected(item);
		if (item.getItemId() == 0) {
			DebugManager.println("LocMessageMAnager--", "del cmd...");
			// The sparse array can hold positions whose value is false after they were unticked,
			// so a non-empty array is not enough. The loop looks for at least one true entry
			// before opening dialog 8.
			SparseBooleanArray arr = list.getCheckedItemPositions();
			if (arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					boolean key = arr.get(arr.keyAt(i));
					if (key) {
						showDialog(8);
						return result;
					}
				}
				Toast.makeText(this, this.getString(R.string.toast_text_noselectdelete), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, this.getString(R.string.toast_text_noselectdelete), Toast.LENGTH_LONG).show();
			}
		} else if (item.getItemId() == 1) {
			// Ticking goes through the ListView, and the adapter reads it back through
			// isItemChecked when rows are redrawn.
			for (int i = 0; i < list.getCount(); i++) {
				list.setItemChecked(i, true);
			}
			list.invalidate();
			return result;
		
		} else if (item.getItemId() == 2) {
			for (int i = 0; i < list.getCount(); i++) {
				list.setItemChecked(i, false);
			}
			list.invalidate();
			return result;
		}
		
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 8:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.delete_action)
			.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					SparseBooleanArray arr = list.getCheckedItemPositions();
					final int size =  arr.size();
					int count = 0;
					for (int i = 0; i < size; i++) {
						boolean key = arr.get(arr.keyAt(i));
						if (key) {
							// keyAt gives the list position, which indexes messages because the
							// adapter maps positions straight onto the array.
							LocationMessage message = messages[arr.keyAt(i)];
							int id = message.id;
							LocationSmsUtil.deleteSmsByID(LocMessageManagerActivity.this, id);
							
							// Only messages of type 0 have the file at the path in other removed,
							// and only when that file exists.
							if (message.type == 0) {
								if (message.other != null && message.other.length() > 0) {
									File file = new File(message.other);
									if (file.exists()) {
										file.delete();
									}
								}
							}
							count++;
						}
					}
					// count is compared with the array length before any reload; when every row
					// was deleted the screen is left through backup, otherwise the data and
					// adapter are reloaded.
					if (count == messages.length) {
						backup();
					} else {
						loadData(type);
						list.invalidate();
					}
				}
			})
			.setNegativeButton(R.string.cmd_cancel, null).create();
			break;
	
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK://返回键
				backup();
				result = true;
			break;
			default:
				result = super.onKeyDown(keyCode, event);
			 break;
		}
		return result;
	}
	
	private void backup() {
		// Origins 41 and 42 go back to LocMessageActivity with the origin as CURRENT_ITEM, and 47
		// goes to LocMMSInboxActivity. For any other origin nothing happens and this activity
		// stays open.
		if (from == 41 || from == 42) {
			Intent intent = new Intent();
			intent.putExtra("CURRENT_ITEM", from );
			intent.setClass(this, LocMessageActivity.class);
			startActivity(intent);
			finish();
		} else if (from == 47) {
			Intent intent = new Intent();
			intent.setClass(this, LocMMSInboxActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Non-static, so it reads the outer messages array and list; getCount relies on loadData
	 * having assigned messages.
	 */
	private class MyListAdapter extends BaseAdapter {
		Context mContext = null;
		
		public MyListAdapter(Context context) {
			mContext=context;
		}
		
		@Override
		public int getCount() {
			return messages.length;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = LayoutInflater.from(mContext).inflate(R.layout.qw_locsms_item_check, parent, false);
			CheckBox check = (CheckBox) item.findViewById(R.id.Text1);
			// Each fresh row takes its tick from the ListView's checked state, so ticks survive a
			// reload.
			check.setChecked(list.isItemChecked(position));
			
			TextView name = (TextView) item.findViewById(R.id.locMeg_name);
			TextView time = (TextView) item.findViewById(R.id.locMeg_time);
			
			final LocationMessage message = messages[position];
			if (message == null) {
				item = null;
			} else {
				if (message.name != null && !message.name.equals("")) {
					name.setText(message.name);
				} else {
					name.setText(message.num);
				}
				time.setText(Utils.getTime(message.date));
				ImageView statu = (ImageView) item.findViewById(R.id.locMeg_statu);
				
				
				// Grey normal text for state 1 and black bold text otherwise, for every message
				// type.
				if (message.state == 1) {
					name.setTextColor(android.graphics.Color.GRAY);
					name.setTypeface(null, Typeface.NORMAL);
					
					time.setTextColor(android.graphics.Color.GRAY);
					time.setTypeface(null, Typeface.NORMAL);
				} else {
					name.setTextColor(android.graphics.Color.BLACK);
					name.setTypeface(null, Typeface.BOLD);
					
					time.setTextColor(android.graphics.Color.BLACK);
					time.setTypeface(null, Typeface.BOLD);
				}
				// Type 0 uses the read and reply icons. Other types use the failure icon for state
				// 0 and the success icon for state 1, and any other state keeps the layout's own
				// image.
				if (message.type == 0) {
					if (message.state == 1) {
						statu.setImageResource(R.drawable.ic_sms_mark_as_read);
					} else {
						statu.setImageResource(R.drawable.ic_sms_reply);
					}
				} else {
					if (message.state == 0) {
						statu.setImageResource(R.drawable.ic_send_fail);
					} else if (message.state == 1) {
						statu.setImageResource(R.drawable.ic_send_succ);
					}
				}
				
			}
			return item;
		}
	}
}
