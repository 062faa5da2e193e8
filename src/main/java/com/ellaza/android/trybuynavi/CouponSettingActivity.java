/*
 * Shows and edits the nearby-coupon prompt settings: an on/off checkbox, a sub-screen of
 * per-category checkboxes, and lists for range, count and display type, all stored in the default
 * SharedPreferences under the key constants below. Each change goes through lis, which forwards
 * the new value to the GridManager singleton. Clicking the category sub-screen may fetch a fresh
 * category list over HTTP. The response is packed into a Message and handled by mHandler, which
 * rebuilds the sub-screen and saves the list through CouponManagerActivity. The static getters and
 * setters read and write the same entries, with defaults of false, 500, 10 and 1.
 */
package com.ellaza.android.trybuynavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.ellaza.map.GridManager;

public class CouponSettingActivity extends PreferenceActivity {

	/**
	 * Category sub-screen, kept as a field so mHandler can clear and refill it after a download.
	 */
	PreferenceScreen screenPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each value is read and then written back before the hierarchy is built. Entries missing
		// from storage therefore get their defaults (false, "500", "10", "1") stored under the
		// keys the widgets use, so the widgets start from those values.
		CouponSettingActivity.setCouponPromptOpen(this, isCouponPromptOpen(this));
		CouponSettingActivity.setCouponPromptRange(this, getCouponPromptRange(this));
		CouponSettingActivity.setCouponPromptCount(this, getCouponPromptCount(this));
		CouponSettingActivity.setCouponPromptType(this, getCouponPromptType(this));

		this.setPreferenceScreen(createPreferenceHierarchy());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics hook, paired with the one in onPause.
		MapbarExternal.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	/**
	 * Builds the screen in display order: toggle, category sub-screen, range, count and display
	 * type. Each widget's key matches a constant used by the static accessors, so widgets and
	 * accessors share the same stored entries.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root 					= getPreferenceManager()
												  .createPreferenceScreen(this);
		CheckBoxPreference mCheckBoxPreference	= new CheckBoxPreference(this);

		mCheckBoxPreference.setKey(BUNDLE_KEY_COUPON_PROMPT_OPEN);
		mCheckBoxPreference.setTitle(R.string.preference_coupon_prompt_toggle_title);
		mCheckBoxPreference.setSummary(R.string.preference_coupon_prompt_toggle_summary);
		mCheckBoxPreference.setOnPreferenceChangeListener(lis);
		root.addPreference(mCheckBoxPreference);

		screenPref = getPreferenceManager().createPreferenceScreen(this);
		screenPref.setKey(BUNDLE_KEY_COUPON_PROMPT_CONTENT);
		screenPref.setTitle(R.string.preference_coupon_prompt_content_title);
		screenPref.setSummary(R.string.preference_coupon_prompt_content_summary);
		root.addPreference(screenPref);
		
		screenPref.setOnPreferenceClickListener(clickLis);
		
		// Categories come from the last saved list. When it is null, no checkboxes are added and
		// the sub-screen stays empty until a refresh fills it.
		String[] arrTypes = CouponManagerActivity.getLastCouponTypes(this);

		if(arrTypes != null) {
			int len = arrTypes.length;

			for(int i=0; i<len; i++) {
				CheckBoxPreference type	= new CheckBoxPreference(this);
				// Keys are the prefix plus the index, e.g. COUPON_CONTENT0 and COUPON_CONTENT1.
				// lis matches them with startsWith, and getCouponSelectedType can read each one.
				// The category name is carried by the title, not the key.
				type.setKey(BUNDLE_KEY_COUPON_PROMPT_CONTENT+i);
				type.setTitle(arrTypes[i]);
				type.setOnPreferenceChangeListener(lis);

				screenPref.addPreference(type);
			}
		}
		
		// ListPreference stores the chosen entry value as a String, which is why the setters below
		// write numbers as strings and the getters parse them.
		ListPreference rangelistPref = new ListPreference(this);
		rangelistPref.setEntries(R.array.coupon_range_entries_list_preference);
		rangelistPref.setEntryValues(R.array.coupon_range_entryvalues_list_preference);
		rangelistPref.setDialogTitle(R.string.preference_coupon_prompt_range_title);
		rangelistPref.setKey(BUNDLE_KEY_COUPON_PROMPT_RANGE);
		rangelistPref.setTitle(R.string.preference_coupon_prompt_range_title);
		rangelistPref.setSummary(R.string.preference_coupon_prompt_range_summary);
		rangelistPref.setOnPreferenceChangeListener(lis);
		root.addPreference(rangelistPref);
		
		ListPreference countlistPref = new ListPreference(this);
		countlistPref.setEntries(R.array.coupon_count_entries_list_preference);
		countlistPref.setEntryValues(R.array.coupon_count_entryvalues_list_preference);
		countlistPref.setDialogTitle(R.string.preference_coupon_prompt_count_title);
		countlistPref.setKey(BUNDLE_KEY_COUPON_PROMPT_COUNT);
		countlistPref.setTitle(R.string.preference_coupon_prompt_count_title);
		countlistPref.setSummary(R.string.preference_coupon_prompt_count_summary);
		countlistPref.setOnPreferenceChangeListener(lis);
		root.addPreference(countlistPref);
		
		ListPreference typelistPref = new ListPreference(this);
		typelistPref.setEntries(R.array.coupon_type_entries_list_preference);
		typelistPref.setEntryValues(R.array.coupon_type_entryvalues_list_preference);
		typelistPref.setDialogTitle(R.string.preference_coupon_prompt_type_title);
		typelistPref.setKey(BUNDLE_KEY_COUPON_PROMPT_TYPE);
		typelistPref.setTitle(R.string.preference_coupon_prompt_type_title);
		typelistPref.setSummary(R.string.preference_coupon_prompt_type_summary);
		typelistPref.setOnPreferenceChangeListener(lis);
		root.addPreference(typelistPref);
		
		return root;
	}

	/** 选择类型的监听器 */
	private Preference.OnPreferenceChangeListener lis = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Dispatches on the key. The toggle and category checkboxes deliver a Boolean. The
			// three lists deliver their String entry value, which is parsed to int before it goes
			// to GridManager. Categories are added or removed by their title text, and any other
			// key is ignored. Returning true lets the preference store the new value.
			String key = preference.getKey();

			if (key.equals(BUNDLE_KEY_COUPON_PROMPT_OPEN)) {
				boolean toggle = (Boolean)newValue;
				GridManager.getInstance(CouponSettingActivity.this).showCoupon(toggle);
			}else if(key.startsWith(BUNDLE_KEY_COUPON_PROMPT_CONTENT)) {
				boolean checked = (Boolean)newValue;
				if(checked) {
					GridManager.getInstance(CouponSettingActivity.this).addCouponType(preference.getTitle().toString());
				}else {
					GridManager.getInstance(CouponSettingActivity.this).delCouponType(preference.getTitle().toString());
				}
			}else if(key.equals(BUNDLE_KEY_COUPON_PROMPT_RANGE)) {
				// parseInt throws NumberFormatException if an entry value in the resource arrays
				// is not a plain integer.
				int range = Integer.parseInt((String)newValue);
				GridManager.getInstance(CouponSettingActivity.this).setCouponRange(range);
			}else if(key.equals(BUNDLE_KEY_COUPON_PROMPT_COUNT)) {
				int count = Integer.parseInt((String)newValue);
				GridManager.getInstance(CouponSettingActivity.this).setCouponNum(count);
			}else if(key.equals(BUNDLE_KEY_COUPON_PROMPT_TYPE)) {
				int showType = Integer.parseInt((String)newValue);
				GridManager.getInstance(CouponSettingActivity.this).setShowType(showType);
			}

			return true;
		}
	};
	
	/**
	 * Acts only on a click on the category sub-screen, and only when CouponManagerActivity reports
	 * that the category list needs an update; otherwise nothing is fetched.
	 */
	private Preference.OnPreferenceClickListener clickLis = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			if(preference.getKey().equals(BUNDLE_KEY_COUPON_PROMPT_CONTENT)) {
				boolean isUpdate = CouponManagerActivity.haveUpdateTypes(CouponSettingActivity.this);
				
				if(isUpdate) {
					// The dialog for DIALOG_KEY_PROGRESS is built in onCreateDialog and dismissed
					// in onResponse before the result is posted.
					showDialog(DIALOG_KEY_PROGRESS);
					
					NaviHttpHandler http = new NaviHttpHandler(CouponSettingActivity.this);
					String url = "http://wireless.navi.example/search/?gb=02&&ch=utf-8&pn=1&rn=32&tp=14_7";
					http.setRequest(url,HttpHandler.HttpRequestType.POST);
					http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] data) {
							// resultCode stays 0 unless the body parses to at least one category.
							// Null data and an empty array both send 0, which mHandler shows as a
							// no-result toast.
							int resultCode = 0;

							// The message is obtained from mHandler, so the result is processed by
							// handleMessage on the activity's main thread, where the preference
							// widgets are changed.
							Message msg = mHandler.obtainMessage();

							if(data != null) {
								// new String(data) decodes the body with the platform default
								// charset.
								String[] arrs = DataAnalysis.getREQ_COUPON_ALL_TYPES(new String(data));

								if(arrs != null && arrs.length > 0) {
									resultCode = 1;
									msg.obj = arrs;
								}
							}

							msg.arg2 = resultCode;

							dismissDialog(DIALOG_KEY_PROGRESS);

							mHandler.sendMessage(msg);
						}
					});

					http.execute(url);
				}
			}

			return true;
		}
	};
	
	/**
	 * Creates the progress dialog the first time showDialog is called for DIALOG_KEY_PROGRESS;
	 * other ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_KEY_PROGRESS: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(getString(R.string.dialog_title1));
			progressDialog.setMessage(getString(R.string.dialog_message44));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
					
					// Back and search are consumed so those keys don't close the dialog while the
					// request runs; every other key passes through.
					if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
						
						return true;
					}
					return false;
				}
			});
		} break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there. arg2 carries the result code and obj the category array, both set in onResponse.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int resultCode = msg.arg2;

			if(resultCode == 0) {
				Toast.makeText(CouponSettingActivity.this, getString(R.string.toast_text_coupon_noresult), 2000).show();
			}else {
				String[] arrs = (String[])msg.obj;

				if(arrs != null && arrs.length > 0) {

					StringBuffer sb = new StringBuffer();
					// Old checkboxes are dropped only after a non-empty list has arrived, so a
					// failed fetch leaves the previous list on screen.
					screenPref.removeAll();

					int len = arrs.length;

					for(int i=0; i<len; i++) {
						// Joins the names with commas, e.g. {"a","b"} becomes "a,b", which is the
						// string saved below.
						if(i != 0) {
							sb.append(",");
						}

						sb.append(arrs[i]);

						CheckBoxPreference type	= new CheckBoxPreference(CouponSettingActivity.this);
						// These index-based keys match the ones from createPreferenceHierarchy, so
						// a category at the same position reuses the same stored entry.
						type.setKey(BUNDLE_KEY_COUPON_PROMPT_CONTENT+i);
						type.setTitle(arrs[i]);
						type.setOnPreferenceChangeListener(lis);

						screenPref.addPreference(type);
						
						// Every downloaded category starts checked. setChecked does not go through
						// lis, so no GridManager call is made here.
						type.setChecked(true);
					}

					//保存网络数据到本地
					CouponManagerActivity.updateCouponType(CouponSettingActivity.this, sb.toString());
				}
			}
		}
	};

	/**
	 * 
	 *      :按键面板 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly starts FunctionActivity, calls ResultContainer.destroy(54) and finishes
		// this screen. Returning true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentFunction = new Intent();
			intentFunction.setClass(this, FunctionActivity.class);
			startActivity(intentFunction);
			ResultContainer.destroy(54);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These keys are shared by the preference widgets and the static accessors. COUPON_CONTENT
	 * also serves as the prefix for the numbered category keys.
	 */
	private static final String BUNDLE_KEY_COUPON_PROMPT_OPEN		= "COUPON_OPEN";
	private static final String BUNDLE_KEY_COUPON_PROMPT_CONTENT	= "COUPON_CONTENT";
	private static final String BUNDLE_KEY_COUPON_PROMPT_RANGE		= "COUPON_RANGE";
	private static final String BUNDLE_KEY_COUPON_PROMPT_COUNT		= "COUPON_COUNT";
	private static final String BUNDLE_KEY_COUPON_PROMPT_TYPE		= "COUPON_SHOW_TYPE"; 
	
	/**
	 * Dialog id used by showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int DIALOG_KEY_PROGRESS	= 5;
	
	/**
	 * 
	 *      :设据周边提示功能是否开启 
	 * @param context
	 * @param isOpen
	 */
	public static void setCouponPromptOpen(Context context, boolean isOpen) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(BUNDLE_KEY_COUPON_PROMPT_OPEN, isOpen);
		edit.commit();
	}
	
	/**
	 * 
	 *      :周边提示功能是否开启
	 * @param context
	 * @return
	 */
	public static boolean isCouponPromptOpen(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false when nothing has been stored.
		return sp.getBoolean(BUNDLE_KEY_COUPON_PROMPT_OPEN, false);
	}

	/**
	 * 
	 *      :获取周边提示范围 
	 * @param context
	 * @return
	 */
	public static int getCouponPromptRange(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 500 when unset. A stored value that isn't an integer string makes parseInt
		// throw.
		return Integer.parseInt(sp.getString(BUNDLE_KEY_COUPON_PROMPT_RANGE, "500"));
	}

	/**
	 * 
	 *      :设置周边提示范围 
	 * @param context
	 * @param range
	 */
	public static void setCouponPromptRange(Context context, int range) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		// Stored as a String, e.g. 500 becomes "500", to match what the range ListPreference
		// writes.
		edit.putString(BUNDLE_KEY_COUPON_PROMPT_RANGE, "" + range);
		edit.commit();
	}
	
	/**
	 * 
	 *      :根据参数获得周边提醒数量
	 * @param context
	 * @return      返回提醒内容数量值
	 */
	
	public static int getCouponPromptCount(Context context){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 10 when unset; the value is stored as a string, like the range.
		return Integer.parseInt(sp.getString(BUNDLE_KEY_COUPON_PROMPT_COUNT, "10"));
	}
	
	/**
	 *      :设置周边提醒数量
	 * @param context
	 * @param num     提醒数量
	 */
	public static void setCouponPromptCount(Context context,int num){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(BUNDLE_KEY_COUPON_PROMPT_COUNT, "" + num);
		edit.commit();
		
	}
	/**
	 *      :根据参数获得周边提醒提示类型
	 * @param context
	 * @return      返回提醒方式
	 */
	public static int getCouponPromptType(Context context){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 1 when unset.
		return Integer.parseInt(sp.getString(BUNDLE_KEY_COUPON_PROMPT_TYPE,"1"));
	}
	/**
	 *      :设置周边提醒类型
	 * @param context
	 * @param type    设置提醒方式
	 */
	public static void setCouponPromptType(Context context,int type){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(BUNDLE_KEY_COUPON_PROMPT_TYPE, "" + type);
		edit.commit();
	}
	
	/**
	 * 
	 *      :获取选中的分类 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getCouponSelectedType(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Takes the full key, e.g. COUPON_CONTENT2 for the third category checkbox, and returns
		// false when that key was never stored.
		return sp.getBoolean(key,false);
	}
}
