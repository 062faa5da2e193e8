/*
 * Shows the location messages from the SMS inbox in a list and opens a tapped one as a point of
 * interest. onResume calls showList, which reloads the static messages array and installs the
 * static MyListAdapter. The adapter reads that array, the static inflater and the static
 * selectedMessage list, so onCreate must have run first. A tapped message in state 0 first has its
 * payload downloaded behind progress dialog 5, and the unpacked text and image are stored; other
 * messages are parsed directly. load turns the message text into a POIObject in ResultContainer
 * and opens DetailAddressActivity. Back either hands control to a managing parent or opens a
 * screen chosen by ResultContainer.loc_message_from_where.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.ellaza.android.CountryInfo;
import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocMessageInboxActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private static String TAG = LocMessageInboxActivity.class.getSimpleName();
	private TextView tv_favorite_manager_text;
	private ListView lv_favorite_manager_list;
	/**
	 * Static so the static MyListAdapter can query messages and inflate rows; it holds the most
	 * recently created instance of this activity.
	 */
	private static Context mContext;
	private static LayoutInflater mInflater;

	/**
	 * When true, getView makes each row's check box visible; it is set through
	 * MyListAdapter(boolean) and shared by every adapter instance.
	 */
	public static boolean managed=false;
	/**
	 * Rows are indexed by position into this array, both in the adapter and in onItemClick, so it
	 * must be reassigned together with the adapter.
	 */
	public static LocationMessage[] messages;
	
	/**
	 * List positions whose check boxes are ticked; onCreate recreates it empty, so selections do
	 * not carry over to a new instance.
	 */
	public static List<Integer> selectedMessage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_favorite_manager);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		selectedMessage=new ArrayList<Integer>();
		tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
		lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);
		lv_favorite_manager_list.setOnItemClickListener(this);
		
	}

	
	public void showList(){
		// Runs on every onResume, so the list is rebuilt from the store each time; a null or empty
		// result hides the list and shows the text view instead.
		messages = LocationSmsUtil.queryAllInLocSms(mContext);
		if (messages != null && messages.length > 0) {
			lv_favorite_manager_list.setVisibility(View.VISIBLE);
			tv_favorite_manager_text.setVisibility(View.GONE);
			// The adapter constructor queries the store again and reassigns messages, so the array
			// is read twice here.
			lv_favorite_manager_list.setAdapter(new MyListAdapter());
		} else {
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes messages directly, because the adapter's getItem and getItemId both
		// return the position.
		LocationMessage locM = messages[position];
		// A state 0 message is treated as content that holds only the tag followed by a download
		// address. Everything after the first occurrence of the bracketed tag becomes the URL,
		// which is fetched while progress dialog 5 shows, and parsing waits until the download
		// succeeds.
		if (locM.state == 0) {
			showDialog(5);
			String url = locM.content.substring(locM.content.indexOf("[\u56fe\u5427\u670d\u52a1]") + "[\u56fe\u5427\u670d\u52a1]".length());
			getNewLocationMMS(locM, url);
		} else {
			// State 2 is written back through updateSmsState before parsing; state 1 and any other
			// value are parsed as they are.
			if (locM.state == 2) {
				LocationSmsUtil.updateSmsState(this, locM.id);
			}
			load(locM);
		}
	}
	
	private void load(LocationMessage locM){
		// Group 2 is the text between the tag and the extra-info label. Group 4 is the extra info,
		// and the [\s\S] class lets it span line breaks. Group 6 is everything after ') ID:' up to
		// the end.
		Pattern pattern = Pattern.compile("^(\\[\u56fe\u5427\u670d\u52a1\\])(.*?)(\\(\u9644\u52a0\u4fe1\u606f:)([\\s\\S]*)(\\) ID:)(.*?)$");
		Matcher m = pattern.matcher(locM.content);
		// Content that does not fit the pattern only shows a toast, and the activity stays open.
		if (!m.find()) {
			Toast.makeText(this, getResources().getString(R.string.dialog_message60),2000).show();
		}else{
			POIObject poi = new POIObject();
			// The regex \\ matches one literal backslash, so 'Cafe\Main St' gives name 'Cafe' and
			// address 'Main St' and leaves the phone unset; any fields beyond the third are
			// ignored.
			String[] info = m.group(2).split("\\\\");
			if (info.length > 0)
				poi.setName(info[0]);
			if (info.length > 1)
				poi.setAddress(info[1]);
			if (info.length > 2)
				poi.setPhone(info[2]);
			// Only the part of group 6 before the first '|' is decoded; for 'abc|xyz' that part is
			// 'abc'. decodeID's array supplies longitude, latitude and type at indexes 0, 1 and 2.
			int[] latlon = MUtils.decodeID(m.group(6).split("\\|")[0]);
			poi.setLon(latlon[0]);
			poi.setLat(latlon[1]);
			poi.setType(latlon[2]);
			
			// The detail text has three lines: the sender (the contact name, or the number when
			// the name is null or empty), then the date and time, then the extra info from group
			// 4.
			StringBuffer detail = new StringBuffer();
			detail.append(getString(R.string.loc_message_send_name));
			if (locM.name != null && !locM.name.equals("")) {
				detail.append(locM.name);
			} else {
				detail.append(locM.num);
			}
			detail.append("\n");
			detail.append(getString(R.string.loc_message_send_date));
			detail.append(Utils.getDate(locM.date,this) + " " + Utils.getTime(locM.date));
			detail.append("\n");
			detail.append(getString(R.string.loc_message_exinfo));
			detail.append(m.group(4));
			poi.setDetail(detail.toString());
			
			// DetailAddressActivity reads the clone, and the photo path is set only on the clone,
			// not on poi.
			ResultContainer.mPOIObject = POIObject.clonePOI(poi);
			if (locM.other != null && locM.other.length() > 0)
				ResultContainer.mPOIObject.setPhotoPath(locM.other);
			
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, DetailAddressActivity.class);
			// 41 tells DetailAddressActivity where it was opened from, and finish removes this
			// list from the back stack.
			intentDetail.putExtra("FROM_WHERE", 41);
			startActivity(intentDetail);
			finish();
		}
	}
	
	/**
	 * Kept in a field so the progress dialog's back-key handler can cancel the request in flight.
	 */
	private NaviHttpHandler http;
	private void getNewLocationMMS(final LocationMessage loc, String url) {
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] datas) {
				// The response is handled only when dismissProgressDialog returns true; otherwise
				// it is dropped. A null body or a failed save posts message 1, which shows warning
				// dialog 9.
				if (dismissProgressDialog()) {
					if (datas == null) {
						handler.sendEmptyMessage(1);
					} else {
						String uri = LocationPictureManager.saveMMStoSD(datas);
						if (uri == null) {
							handler.sendEmptyMessage(1);
						} else {
							loadData(loc);
						}
					}
				}
			}
		});
		http.execute(url);
	}
	
	private void loadData(LocationMessage loc) {
		// Index 0 of the result becomes the new message text and index 1 the image path. Both are
		// stored and the state is updated. The same values are copied into loc so that load parses
		// the unpacked text rather than the download address.
		String[] str = LocationPictureManager.getImageFromZip();
		LocationSmsUtil.updateSmsContent(this, loc.id, str[0]);
		LocationSmsUtil.updateSmsURI(this, loc.id, str[1]);
		LocationSmsUtil.updateSmsState(this, loc.id);
		loc.content = str[0];
		loc.other = str[1];
		load(loc);
	}
	
	/**
	 * Failures from the download callback arrive here; only what == 1 is handled, and it shows
	 * dialog 9.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showDialog(9);
				break;
			}
		};
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
			dialog = this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.dialog_message68));
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent evnet) {
					boolean result = true;
					// The search key is consumed, so it does nothing while loading. The back key
					// cancels the HTTP request and then falls through to return false, which
					// leaves it to the dialog's own back handling to close it.
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						result = true;
						break;
					case KeyEvent.KEYCODE_BACK:
						http.cancel(true);
						// fall through
					default:
						result = false;
						break;
					}
					return result;
				}
			});
			break;
		case 9:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_warn)
			.setMessage(getString(R.string.dialog_message59))
			.setPositiveButton(R.string.cmd_ok, null).create();
			break;
			case 10:
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_warn)
				.setMessage(getString(R.string.dialog_message60))
				.setPositiveButton(R.string.cmd_ok, null)
				.create();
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
			  backActivity();
			  result=true;
		  break;
		  default:
			  result = super.onKeyDown(keyCode, event);
			  break;
		  }
		return result;
	}
	 
	private void backActivity(){
		// When the activity is hosted by a LocMessageActivity in managed mode, back only asks the
		// parent to leave that mode, and this activity is not finished.
		if(getParent() != null){
			Activity ac = getParent();
			if(((LocMessageActivity)ac).isManaged()){
				((LocMessageActivity)ac).setManagedAndExit(true);
				return;
			}
		}
		// Otherwise the screen to open depends on where the message list was entered from. A value
		// with no case opens nothing, but the activity still finishes.
		switch (ResultContainer.loc_message_from_where) {
		case 1:
			// For origin 1, if the current POI lies outside the current country, the last centre
			// point is saved and the country is switched to the one containing the POI before the
			// map opens.
			if(ResultContainer.mPOIObject!=null&&!ResultContainer.isInCurrentCountry(this,ResultContainer.mPOIObject.getNaviLon(), ResultContainer.mPOIObject.getNaviLat())){
				ResultContainer.saveLastCenterCarPoint(this);
				CountryInfo ci=MapbarJNI.getInstance(this).getCountryInfoByPoint(ResultContainer.mPOIObject.getNaviLon(), ResultContainer.mPOIObject.getNaviLat());
				SettingsUtils.updateState(this, 22, ci.mIndex,0);
				ResultContainer.setOtherCountryChange(this, ci);
			}
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
		break;
		case 15:
			Intent intentFunction = new Intent();
			intentFunction.setClass(this, FunctionActivity.class);
			startActivity(intentFunction);
		break;
		case 5:
			Intent intentSearchKeyword = new Intent();
			intentSearchKeyword.setClass(this, SearchActivity.class);
			intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
			startActivity(intentSearchKeyword);
		break;
		case 97:
			Intent functionIntent=new Intent();
			functionIntent.setClass(this, SoftFunctionActivity.class);
			startActivity(functionIntent);
		break;
		
		case 66:
			Intent intent=new Intent();
			intent.setClass(this, ViewActivity.class);
			startActivity(intent);
		break;
		case 14:
			Intent intentCar=new Intent();
			intentCar.setClass(this, SearchNearbyAroundActivity.class);
			startActivity(intentCar);
		break;
	}
		finish();
		
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// Reloading here rather than in onCreate picks up state changes made while the activity
		// was in the background.
		showList();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
		MapbarExternal.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}


/**
 * Static, so it reaches the outer class only through its static fields; each constructor reloads
 * messages from the inbox store.
 */
public static class MyListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	
	public MyListAdapter(){
		messages = LocationSmsUtil.queryAllInLocSms(mContext);
	}
	
	public MyListAdapter(boolean isManaged){
		managed=isManaged;
		messages=LocationSmsUtil.queryAllInLocSms(mContext);
	}
	@Override
	public int getCount() {
		int count = 0;
		if (messages != null && messages.length > 0) {
			count = messages.length;
		}
		return count;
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
		// A new row is inflated on every call and convertView is ignored, so a check box never
		// carries over an old id or listener.
		View item = mInflater.inflate(R.layout.qw_message_item, parent, false);
		TextView name = (TextView) item.findViewById(R.id.locMeg_name);
		TextView time = (TextView) item.findViewById(R.id.locMeg_time);
		CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkbox1);
		// The ticked state is restored before the listener is attached, so restoring it does not
		// add the position again.
		if(selectedMessage.contains(position)){
			checkbox.setChecked(true);
		}
		checkbox.setOnCheckedChangeListener(this);
		// The check box id is set to the row position, and onCheckedChanged reads it back as the
		// position to store.
		checkbox.setId(position);
		if(managed){
			checkbox.setVisibility(View.VISIBLE);
		}
		final LocationMessage message = messages[position];
		// A null entry yields a null view.
		if (message == null) {
			item = null;
		} else {
			if (message.name != null && !message.name.equals("")) {
				name.setText(message.name);
			} else {
				name.setText(message.num);
			}
			time.setText(Utils.getTime(messages[position].date));
			ImageView statu = (ImageView) item.findViewById(R.id.locMeg_statu);
			// State 1 rows are drawn grey and normal with the read icon; every other state is
			// drawn black and bold with the reply icon.
			if (message.state == 1) {
				statu.setImageResource(R.drawable.ic_sms_mark_as_read);

				name.setTextColor(android.graphics.Color.GRAY);
				name.setTypeface(null, Typeface.NORMAL);

				time.setTextColor(android.graphics.Color.GRAY);
				time.setTypeface(null, Typeface.NORMAL);
			} else {
				statu.setImageResource(R.drawable.ic_sms_reply);

				name.setTextColor(android.graphics.Color.BLACK);
				name.setTypeface(null, Typeface.BOLD);

				time.setTextColor(android.graphics.Color.BLACK);
				time.setTypeface(null, Typeface.BOLD);
			}
		}
		return item;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox ck=(CheckBox) buttonView;
		if(isChecked){
			if(selectedMessage!=null&&!selectedMessage.contains(ck.getId())){
				selectedMessage.add(ck.getId());
			}
		}else{
			if(selectedMessage!=null&&selectedMessage.size()>0){
				for(int i=0;i<selectedMessage.size();i++){
					if(ck.getId()==selectedMessage.get(i)){
						// remove(int) removes by index, not by value. i-- re-checks the element
						// that shifts into slot i, so every copy of the position is removed.
						selectedMessage.remove(i);
						i--;
					}
				}
				
			}
		}
	}

}

}
