/*
 * An Android screen for editing a point of interest kept in the shared ResultContainer state.
 * Depending on ResultContainer.detail_edit_action, it either stores the point as a favorite
 * (actions 1 and 2) or sends it as a text message to chosen contacts (action 3). setInfo fills the
 * form from ResultContainer.detail_edit_poi, and one TextWatcher copies every later edit back into
 * that POI and into ResultContainer.detail_edit_phone through saveInfo. The operate button and
 * every menu item go through optionSelecte, which calls either save and update, or send. Saving
 * reports its result in dialog 1, whose OK button leaves through backActivity. Sending may first
 * upload a photo, then sends one SMS per contact, chained through a broadcast receiver, and
 * records each attempt with LocationSmsUtil.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;
import com.ellaza.sms.SMSReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DetailEditAddressActivity extends MSubActivity implements View.OnClickListener {
	private static final String TAG = "DetailEditAddressActivity";

	private LayoutInflater mMainInflater;

	private LinearLayout ll_editor_sendsms;
	private LinearLayout ll_editor_managefav;

	private Button btn_editor_recipient;
	private EditText btn_editor_favoriteteam;
	private EditText et_editor_recipient;
	private EditText et_editor_name;
	private EditText et_editor_address;
	private EditText et_editor_phone;
	private Button btn_operate;

	private List<String> teams;
	private HashMap<String, Vector<POIObject>> hmPois;

	private Dialog alertDialog;

	private Menu mMenu;

	private String alertWord;

	/**
	 * The same action string is used for the PendingIntent broadcast and for the receiver's
	 * IntentFilter, so the two must match.
	 */
	private String SENT = "SMS_SENT";
	/**
	 * The contact being sent to right now, as a {name, number} pair; the receiver reads it when
	 * that message's result arrives.
	 */
	private String[] sendPhone;
	private String sendPhoto;
	/**
	 * sendMessage is the text actually sent, which becomes a link after a photo upload;
	 * saveMessage is the full info text written to the local history.
	 */
	private String sendMessage;
	private String saveMessage;
	private List<String[]> lContact;
	/**
	 * sendOKNum plus sendErrNum is both the number of results received so far and the index of the
	 * next contact in lContact.
	 */
	private int sendOKNum;
	private int sendErrNum;
	private PendingIntent sentPI;
	private boolean bSendMMS;
	/**
	 * Lets onDestroy unregister the receiver when a send chain is cut off part way.
	 */
	private boolean bReceiverRegistered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_detail_address_editor);
		mMainInflater = LayoutInflater.from(this);
		ll_editor_sendsms = (LinearLayout) findViewById(R.id.ll_editor_sendsms);
		ll_editor_managefav = (LinearLayout) findViewById(R.id.ll_editor_managefav);
		btn_editor_recipient = (Button) findViewById(R.id.btn_editor_recipient);
		btn_editor_favoriteteam = (EditText) findViewById(R.id.btn_editor_favoriteteam);
		et_editor_recipient = (EditText) findViewById(R.id.et_editor_recipient);
		et_editor_name = (EditText) findViewById(R.id.et_editor_name);
		et_editor_address = (EditText) findViewById(R.id.et_editor_address);
		et_editor_phone = (EditText) findViewById(R.id.et_editor_phone);
		btn_operate = (Button) findViewById(R.id.btn_operate);
		// setInfo runs before the watchers below are attached, so its setText calls here do not
		// trigger saveInfo.
		setInfo();
		btn_editor_recipient.setOnClickListener(this);
		btn_editor_favoriteteam.setOnClickListener(this);
		btn_operate.setOnClickListener(this);

		// All four fields share one watcher, so any change rewrites the POI's name, address and
		// phone and rebuilds the whole recipient list.
		et_editor_recipient.addTextChangedListener(tw);
		et_editor_name.addTextChangedListener(tw);
		et_editor_address.addTextChangedListener(tw);
		et_editor_phone.addTextChangedListener(tw);
	}

	private void setInfo() {
		// An existing edit object is kept as it is; one is built from mPOIObject only when none
		// exists yet.
		if (ResultContainer.mPOIObject != null || ResultContainer.detail_edit_poi != null) {
			if (ResultContainer.detail_edit_poi == null) {
				ResultContainer.detail_edit_poi = POIObject.clonePOI(ResultContainer.mPOIObject);
			}
			String detail = ResultContainer.detail_edit_poi.getDetail();
			// Only the first 400 characters of the detail are kept; a 450-character detail is cut
			// to characters 0 through 399.
			int maxLength = 400;
			if (detail.length() > maxLength) {
				ResultContainer.detail_edit_poi.setDetail(detail.substring(0, maxLength));
			}
			// Read before any setText: when the watchers are attached (onResume), each setText
			// copies the fields not yet set back into the POI.
			String address = ResultContainer.detail_edit_poi.getAddress(), phone = ResultContainer.detail_edit_poi.getPhone();
			et_editor_name.setText(ResultContainer.detail_edit_poi.getName());
			et_editor_address.setText(address);
			et_editor_phone.setText(phone);
			// Each case picks the title, which panels stay visible and the operate button's label;
			// any other action value leaves the layout unchanged.
			switch (ResultContainer.detail_edit_action) {
				case 1:
					DetailEditActivity.setTitle(getString(R.string.menu_text_map_favorites));
					ll_editor_managefav.setVisibility(View.GONE);
					ll_editor_sendsms.setVisibility(View.GONE);

					// getTeam also fills teams and hmPois, which showAlert and save read later.
					btn_editor_favoriteteam.setText(getTeam());
					btn_operate.setText(R.string.menu_text_save);
					break;
				case 2:
					DetailEditActivity.setTitle(getString(R.string.menu_text_edit_favorites));
					ll_editor_managefav.setVisibility(View.GONE);
					ll_editor_sendsms.setVisibility(View.GONE);
					btn_editor_favoriteteam.setText(getTeam());
					btn_operate.setText(R.string.menu_text_save);
					break;
				case 3:
					DetailEditActivity.setTitle(getString(R.string.title_send_sms));
					ll_editor_managefav.setVisibility(View.GONE);
					// Each {name, number} pair becomes "name<number>," or, with an empty name,
					// "number,"; for example {"Home","123"} gives "Home<123>,". The trailing comma
					// does no harm, because split drops trailing empty strings.
					if (ResultContainer.detail_edit_phone != null && ResultContainer.detail_edit_phone.size() > 0) {
						StringBuffer sb = new StringBuffer();
						for (String[] s : ResultContainer.detail_edit_phone) {
							if (s[0].length() == 0) {
								sb.append(s[1] + ",");
							} else {
								sb.append(s[0] + "<" + s[1] + ">,");
							}
						}
						et_editor_recipient.setText(sb.toString());
					}
					btn_operate.setText(R.string.menu_text_send);
					break;
			}
		}
	}

	/**
	 * Splits the stored team string on commas into teams, then groups every stored favorite by
	 * team into hmPois. A favorite whose team is empty or not listed is counted under
	 * default_useful_favoriteTeam. Returns the POI's own team when it is listed; otherwise it
	 * assigns the first team. For example, with teams "A,B" a POI in team "C" is moved to "A".
	 */
	private String getTeam() {
		teams = new ArrayList<String>();
		String[] tmps = ResultContainer.getFavoriteTeam(this).split(",");
		for (int i = 0; i < tmps.length; i++) {
			teams.add(tmps[i]);
		}

		hmPois = new HashMap<String, Vector<POIObject>>();
		Vector<POIObject> vPois;
		SearchResult mSearchResult = MapbarJNI.getInstance(this).getFavorite();
		if (mSearchResult != null && mSearchResult.getTotalCount() != 0) {
			vPois = mSearchResult.getPOIs();
			if (vPois != null && !vPois.isEmpty()) {
				for (int i = 0; i < vPois.size(); i++) {
					POIObject mPOIObject = vPois.elementAt(i);
					String team = mPOIObject.getTeamName();
					if (team.equals("") || !teams.contains(team)) {
						team = ResultContainer.default_useful_favoriteTeam;
					}
					// A fresh vector is replaced by the stored one when the team already exists,
					// so put then stores the same grown vector again.
					Vector<POIObject> tmp = new Vector<POIObject>();
					if (hmPois.containsKey(team)) {
						tmp = hmPois.get(team);
					}
					tmp.addElement(mPOIObject);
					hmPois.put(team, tmp);
				}
			}
		}
		String team;
		if (teams.contains(ResultContainer.detail_edit_poi.getTeamName())) {
			team = ResultContainer.detail_edit_poi.getTeamName();
		} else {
			ResultContainer.detail_edit_poi.setTeamName(teams.get(0));
			team = teams.get(0);
		}
		return team;
	}

	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			saveInfo();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
			// Opens contact search with origin code 76 and finishes this screen, so the edit state
			// carries over only through ResultContainer.
			case R.id.btn_editor_recipient:
				Intent intentContactSearch = new Intent();
				intentContactSearch.setClass(this, ContactSearchActivity.class);
				intentContactSearch.putExtra("FROM_WHERE", 76);
				startActivity(intentContactSearch);
				finish();
				return;
			case R.id.btn_editor_favoriteteam:
				showAlert();
				break;
			case R.id.btn_operate:
				optionSelecte();
				break;
		}
	}

	/**
	 * Lists the teams from the last getTeam call. A tap sets both the field text and the POI's
	 * team, then closes the dialog through the alertDialog field.
	 */
	private void showAlert() {
		ListView view = (ListView) mMainInflater.inflate(R.layout.single_choice_list, null);

		String[] tmp = new String[teams.size()];
		for (int i = 0; i < teams.size(); i++) {
			tmp[i] = teams.get(i);
		}

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item, tmp);

		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btn_editor_favoriteteam.setText(teams.get(position));
				ResultContainer.detail_edit_poi.setTeamName(teams.get(position));
				alertDialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		alertDialog = builder.show();
	}

	private void backActivity() {
		// The destination depends on where the editor was opened from: 1 returns to the map and
		// clears mPOIObject, 70 returns to the detail screen, and 85 defers to ResultContainer.
		// Any other value starts nothing and does not finish, but the container is still reset.
		switch (ResultContainer.detail_edit_frome_where) {
			case 1:
				ResultContainer.mPOIObject = null;
				Intent intentMMap = new Intent();
				intentMMap.setClass(this, MMapActivity.class);
				this.startActivity(intentMMap);
				finish();
				break;
			case 70:
				Intent intentDetail = new Intent();
				intentDetail.setClass(this, DetailAddressActivity.class);
				this.startActivity(intentDetail);
				finish();
				break;
			case 85:
				ResultContainer.startTargetActivity(this);
				finish();
				break;
		}
		ResultContainer.destroy(75);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through backActivity, so the ResultContainer
		// cleanup runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.detail_edit_menu, menu);
		mMenu = menu;
		setMenu();
		return result;
	}

	private void setMenu() {
		// mMenu is null until the options menu is first created, which can come after onResume
		// calls this.
		if (mMenu != null) {
			switch (ResultContainer.detail_edit_action) {
				case 1:
				case 2:
					mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_save));
					break;
				case 3:
					mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_send));
					break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item triggers the save or send action, whichever item was chosen.
		optionSelecte();
		return super.onOptionsItemSelected(item);
	}

	private void optionSelecte() {
		// Clearing the flag first keeps onResume from running the action again on the next resume.
		ResultContainer.detail_edit_option_selected = false;
		switch (ResultContainer.detail_edit_action) {
			case 1:
			case 2:
				save();
				break;
			case 3:
				send();
				break;
		}
	}

	private void save() {
		// A POI with a zero latitude or longitude, or with an empty name, is rejected with a toast
		// before anything is stored.
		if (ResultContainer.detail_edit_poi.getLat() == 0 || ResultContainer.detail_edit_poi.getLon() == 0) {
			Toast.makeText(DetailEditAddressActivity.this, getResources().getString(R.string.dialog_message7), 2 * 1000).show();
			return;
		}
		if (ResultContainer.detail_edit_poi.getName().equals("")) {
			Toast.makeText(DetailEditAddressActivity.this, getResources().getString(R.string.dialog_message8), 2 * 1000).show();
			return;
		}
		int favId = getHaveFavId();
		if (favId == -1) {
			// a new favorite must not push its team over the limit
			int count = 1;
			String team = ResultContainer.detail_edit_poi.getTeamName();
			// For example, a team that already holds 256 favorites gives a count of 257 and is
			// rejected, while one holding 255 gives 256 and passes.
			if (hmPois.containsKey(team)) {
				count += hmPois.get(team).size();
			}
			if (count > 256) {
				Toast.makeText(DetailEditAddressActivity.this, getResources().getString(R.string.dialog_message10), 2 * 1000).show();
				return;
			}
		}
		// Overwriting an existing favorite needs confirmation; Cancel leaves the store unchanged.
		if (favId != -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.dialog_message11));
			builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					update(favId);
				}
			});
			builder.setNegativeButton(getString(R.string.button_text_cancle), null);
			builder.show();
		} else {
			update(favId);
		}
	}

	private void update(final int favId) {
		boolean rc = false;
		// a detail starting with an ideographic space gets a leading ASCII space
		String tmpStr = ResultContainer.detail_edit_poi.getDetail();
		if (tmpStr != null && tmpStr.startsWith("\u3000")) {
			ResultContainer.detail_edit_poi.setDetail(" " + tmpStr);
		}
		// The team stored is the field text, which wins over any team already on the POI.
		ResultContainer.detail_edit_poi.setTeamName(btn_editor_favoriteteam.getText().toString());

		if (favId != -1) {
			rc = MapbarJNI.getInstance(DetailEditAddressActivity.this).updateFavorite(favId, ResultContainer.detail_edit_poi.getLon(),
					ResultContainer.detail_edit_poi.getLat(), ResultContainer.detail_edit_poi.getNaviLon(), ResultContainer.detail_edit_poi.getNaviLat(),
					ResultContainer.detail_edit_poi.getType(), ResultContainer.detail_edit_poi.getName(), ResultContainer.detail_edit_poi.getAddress(),
					ResultContainer.detail_edit_poi.getPhone(), ResultContainer.detail_edit_poi.getRegionName(), ResultContainer.detail_edit_poi.getDetail(),
					ResultContainer.detail_edit_poi.getTeamName(), ResultContainer.detail_edit_poi.getPhotoPath());
			if (rc) {
				alertWord = getString(R.string.dialog_message15);
			} else {
				alertWord = getString(R.string.dialog_message16);
			}
		} else {
			rc = MapbarJNI.getInstance(DetailEditAddressActivity.this).addFavorite(ResultContainer.detail_edit_poi.getLon(),
					ResultContainer.detail_edit_poi.getLat(), ResultContainer.detail_edit_poi.getNaviLon(), ResultContainer.detail_edit_poi.getNaviLat(),
					ResultContainer.detail_edit_poi.getType(), ResultContainer.detail_edit_poi.getName(), ResultContainer.detail_edit_poi.getAddress(),
					ResultContainer.detail_edit_poi.getPhone(), ResultContainer.detail_edit_poi.getRegionName(), ResultContainer.detail_edit_poi.getDetail(),
					ResultContainer.detail_edit_poi.getTeamName(), ResultContainer.detail_edit_poi.getPhotoPath());
			if (rc) {
				alertWord = getString(R.string.dialog_message6);
			} else {
				alertWord = getString(R.string.dialog_message43);
			}
		}
		// After a successful add or update, mPOIObject becomes a copy of the edited POI, and its
		// favorite id is looked up again, so a newly added favorite picks up its id.
		if (rc) {
			ResultContainer.mPOIObject = POIObject.clonePOI(ResultContainer.detail_edit_poi);
			ResultContainer.mPOIObject.setFavID(getHaveFavId());
		}
		// The message is set in onPrepareDialog, so alertWord must be assigned before this call.
		showDialog(1);
	}

	private int getHaveFavId() {
		// In edit mode (action 2) the POI's stored id is used; otherwise the store is searched by
		// type plus the current name and address field text. -1 means no match.
		return ResultContainer.detail_edit_action == 2 ? ResultContainer.detail_edit_poi.getFavID() : MapbarJNI.getInstance(DetailEditAddressActivity.this)
				.findFavoriteItem(ResultContainer.detail_edit_poi.getType(), et_editor_name.getText().toString(), et_editor_address.getText().toString());
	}

	private void send() {
		List<String[]> phones = ResultContainer.detail_edit_phone;
		// Each number is normalized with Utils.availPhoneNum and written back into the shared
		// pair. Pairs whose number ends up null or empty are left out of lContact.
		if (phones != null && phones.size() != 0) {
			lContact = new ArrayList<String[]>();
			for (String[] phone : phones) {
				phone[1] = Utils.availPhoneNum(phone[1]);
				if (phone[1] != null && phone[1].length() != 0) {
					lContact.add(phone);
				}
			}
			if (lContact.size() == 0) {
				Toast.makeText(DetailEditAddressActivity.this, getResources().getString(R.string.loc_message_send_state_noadd), 2 * 1000).show();
				return;
			}
			// Resetting the counters makes sendSingleMsg start at the first contact and register
			// the receiver again.
			sendOKNum = 0;
			sendErrNum = 0;
			bSendMMS = false;
			showDialog(0);
			saveMessage = getInfo();
			Vector<File> fileList = new Vector<File>();
			if (ResultContainer.detail_edit_poi.getPhotoPath() != null && ResultContainer.detail_edit_poi.getPhotoPath().length() > 0) {
				// with a photo, upload it first and send the returned link by SMS
				sendPhoto = ResultContainer.detail_edit_poi.getPhotoPath();
				File file = new File(sendPhoto);
				fileList.add(file);
				bSendMMS = true;
				// The MMS temp file is built from the photo file plus a file holding the info
				// text, and is then uploaded.
				fileList.add(LocationPictureManager.getMMSInfoFile(saveMessage));
				LocationPictureManager.composeMMSFile(fileList);
				LocationPictureManager.sendLocationMMS(this, "http://wireless.navi.example/space/?ch=UTF-8&tp=15_1", LocationPictureManager.getMMSTempFile(), new HttpHandler.HttpHandlerListener() {
					@Override
					public void onResponse(int ret, String error, byte[] responseData) {
						// The response is acted on only while isNotProgressDialogDismiss() returns
						// true; otherwise it is dropped.
						if (isNotProgressDialogDismiss()) {
							boolean bSend = true;
							if (responseData == null) {
								bSend = false;
							} else {
								String url = DataAnalysis.getURLFromMMS(responseData);
								if (url == null || url.length() == 0) {
									bSend = false;
								} else {
									sendMessage = "[\u56fe\u5427\u670d\u52a1]" + url;
								}
							}
							// When the upload fails or returns no link, each contact gets a
							// history record with state 0, and no SMS is sent.
							if (!bSend) {
								for (String[] tmp : lContact) {
									saveMessage(tmp, saveMessage, sendPhoto, 0, System.currentTimeMillis());
								}
								setSendMMSState(false);
							} else {
								sendSingleMsg();
							}
						}
					}
				});
			} else {
				// Without a photo, the sent text and the recorded text are the same.
				sendMessage = saveMessage;
				sendSingleMsg();
			}
		} else {
			Toast.makeText(DetailEditAddressActivity.this, getResources().getString(R.string.loc_message_send_state_noadd), 2 * 1000).show();
		}
	}

	// sends to the contacts one after another; the sent broadcast triggers the next one
	private void sendSingleMsg() {
		if (lContact != null) {
			// With three contacts, messages go to indexes 0, 1 and 2, each after the previous
			// result arrives. Once three results are in, the sum is 3 and the chain ends. One
			// failure produces the fail message followed by "(1)".
			int sendNum = sendOKNum + sendErrNum;
			if (sendNum == 0) {
				// The PendingIntent and the receiver are set up only on the first step, when no
				// result has been counted yet.
				sentPI = PendingIntent.getBroadcast(DetailEditAddressActivity.this, 0, new Intent(SENT), 0);
				registerReceiver(smsReceiver, new IntentFilter(SENT));
				bReceiverRegistered = true;
			}
			if (sendNum < lContact.size()) {
				sendPhone = lContact.get(sendNum);
				sendSMS();
			} else {
				if (sendErrNum > 0) {
					alertWord = new StringBuilder(getResources().getString(R.string.loc_mms_sending_fail)).append("(").append(sendErrNum).append(")").toString();
					handler.sendEmptyMessage(0);
				} else {
					setSendMMSState(true);
				}
				unregisterReceiver(smsReceiver);
				bReceiverRegistered = false;
			}
		}
	}

	private void sendSMS() {
		ResultContainer.send(DetailEditAddressActivity.this, sendPhone[1], sendMessage, sentPI);
	}

	private SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();

	private class SmsReceiverBroadCast extends BroadcastReceiver {
		/**
		 * RESULT_OK counts as a success (state 1); any other result code counts as a failure
		 * (state 0). The attempt is recorded for sendPhone, and then the next contact is sent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int state;
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					state = 1;
					DebugManager.println(TAG, "send sms success!!!!");
					sendOKNum++;
					break;
				default:
					state = 0;
					DebugManager.println(TAG, "send sms fail!!!!");
					sendErrNum++;
					break;
			}
			saveMessage(sendPhone, saveMessage, sendPhoto, state, System.currentTimeMillis());
			sendSingleMsg();
		}
	}

	/**
	 * Picks the success or failure text, then posts message 0 so the handler swaps the progress
	 * dialog for the result dialog. Temporary MMS files are removed only when a photo was sent.
	 */
	private void setSendMMSState(boolean bState) {
		if (bState) {
			alertWord = getResources().getString(R.string.loc_mms_sending_success);
		} else {
			alertWord = getResources().getString(R.string.loc_mms_sending_fail);
		}
		handler.sendEmptyMessage(0);
		if (bSendMMS) {
			LocationPictureManager.deleteTmpFiles();
		}
	}

	private String getInfo() {
		// Builds prefix, name\address\phone, the detail in parentheses, and an ID encoded from the
		// navigation coordinates with 10000. A CRC of that whole text is then appended after "|",
		// so the CRC must be computed last.
		StringBuffer sb = new StringBuffer("[\u56fe\u5427\u670d\u52a1]");
		if (ResultContainer.detail_edit_poi != null) {
			sb.append(ResultContainer.detail_edit_poi.getName() + "\\");
			sb.append(ResultContainer.detail_edit_poi.getAddress() + "\\");
			sb.append(ResultContainer.detail_edit_poi.getPhone());
			sb.append("(\u9644\u52a0\u4fe1\u606f:" + ResultContainer.detail_edit_poi.getDetail() + ")");
			sb.append(" ID:" + MUtils.encodeID(ResultContainer.detail_edit_poi.getNaviLon(), ResultContainer.detail_edit_poi.getNaviLat(), 10000));
			String crc = MUtils.getCRCCode(sb.toString());
			sb.append("|" + crc);
		}
		return sb.toString();
	}

	/**
	 * The name comes from the pair, else from a contact lookup by number, else is empty. The
	 * record is stored as type 1, with the photo path in other. A null pair is skipped.
	 */
	private void saveMessage(String[] phone, String msg, String photo, int state, long time) {
		if (phone != null) {
			LocationMessage locMessage = new LocationMessage();
			String name;
			if (phone[0] != null && phone[0].length() > 0) {
				name = phone[0];
			} else {
				name = SMSReceiver.getContactName(this, phone[1]);
				if (name == null) {
					name = "";
				}
			}
			locMessage.name = name;
			locMessage.num = phone[1];
			locMessage.content = msg;
			locMessage.type = 1;
			locMessage.state = state;
			locMessage.date = time;
			locMessage.other = photo;
			LocationSmsUtil.insertLocSms(this, locMessage);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			case 0:
				// kept in the inherited progress dialog field so the base class can dismiss it
				dialog = new ProgressDialog(this);
				dialog.setMessage(getResources().getString(R.string.loc_message_MMS_sending));
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (bSendMMS) {
								LocationPictureManager.http.cancel(true);
							}
						}
						return false;
					}
				});
				result = dialog;
				break;
			case 1:
				// OK on the result dialog leaves the screen through backActivity.
				result = new AlertDialog.Builder(this).setMessage(alertWord).setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						backActivity();
					}
				}).create();
				break;
			default:
				return super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onCreateDialog runs only once per id, so the message is refreshed here on every
		// showDialog(1), because alertWord differs between saves and sends.
		if (id == 1) {
			((AlertDialog) dialog).setMessage(alertWord);
		}
	}

	/**
	 * The handler is created on the main thread, so message 0 always handles the dialogs there.
	 * The result dialog is shown only when dismissProgressDialog() returns true.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (dismissProgressDialog()) {
						showDialog(1);
					}
					break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(DetailEditAddressActivity.TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(DetailEditAddressActivity.TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(DetailEditAddressActivity.TAG, "====================onResume");
		// Runs an action that was requested while this screen was not in front.
		if (ResultContainer.detail_edit_option_selected) {
			optionSelecte();
		}
		// Coming from an outside call switches to add mode (action 1) with no edit object, so
		// setInfo rebuilds the POI from mPOIObject and the menu label is reset.
		if (ResultContainer.detail_edit_from_outcall) {
			ResultContainer.detail_edit_from_outcall = false;
			ResultContainer.detail_edit_poi = null;
			ResultContainer.detail_edit_action = 1;
			setInfo();
			setMenu();
		}
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(DetailEditAddressActivity.TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(DetailEditAddressActivity.TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered only while a send chain is still in progress.
		if (bReceiverRegistered) {
			unregisterReceiver(smsReceiver);
			bReceiverRegistered = false;
		}
		super.onDestroy();
		DebugManager.println(DetailEditAddressActivity.TAG, "====================onDestroy");
	}

	// recipients are written as "name<number>," or "number,"
	private void saveInfo() {
		// Fields are trimmed before they are stored. The recipient list is rebuilt from scratch
		// each time: "Home<123>,456" splits into "Home<123>", which after removing ">" becomes
		// {"Home","123"}, and "456", which becomes {"","456"}.
		if (ResultContainer.detail_edit_poi != null) {
			ResultContainer.detail_edit_poi.setName(et_editor_name.getText().toString().trim());
			ResultContainer.detail_edit_poi.setAddress(et_editor_address.getText().toString().trim());
			ResultContainer.detail_edit_poi.setPhone(et_editor_phone.getText().toString().trim());
			ResultContainer.detail_edit_phone = new ArrayList<String[]>();
			String[] s = et_editor_recipient.getText().toString().trim().split(",");
			for (String tmp : s) {
				String[] phone = new String[] { "", "" };
				tmp = tmp.replaceFirst(">", "");
				if (tmp.split("<").length > 1) {
					phone[0] = tmp.split("<")[0];
					phone[1] = tmp.split("<")[1];
				} else {
					phone[1] = tmp;
				}
				ResultContainer.detail_edit_phone.add(phone);
			}
		}
	}
}
