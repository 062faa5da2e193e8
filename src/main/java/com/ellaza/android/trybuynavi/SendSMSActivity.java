/*
 * Lets the user edit a point of interest's name, type, address, phone and note, pick recipients,
 * and send the point to each recipient as an encoded location SMS. onCreate fills the fields from
 * intent extras and from static ResultContainer fields. Those fields also hold the edits and
 * recipient text across the trip to the contact picker. The send menu item runs checkInfo, then
 * sendAll, which encodes one message and starts sendSingleMsg. Each SMS_SENT broadcast reaches
 * SmsReceiverBroadCast, which records the result, saves the message, moves to the next recipient
 * and sends again, until checkSendState shows the outcome.
 */
package com.ellaza.android.trybuynavi;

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
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;
import com.ellaza.sms.SMSReceiver;

/**
 * 功能描述：发送短信界面
 */
public class SendSMSActivity extends MSubActivity implements EventDialog,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Text for dialog 1; every path that calls showDialog(1) sets it first.
	 */
	private String alertWord = "";
	/**
	 * Reset to zero by sendAll at the start of each send; sendErrNum is appended to the failure
	 * message.
	 */
	private int sendOKNum = 0;
	private int sendErrNum = 0;
	/**
	 * The same action string builds sentPI and the receiver's filter, so send results reach
	 * smsReceiver only while both match.
	 */
	String SENT = "SMS_SENT";
	/**
	 * Type id written into the POI before encoding; set from the POI in setInfo or from the
	 * category picker in returnResult.
	 */
	private int typeID = 0;// 点击获取分类详细时，点击后赋值
	PendingIntent sentPI = null;
	PendingIntent deliveredPI = null;

	private POIObject poi = null;
	LocationMessage locMessage = new LocationMessage();
	/**
	 * Number of stored sent location messages; -1 until onCreate counts them, then raised by
	 * saveMessage.
	 */
	int sendSmsCnt = -1;

	private Button btn_sendsms_editor_recipient;
	private String appTitle = "";
	private EditText send_sms_editor_name;
	private EditText send_sms_editor_type;
	private EditText send_sms_editor_address;
	private EditText send_sms_editor_phone;
	private EditText send_sms_editor_extinfo;
	private EditText et_sendsms_editor_recipient;
	/**
	 * Length of the encoded SMS with every text field empty, i.e. the fixed overhead that the
	 * editable text must fit beside.
	 */
	private int messageLength;
	private int fav_lon;
	private int fav_lat;
	private String message;
	/**
	 * Refreshes the character count in the title on each edit of the name, address, phone and note
	 * fields; the type field has no watcher.
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setCurrentCount();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Set by getTermData so returnResult applies a picker result only when it answers the type
	 * request.
	 */
	private int termData_requestCode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sendsms_editor);
		btn_sendsms_editor_recipient = (Button) findViewById(R.id.btn_sendsms_editor_recipient);
		et_sendsms_editor_recipient = (EditText) findViewById(R.id.et_sendsms_editor_recipient);

		send_sms_editor_name = (EditText) findViewById(R.id.send_sms_editor_name);
		send_sms_editor_type = (EditText) findViewById(R.id.send_sms_editor_type);
		send_sms_editor_address = (EditText) findViewById(R.id.send_sms_editor_address);
		send_sms_editor_phone = (EditText) findViewById(R.id.send_sms_editor_phone);
		send_sms_editor_extinfo = (EditText) findViewById(R.id.send_sms_editor_extinfo);

		send_sms_editor_type.setOnClickListener(this);
		send_sms_editor_type.setOnTouchListener(this);

		send_sms_editor_name.addTextChangedListener(tw);
		send_sms_editor_address.addTextChangedListener(tw);
		send_sms_editor_phone.addTextChangedListener(tw);
		send_sms_editor_extinfo.addTextChangedListener(tw);

		// Each send attaches this broadcast, so the outcome of every message returns to
		// smsReceiver as an SMS_SENT broadcast.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);
		// Registered before any send can start; onDestroy unregisters it.
		registerReceiver(smsReceiver, new IntentFilter(SENT));

		btn_sendsms_editor_recipient.setOnClickListener(this);
		appTitle = getString(R.string.title_send_sms);
		// Any recipient text that getFromWhere adds through setToUser is replaced by the setText
		// calls below.
		getFromWhere();

		LocationMessage[] sendLocSmsModels = LocationSmsUtil.queryAllSendLocSms(this);
		if (sendLocSmsModels != null) {
			sendSmsCnt = sendLocSmsModels.length;
		} else {
			sendSmsCnt = 0;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String toUser = bundle.getString("CONTACTS_SELECTED");
			// Trailing commas are stripped so appending gives "a,b" rather than "a,,b"; "123,,"
			// becomes "123".
			String orgUser = (ResultContainer.send_sms_postscript != null ? ResultContainer.send_sms_postscript : "");
			while (orgUser.endsWith(",")) {
				orgUser = orgUser.substring(0, orgUser.length() - 1);
			}
			// A null selection keeps the stored recipients unchanged.
			if (toUser == null) {
				// No contacts were selected, so the stored recipients are kept as they are.
			} else if (!"".equals(orgUser.trim())) {
				orgUser += "," + toUser;
			} else {
				orgUser = toUser;
			}
			et_sendsms_editor_recipient.setText(orgUser);
		} else {
			String str = ResultContainer.send_sms_postscript != null ? ResultContainer.send_sms_postscript
					: "";
			et_sendsms_editor_recipient.setText(str);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	/**
	 * 从哪满足什么条件跳转过来，，用于设置编辑界面的信息，，分为备注条和不带备注条两种情况
	 */
	private void getFromWhere() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 when FROM_WHERE is absent; getPoi then returns null, and
				// the shared POI is used with type 1, which also fills the note field.
				POIObject mPoi = getPoi(bundle.getInt("FROM_WHERE"));
				if (mPoi != null) {
					setInfo(mPoi, 0);
				} else {
					setInfo(ResultContainer.send_sms_poi, 1);
				}
				String toUser = bundle.getString("CONTACTS_SELECTED");
				setToUser(toUser);
				return;
			}
		}
		// Without extras, fields are restored only from the shared POI, if one exists.
		if (ResultContainer.send_sms_poi != null) {
			setInfo(ResultContainer.send_sms_poi, 1);
		}
	}

	// 设置条目信息
	private POIObject getPoi(int flag) {
		POIObject mPoi = null;
		// Flag 1 uses the map cursor. Flags 7, 14, 21, 27 and 70 clone ResultContainer.mPOIObject.
		// Any other flag returns null. The flag is stored so backActivity knows which screen to
		// reopen.
		switch (flag) {
		case 1:// 地图界面中光标点
			ResultContainer.send_sms_from_where = flag;
			Point cur = MapbarJNI.getInstance(this).getCursorPoint();
			mPoi = ResultContainer.getNearbyPoint(this, cur);
			// With no nearby POI, a bare POI carries only the cursor coordinates; its name,
			// address and phone stay unset.
			if (mPoi == null) {
				Point currentPoint = MapbarJNI.getInstance(this)
						.getCursorPoint();
				mPoi = new POIObject();
				mPoi.setLon(currentPoint.x);
				mPoi.setLat(currentPoint.y);
			}
			break;
		case 7:
		case 14:
		case 21:
		case 27:
		case 70: {
			ResultContainer.send_sms_from_where = flag;
			mPoi = POIObject.clonePOI(ResultContainer.mPOIObject);
			break;
		}
		}
		return mPoi;
	}

	private void setToUser(String toUser) {
		// Blank or null selections are ignored; others are appended after a comma.
		if (toUser != null && !"".equals(toUser.trim())) {
			String et = et_sendsms_editor_recipient.getText().toString();
			if (!"".equals(et)) {
				et += "," + toUser;
			} else {
				et = toUser;
			}
			et_sendsms_editor_recipient.setText(et);
		}
	}

	/**
	 * 功能描述：给编辑界面设置poi相关信息
	 *
	 * @param mPOIObject
	 *            POI
	 * @param type
	 *            是否编辑框中有值
	 */
	private void setInfo(POIObject mPOIObject, int type) {
		if (mPOIObject != null) {
			poi = mPOIObject;
			// Encoding with empty text measures the overhead. If that is 30 characters, the title
			// shows a budget of 68 - 30 = 38.
			messageLength = MapbarJNI
					.getInstance(this)
					.encodeSMSContent(poi.getLon(), poi.getLat(),
							poi.getType(), null, "", null, "").length();
			fav_lon = mPOIObject.getLon();
			fav_lat = mPOIObject.getLat();
			typeID = mPOIObject.getType();
			send_sms_editor_name.setText(Utils.formatStr(mPOIObject.getName()));
			send_sms_editor_type.setText(Utils.formatStr(MapbarJNI.getInstance(
					this).getTypeNameById(typeID)));
			send_sms_editor_address.setText(Utils.formatStr(mPOIObject.getAddress()));
			send_sms_editor_phone.setText(Utils.formatStr(mPOIObject.getPhone()));
			// Only type 1 fills the note field; type 0 leaves it as it is.
			if (type == 1) {
				send_sms_editor_extinfo.setText(Utils.formatStr(mPOIObject.getDetail()));
			}
			// The first POI shown becomes the shared POI; later calls do not replace it.
			if (ResultContainer.send_sms_poi == null) {
				ResultContainer.send_sms_poi = mPOIObject;
			}
		}
		// Runs even when the POI is null, so the title always shows a count.
		setCurrentCount();
	}

	private void backActivity() {
		// Reopens the screen recorded by getPoi. Case 70 passes 70 as CURRENT_ITEM and case 14
		// passes 1. Any other value opens nothing and only finishes.
		switch (ResultContainer.send_sms_from_where) {
		case 1: {
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
		}
			break;
		case 7:
		case 21: {
			Intent intentFavoriteManager = new Intent();
			intentFavoriteManager.setClass(this,
					FavoriteManagerActivity.class);
			startActivity(intentFavoriteManager);
		}
			break;
		case 70: {
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, DetailActivity.class);
			intentDetail.putExtra("CURRENT_ITEM",
					ResultContainer.send_sms_from_where);
			startActivity(intentDetail);
		}
			break;
		case 14: {
			Intent intentSearchNearby = new Intent();
			intentSearchNearby.setClass(this, SearchNearbyActivity.class);
			intentSearchNearby.putExtra("CURRENT_ITEM", 1);
			startActivity(intentSearchNearby);
		}
			break;
		case 27:
			Intent intent = new Intent();
			intent.setClass(this, LocMessageShowActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}// 返回跳转时
		ResultContainer.destroy(24);
		finish();		
	}

	/**
	 * 功能描述：检查所传递的信息
	 *
	 * @return boolean true-符合条件，false-条件部完全
	 */
	private boolean checkInfo() {
		boolean flag = false;
		// A zero longitude or latitude counts as no POI selected.
		if (fav_lon != 0 && fav_lat != 0) {
		} else {
			alertWord = getResources().getString(
					R.string.loc_message_send_state_nopoi);
			return flag;
		}
		if (!ResultContainer.isAvailPoint(this, new Point(fav_lon, fav_lat))) {
			alertWord = getResources().getString(
					R.string.dialog_message47);
			return flag;
		}
		String contacts = et_sendsms_editor_recipient.getText().toString()
				.trim();
		// Recipients must be non-empty, pass Utils.availWholePhoneNum and be at least 3 characters
		// long.
		if ("".equals(contacts.trim())
				|| !Utils.availWholePhoneNum(contacts)|| contacts.length()<3) {
			alertWord = getResources().getString(R.string.loc_message_send_state_noadd);
			return flag;
		}
		String title = send_sms_editor_name.getText().toString().trim();
		if ("".equals(title)) {
			alertWord = getResources().getString(R.string.loc_message_send_state_notitle);
			return flag;
		}
		// Java's split drops trailing empty strings. Adding a space turns "1234," into ["1234", "
		// "], so the empty last entry fails the length-4 check below.
		if(contacts.endsWith(",")){
			contacts+=" ";
		}
		String[] temp = contacts.split(",");
		for(String t:temp){
			if(t.trim().length()<4){
				alertWord = getResources().getString(R.string.loc_message_send_state_noadd);
				return flag;
			}
		}
		// The split list is kept in ResultContainer for the send loop; more than 8 recipients is
		// rejected.
		ResultContainer.send_sms_contacts = contacts.split(",");
		if(ResultContainer.send_sms_contacts.length > 8){
			alertWord = getResources().getString(
					R.string.dialog_message40);
			return flag;
		}
		flag = true;
		return flag;
	}

	// 设置当前字数和字数上限

	private void setCurrentCount() {
		// Counts the trimmed characters of the four watched fields. With 12 characters and an
		// overhead of 30, the title reads "title:12 / 38".
		StringBuffer info = new StringBuffer();
		info.append(send_sms_editor_name.getText().toString().trim());
		info.append(send_sms_editor_address.getText().toString().trim());
		info.append(send_sms_editor_phone.getText().toString().trim());
		info.append(send_sms_editor_extinfo.getText().toString().trim());
		String theTitle = appTitle + ":" + info.length() + " / "
				+ (68 - messageLength);
		setTitle(theTitle);
	}

	private void sendAll() {
		sendOKNum = 0;
		sendErrNum = 0;
		// The recipient index restarts at 0, so every send walks the whole list.
		sendedNum = 0;
		if (ResultContainer.send_sms_contacts != null) {
			// Copies the current edits into the POI before encoding.
			poi.setName(send_sms_editor_name.getText().toString().trim());
			poi.setType(typeID);
			poi.setAddress(send_sms_editor_address.getText().toString().trim());
			poi.setPhone(send_sms_editor_phone.getText().toString().trim());
			poi.setDetail(send_sms_editor_extinfo.getText().toString().trim());
			// Name, address and phone are joined with a backslash between each; the note is passed
			// to the encoder separately.
			StringBuffer extraInfo = new StringBuffer();// 备注
			if (poi.getName() != null) {
				extraInfo.append(poi.getName());
			}
			extraInfo.append("\\");
			if (poi.getAddress() != null) {
				extraInfo.append(poi.getAddress());
			}
			extraInfo.append("\\");
			if (poi.getPhone() != null) {
				extraInfo.append(poi.getPhone());
			}
			// 计算要发的短信的长度，，极限是70个字符，如果超出则提示用户,,不能进行下一步
			int messageLength2 = extraInfo.length() + poi.getDetail().length();
			int messageSpare = messageLength2- (70-messageLength) ;  
			if (messageSpare > 0) {
				alertWord = getResources().getString(R.string.loc_message_send_content_spare);
				showDialog(1);
			} else {
				// Encoded once; the same message goes to every recipient.
				message = MapbarJNI.getInstance(this).encodeSMSContent(
						poi.getLon(), poi.getLat(), poi.getType(), null,
						extraInfo.toString(), null, poi.getDetail());
				// The progress dialog stays up until checkSendState has processed every recipient.
				showDialog(0);
				sendSingleMsg();
			}
		}
	}

	private int sendedNum = 0;
	public SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();
	private boolean isSuccess = false;

	/**
	 * Handles the recipient at sendedNum. An invalid number is counted as an error and the method
	 * recurses to the next one. A valid number is sent and the method returns, and the broadcast
	 * receiver continues the chain.
	 */
	private void sendSingleMsg() {
		int contactsNum = ResultContainer.send_sms_contacts.length;
		if (sendedNum < contactsNum) {
			try {
				String displayNum = Utils
						.availPhoneNum(ResultContainer.send_sms_contacts[sendedNum]);
				// A usable number has 4 to 16 characters after Utils.availPhoneNum and passes
				// availMulPhoneNum.
				if (displayNum == null || displayNum.length() < 4
						|| displayNum.length() > 16
						|| !Utils.availMulPhoneNum(displayNum)) {
					sendedNum++;
					sendErrNum++;
					sendSingleMsg();
				} else {
					sendSMS(displayNum, message);
				}
				return;
			} catch (Exception e) {
				sendedNum++;
				sendErrNum++;
				sendSingleMsg();
				return;
			}
		}
		// Reached once sendedNum has passed the last recipient.
		checkSendState();
	}

	/**
	 * Fills the single reused locMessage and stores it. Type 1 marks a sent message, and state is
	 * 1 for success or 0 for failure.
	 */
	private void saveMessage(String displayNum, String message, int type,
			long sendTime) {
		locMessage.name = SMSReceiver.getContactName(
				SendSMSActivity.this, displayNum);

		locMessage.num = displayNum;
		locMessage.content = message;
		// Matches the "type='1'" selection that checkSendState uses to trim old records.
		locMessage.type = 1;
		locMessage.state = type;
		locMessage.date = sendTime;
		LocationSmsUtil.insertLocSms(this, locMessage);
		sendSmsCnt++;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.send_sms_editor_menu, menu);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.send_sms_editor_menu_send:
			// On failure, checkInfo has already set alertWord.
			if (checkInfo()) {
				sendAll();
			} else {
				showDialog(1);
			}
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backActivity so the caller screen is reopened and the shared state
		// cleared; the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 功能描述：短信发送
	 *
	 * @param phoneNumber
	 *            号码
	 * @param message
	 *            内容
	 */
	public void sendSMS(String phoneNumber, String message) {
		// sentPI makes the platform report this send as an SMS_SENT broadcast.
		ResultContainer.send(this, phoneNumber, message, sentPI);
	}

	@Override
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog = null;
		switch (id) {
		// The key listener consumes search and back, so those keys do not close the dialog while
		// sending.
		case 0:
			ProgressDialog pd;
			pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getResources().getString(R.string.loc_message_sending));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			break;

		// removeDialog(1) drops the cached dialog, so the next showDialog(1) builds it again with
		// the current alertWord. After a successful send, OK returns to the caller.
		case 1: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertWord).setPositiveButton(R.string.cmd_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							removeDialog(1);
							if (isSuccess) {
								backActivity();
							}
						}
					});
			dialog = builder.create();
			break;
		}

		// mDialog is built by showTermDataDialog before it calls showDialog(4).
		case 4: {// 分类的dialog
			dialog = mDialog;
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		// Results from other requests are ignored, but the picker is dismissed in every case.
		if (termDataInfo != null
				&& termData_requestCode == Configs.GET_INFOTYPE_TERMDATA) {
			send_sms_editor_type.setText(termDataInfo.name);// 分类
			typeID = termDataInfo.arg3;
		}
		dismissDialog(4);
	}

	private Dialog mDialog;
	private CreateShortcut mCreateShortcut;

	private void getTermData(int requestCode, int infoType) {
		termData_requestCode = requestCode;
		showTermDataDialog(infoType, false);
	}

	private void showTermDataDialog(int infoType, boolean isNearby) {
		// The helper and its dialog are created once and reused; init is called on every open so
		// the content follows infoType.
		if (mCreateShortcut == null) {
			mCreateShortcut = new CreateShortcut(this);
			mCreateShortcut.setEventDialog(this);
		}
		mCreateShortcut.init(infoType, isNearby);
		if (mDialog == null) {
			mDialog = mCreateShortcut.createDialog();
		}
		// infoType 0 titles the picker for cities, any other value for types; this screen always
		// passes 1.
		if (infoType == 0) {
			mDialog.setTitle(getString(R.string.termdata_city));
		} else {
			mDialog.setTitle(getString(R.string.termdata_type));
		}
		showDialog(4);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_sendsms_editor_recipient:
			// Saves the edits and the recipient text into ResultContainer before opening the
			// contact picker with FROM_WHERE 85. This activity finishes, and onCreate restores
			// from these fields when it is opened again.
			ResultContainer.send_sms_poi
					.setName(send_sms_editor_name.getText().toString().trim());
			ResultContainer.send_sms_poi.setType(typeID);
			ResultContainer.send_sms_poi.setAddress(send_sms_editor_address
					.getText().toString().trim());
			ResultContainer.send_sms_poi.setPhone(send_sms_editor_phone
					.getText().toString().trim());
			ResultContainer.send_sms_poi.setDetail(send_sms_editor_extinfo
					.getText().toString().trim());
			ResultContainer.send_sms_poi
					.setRegionName(et_sendsms_editor_recipient.getText()
							.toString().trim());
			ResultContainer.send_sms_postscript = et_sendsms_editor_recipient
					.getText().toString();
			Intent intentContactSearch = new Intent();
			intentContactSearch.setClass(this, ContactSearchActivity.class);
			intentContactSearch.putExtra("FROM_WHERE", 85);
			startActivity(intentContactSearch);
			finish();
			break;
		case R.id.send_sms_editor_type: {
			getTermData(Configs.GET_INFOTYPE_TERMDATA, 1);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP is consumed and opens the type picker; other events return false and fall
		// through to the view's own handling.
		int action = event.getAction();
		boolean isConsume = true;
		switch (action) {
		case MotionEvent.ACTION_UP: {
			int id = v.getId();
			switch (id) {
			case R.id.send_sms_editor_type: {
				getTermData(Configs.GET_INFOTYPE_TERMDATA, 1);
				break;
			}
			default:
				break;
			}
		}
			break;
		default:
			isConsume = false;
			break;
		}
		return isConsume;
	}

	private void checkSendState() {
		// The result dialog appears only after every recipient is processed; failures show their
		// count, for example "(2)".
		if (sendedNum == ResultContainer.send_sms_contacts.length) {
			dismissDialog(0);
			if (sendErrNum > 0) {
				alertWord = getResources().getString(
						R.string.loc_message_sending_fail)
						+ "(" + sendErrNum + ")";
				showDialog(1);
			} else {
				alertWord = getResources().getString(
						R.string.loc_message_sending_success);
				isSuccess = true;
				showDialog(1);
			}
		}

		/** 超出最大短信条数用于发短信成功之后的删除操作 */
		String select = "type='1'";
		int count = LocationSmsUtil.getLocSmsCount(this, select);
		if (count > Configs.MAX_MESSAGE_COUNT) {
			LocationSmsUtil.deleteMultiLocSms(this,
					"1", count
							- Configs.MAX_MESSAGE_COUNT);
		}
	}

	private class SmsReceiverBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			int sendState = 0;
			// sendedNum still points at the recipient just sent, because the index advances only
			// after the message is saved.
			String displayNum = Utils
					.availPhoneNum(ResultContainer.send_sms_contacts[sendedNum]);
			// RESULT_OK counts as success; any other result code counts as a failure.
			switch (getResultCode()) {
			case RESULT_OK:
				DebugManager.println("", "send sms success!!!!");
				sendOKNum++;
				sendState = 1;
				break;
			default:
				DebugManager.println("", "send sms fail!!!!");
				sendErrNum++;
				sendState = 0;
				break;
			}
			saveMessage(displayNum, message, sendState, System
					.currentTimeMillis());
			// Advancing and calling sendSingleMsg sends to the next recipient or finishes the run.
			sendedNum++;
			sendSingleMsg();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// True only while this screen is in the foreground; onPause sets it back to false.
		ResultContainer.isEditFavoriteGet = true;
		// Moves the cursor to the end of the recipient text so new input is appended.
		Editable etext = et_sendsms_editor_recipient.getText();
		int position = etext.length();
		Selection.setSelection(etext, position);
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		ResultContainer.isEditFavoriteGet = false;
	}
}
