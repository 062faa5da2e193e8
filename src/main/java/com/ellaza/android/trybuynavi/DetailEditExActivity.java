/*
 * Edits the point of interest held in ResultContainer.detail_edit_poi, then either saves it as a
 * favorite or sends it to contacts as a text message. When the point has a photo, the photo is
 * uploaded first and a link is sent instead. getFromWhere must run before initView, because
 * setViewInfo picks the screen layout from ResultContainer.detail_edit_action and
 * detail_edit_frome_where. A TextWatcher copies every edit back into the shared ResultContainer
 * fields, and both saving and sending read from there. Recipients are sent one at a time, each
 * sent-broadcast triggering the next, and outcomes appear in managed dialog 1, whose OK button
 * leaves through backActivity.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MTitleSubActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class DetailEditExActivity extends MTitleSubActivity implements
		OnClickListener {
	private static final String TAG = "DetailEditExActivity";
	private TextView tv_detail_info ;
	private EditText et_editor_recipient;
	private EditText et_editor_name;
	private EditText et_editor_address;
	private EditText et_editor_phone;
	private EditText et_editor_extinfo;

	private EditText btn_editor_favoriteteam;
	private Button btn_editor_recipient;
	private TextView tv_editor_num;
	private LinearLayout ll_editor_image;
	private LinearLayout ll_editor_sendsms;
	private LinearLayout ll_editor_managefav;
	private LayoutInflater mMainInflater;
	private Dialog alertDialog;
	private ImageView iv_photo;
	private Bitmap mBitmap;
	/**
	 * Set once dialog 1 has been built; onRestart relies on it to re-show that dialog.
	 */
	private boolean flagShow = false;
	/**
	 * Value of the CURRENT_ITEM extra, or -1 when no extras arrived; setViewInfo compares it
	 * against fixed item codes.
	 */
	private int itemState = -1;
	/**
	 * Action string shared by the sent PendingIntent and the receiver's IntentFilter; the two must
	 * match or no send result ever arrives.
	 */
	private String SENT = "SMS_SENT";
	/**
	 * True only between registering smsReceiver and unregistering it, so sendSingleMsg and
	 * onDestroy unregister it at most once.
	 */
	private boolean bNeedUnregisterReceiver = false;
	
	/**
	 * Recipients of the current batch whose normalized number is non-empty; element [0] is the
	 * display name (may be empty), [1] the number.
	 */
	private List<String[]> lContact;
		/**
		 * Together with sendErrNum, the running sum gives the index of the next recipient to send
		 * to.
		 */
		private int sendOKNum;
	private int sendErrNum;
	private PendingIntent sentPI;
	private SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();
	/**
	 * Favorites grouped by team name, built by getTeam and read by the save path to cap how many
	 * favorites a team may hold.
	 */
	private HashMap<String, Vector<POIObject>> hmPois;
	/**
	 * Message text that onPrepareDialog puts into dialog 1.
	 */
	private String alertWord;
	/**
	 * Recipient whose message is in flight; the receiver logs the broadcast result against it.
	 */
	private String[] sendPhone;
	/**
	 * True when the current batch uploaded a photo; it decides whether temp files are deleted and
	 * whether the back key cancels the upload.
	 */
	private boolean bSendMMS;
	private String sendPhoto;
	/**
	 * Text actually texted: the link text when a photo was uploaded, otherwise the same as
	 * saveMessage.
	 */
	private String sendMessage;
	/**
	 * Full location text from getInfo, written to the local message log for every recipient.
	 */
	private String saveMessage;

	// input string length limite
	public static final int EDITTEXT_MAXLENGTH = 400;

	// closes the progress dialog and shows the result dialog
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only one posted; dialog 1 appears only when dismissProgressDialog
			// returns true.
			switch (msg.what) {
			case 0:
				if (dismissProgressDialog()) {
					showDialog(1);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		setContentView(R.layout.layer_detail_address_editor_ex);
		super.setCustomTitle();
		this.setTopRightViewClick(new SaveClickListener());
		setTitle(R.string.loc_message_2_favor);
		setTopRightViewTitle(R.string.menu_text_save);
		getFromWhere();
		initView();
		this.setTopLeftViewClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	
	/**
	 * Builds the recipient list, shows progress dialog 0, then either uploads the photo and texts
	 * the returned link, or texts the location text directly. Results arrive asynchronously
	 * through the HTTP listener and smsReceiver.
	 */
	private void send(){
		List<String[]> phones = ResultContainer.detail_edit_phone;
		if(phones==null||phones.size()==0){
			Toast.makeText(this, getResources().getString(R.string.loc_message_send_state_noadd), 2000).show();
			return;
		}
		lContact = new ArrayList<String[]>();
		for(String[] phone : phones){
			// Normalizes the number in place, so the shared detail_edit_phone entries are
			// rewritten too.
			phone[1] = Utils.availPhoneNum(phone[1]);
			if(phone[1]!=null&&phone[1].length()!=0){
				lContact.add(phone);
			}
		}
		if(lContact.size()==0){
			Toast.makeText(this, getResources().getString(R.string.loc_message_send_state_noadd), 2000).show();
			return;
		}
		// Zeroing both counters makes sendSingleMsg start at index 0, which is also what makes it
		// register the receiver.
		sendOKNum =  sendErrNum = 0;
		bSendMMS = false;
		showDialog(0);
		saveMessage = getInfo();
		Vector<File> files = new Vector<File>();
		// Photo branch: the photo file and an info file built from saveMessage are composed into
		// one temp file and posted. Sending continues in onResponse.
		if(ResultContainer.detail_edit_poi.getPhotoPath()!=null&&ResultContainer.detail_edit_poi.getPhotoPath().length()>0){
			sendPhoto = ResultContainer.detail_edit_poi.getPhotoPath();
			files.add(new File(sendPhoto));
			bSendMMS = true;
			files.add(LocationPictureManager.getMMSInfoFile(saveMessage));
			LocationPictureManager.composeMMSFile(files);
			LocationPictureManager.sendLocationMMS(this, "http://wireless.mapservice.example/space/?ch=UTF-8&tp=15_1", LocationPictureManager.getMMSTempFile(), new HttpHandler.HttpHandlerListener(){
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] data) {
					// The response is dropped unless isNotProgressDialogDismiss() returns true.
					if (!isNotProgressDialogDismiss())
						return;

					boolean bSend = true;
					// No data, or no URL extracted from it, counts as upload failure; every
					// recipient is then logged with state 0 and nothing is texted.
					if(data==null){
						bSend = false;
					}else{
						String url = DataAnalysis.getURLFromMMS(data);
						if(url==null||url.length()==0){
							bSend = false;
						}else{
							sendMessage = "[导航服务]"+url;
						}
					}

					if(!bSend){
						for(String[] phone : lContact){
							saveMessage(phone,saveMessage,sendPhoto,0,System.currentTimeMillis());
						}
						setSendMMSState(false);
						return;
					}else{
						sendSingleMsg();
					}
				}
				
			});
			return;
		}
		// Without a photo the logged text and the sent text are identical.
		sendMessage = saveMessage;
		sendSingleMsg();
	}
	
	/**
	 * Produces the prefix, then name\address\phone, the extra info in parentheses, " ID:" with the
	 * navigation coordinates encoded by MUtils.encodeID, and finally "|" plus a CRC. The CRC
	 * covers everything before the "|", so any change to the fields or their order alters it. When
	 * detail_edit_poi is null only the prefix is returned.
	 */
	private String getInfo(){
		StringBuffer sb = new StringBuffer("[导航服务]");
		if(ResultContainer.detail_edit_poi!=null){
			sb.append(ResultContainer.detail_edit_poi.getName()+"\\");
			sb.append(ResultContainer.detail_edit_poi.getAddress()+"\\");
			sb.append(ResultContainer.detail_edit_poi.getPhone());
			sb.append("(附加信息:"+ResultContainer.detail_edit_poi.getDetail()+")");
			sb.append(" ID:"+MUtils.encodeID(ResultContainer.detail_edit_poi.getNaviLon(),ResultContainer.detail_edit_poi.getNaviLat(),10000));
			String crc = MUtils.getCRCCode(sb.toString());
			sb.append("|"+crc);
		}
		return sb.toString();
	}
	
	/**
	 * Sends to one recipient per call; the next call comes from smsReceiver after the previous
	 * send's result is broadcast.
	 */
	private void sendSingleMsg(){
		if(lContact==null)
			return;
		int index = sendOKNum+sendErrNum;
		// Index 0 marks the first call of a batch, the only point where the PendingIntent is
		// created and the receiver registered.
		if (index == 0) {
			sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
			this.registerReceiver(smsReceiver, new IntentFilter(SENT));
			bNeedUnregisterReceiver = true;
		}
		if (index<lContact.size()) {
			sendPhone = lContact.get(index);
			sendSMS();
		} else {
			// Past the last recipient the batch ends. Example: with 3 recipients and 2 failures,
			// alertWord becomes the failure text followed by "(2)"; with no failures the success
			// text is used.
			if(sendErrNum>0){
				alertWord = this.getResources().getString(R.string.loc_mms_sending_fail)+"("+sendErrNum+")";
				handler.sendEmptyMessage(0);
			}else{
				setSendMMSState(true);
			}
			if (bNeedUnregisterReceiver) {
				bNeedUnregisterReceiver = false;
				this.unregisterReceiver(smsReceiver);
			}
		}		
	}
	
	/**
	 * Writes one outgoing entry to the location message log. type is 1, state is 1 for sent and 0
	 * for failed as passed by callers, and other carries the photo path (may be null).
	 */
	private void saveMessage(String[] phone,String msg,String photo,int state,long time){
		if(phone==null)
			return;
		LocationMessage locMessage = new LocationMessage();
		String name;
		// Name comes from the recipient entry when present, else from a contact lookup on the
		// number, else the empty string.
		if (phone[0] != null && phone[0].length() > 0) {
			name = phone[0];
		} else {
			name = SMSReceiver.getContactName(this, phone[1]);
			if (name == null)
				name = "";
		}
		locMessage.name = name;
		locMessage.num = phone[1];
		locMessage.content = msg;
		locMessage.type = 1;
		locMessage.state = state;
		locMessage.date =time;
		locMessage.other = photo;
		LocationSmsUtil.insertLocSms(this, locMessage);
	}
	
	private void sendSMS(){
		// Sends sendMessage to the current number; the outcome comes back later as the SENT
		// broadcast through sentPI.
		ResultContainer.send(this, sendPhone[1], sendMessage, sentPI);
	}
	
	/**
	 * Records the final outcome for dialog 1 and posts message 0 so the handler swaps the progress
	 * dialog for the result dialog.
	 */
	private void setSendMMSState(boolean success) {
		if (success) {
			alertWord = getResources().getString(R.string.loc_mms_sending_success);
		} else {
			alertWord = getResources().getString(R.string.loc_mms_sending_fail);
		}
		handler.sendEmptyMessage(0);
		if(bSendMMS){
			LocationPictureManager.deleteTmpFiles();
		}
	}
	
	/**
	 * Each result, success or not, is logged and immediately advances to the next recipient, which
	 * keeps the sends strictly sequential.
	 */
	private class SmsReceiverBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int state;
			// Only RESULT_OK counts as sent; every other result code is counted as a failure.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				DebugManager.println(TAG, "send sms success!!!!");
				sendOKNum++;
				state = 1;
				break;
			default:
				DebugManager.println(TAG, "send sms fail!!!!");
				sendErrNum++;
				state = 0;
				break;
			}
			
			saveMessage(sendPhone,saveMessage,sendPhoto,state,System.currentTimeMillis());
			sendSingleMsg();
		}
		
	}

	/**
	 * favId -1 adds a new favorite, any other value updates that favorite in place. Either way
	 * alertWord is set from the outcome and dialog 1 is shown.
	 */
	private void update(int favId){
		String detail = ResultContainer.detail_edit_poi.getDetail();
		// A detail that begins with a full-width space gets an ordinary space put in front of it
		// before storing.
		if(detail!=null&&detail.startsWith("　")){
			ResultContainer.detail_edit_poi.setDetail(" "+detail);
		}
		// The team is taken from the team field at save time, overriding whatever the working copy
		// held.
		ResultContainer.detail_edit_poi.setTeamName(btn_editor_favoriteteam.getText().toString());
		boolean bSucceed;
		if (favId != -1) {
			bSucceed = MapbarJNI.getInstance(this).updateFavorite(
					favId, ResultContainer.detail_edit_poi.getLon(),
					ResultContainer.detail_edit_poi.getLat(),
					ResultContainer.detail_edit_poi.getNaviLon(),
					ResultContainer.detail_edit_poi.getNaviLat(),
					ResultContainer.detail_edit_poi.getType(),
					ResultContainer.detail_edit_poi.getName(),
					ResultContainer.detail_edit_poi.getAddress(),
					ResultContainer.detail_edit_poi.getPhone(),
					ResultContainer.detail_edit_poi.getRegionName(),
					ResultContainer.detail_edit_poi.getDetail(),
					ResultContainer.detail_edit_poi.getTeamName(),
					ResultContainer.detail_edit_poi.getPhotoPath());
			if (bSucceed) {
				alertWord = getString(R.string.dialog_message15);
			} else {
				alertWord = getString(R.string.dialog_message16);
			}
		} else {
			bSucceed = MapbarJNI.getInstance(this).addFavorite(
					ResultContainer.detail_edit_poi.getLon(),
					ResultContainer.detail_edit_poi.getLat(),
					ResultContainer.detail_edit_poi.getNaviLon(),
					ResultContainer.detail_edit_poi.getNaviLat(),
					ResultContainer.detail_edit_poi.getType(),
					ResultContainer.detail_edit_poi.getName(),
					ResultContainer.detail_edit_poi.getAddress(),
					ResultContainer.detail_edit_poi.getPhone(),
					ResultContainer.detail_edit_poi.getRegionName(),
					ResultContainer.detail_edit_poi.getDetail(),
					ResultContainer.detail_edit_poi.getTeamName(),
					ResultContainer.detail_edit_poi.getPhotoPath());
			if (bSucceed) {
				alertWord = getString(R.string.dialog_message6);
			} else {
				alertWord = getString(R.string.dialog_message43);
			}
		}

		// After a successful save, unless the source screen is 1, the edited point becomes
		// mPOIObject. Its favorite id is read again through getHaveFavId, so a newly added
		// favorite gets its new id.
		if(bSucceed){
			if (ResultContainer.detail_edit_frome_where != 1) {
				ResultContainer.mPOIObject = POIObject
						.clonePOI(ResultContainer.detail_edit_poi);
				ResultContainer.mPOIObject.setFavID(getHaveFavId());
			}
		}
		showDialog(1);
	}

	/**
	 * Checks the working copy before saving: it must have a non-zero latitude and longitude and a
	 * non-empty name. A new favorite must also fit in its team, and an existing one must be
	 * confirmed first.
	 */
	class SaveClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (ResultContainer.detail_edit_poi != null) {

				if (ResultContainer.detail_edit_poi.getLat() == 0
						|| ResultContainer.detail_edit_poi.getLon() == 0) {
					Toast.makeText(
							DetailEditExActivity.this,
							getResources().getString(R.string.dialog_message7),
							2000).show();
				} else if (ResultContainer.detail_edit_poi.getName().equals("")) {
					Toast.makeText(
							DetailEditExActivity.this,
							getResources().getString(R.string.dialog_message8),
							2000).show();
				} else {
					int favId = getHaveFavId();

					if (favId == -1) {
						// Counts the team after adding this point. Example: a team already holding
						// 256 favorites gives 257 and is refused; one holding 255 gives 256 and is
						// accepted. hmPois must already be filled by getTeam.
						int count = 1;
						String team = ResultContainer.detail_edit_poi.getTeamName();
						if(hmPois.containsKey(team))
							count += hmPois.get(team).size();
						if (count > 256) {
		    				Toast.makeText(
		    						DetailEditExActivity.this,
		    						getResources().getString(R.string.dialog_message54)+team+getString(R.string.dialog_message51),
		    						2000).show();
		    				return;
		    			}
					}
	    			

					// Updating an existing favorite needs confirmation; adding a new one proceeds
					// at once.
					if (favId != -1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DetailEditExActivity.this);
						builder.setMessage(getResources().getString(
								R.string.dialog_message11));
						builder.setPositiveButton(
								getString(R.string.button_text_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										update(favId);
									}
								});
						builder.setNegativeButton(
								getString(R.string.button_text_cancle), null);
						builder.show();
					} else {
						update(favId);
					}
				}
			}
		}
	}
	
	class SendClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			send();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getResources().getString(R.string.loc_message_MMS_sending));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent evnet) {
					// Back cancels a running photo upload and returns false so the cancelable
					// dialog still closes; the search key is swallowed.
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (bSendMMS) {
							LocationPictureManager.http.cancel(true);
						}
						return false;
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					default:
						break;
					}
					return false;
				}
			});
			// The progress dialog is also stored in the superclass field dialog.
			super.dialog = progressDialog;
			return progressDialog;
		case 1:
			// Managed dialogs are created once and cached; onPrepareDialog sets the current alertWord
			// on each showDialog(1). If this dialog already exists, the request falls through to the
			// superclass.
			if (!flagShow) {
				flagShow = true;
				dialog = new AlertDialog.Builder(this)
						.setMessage(alertWord)
						.setPositiveButton(R.string.cmd_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										backActivity();
									}
								}).create();
				return dialog;
			}
		default:
			dialog = super.onCreateDialog(id);
			return dialog;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 1 && dialog instanceof AlertDialog) {
			((AlertDialog) dialog).setMessage(alertWord);
		}
	}

	/**
	 * Starts the screen matching the source (1 returns to the map, anything else to the address
	 * detail screen), finishes this one, then calls ResultContainer.destroy(75).
	 */
	private void backActivity() {
		Intent intentMMap = new Intent();
		switch (ResultContainer.detail_edit_frome_where) {
		case 1: {
			intentMMap.setClass(DetailEditExActivity.this, MMapActivity.class);
		}
			break;
		default: {
			intentMMap.setClass(DetailEditExActivity.this, DetailAddressActivity.class);
		}
			break;
		}
		DetailEditExActivity.this.startActivity(intentMMap);
		DetailEditExActivity.this.finish();
		ResultContainer.destroy(75);
	}

	// is exist the have a same poi in db?
	private int getHaveFavId() {
		return ResultContainer.detail_edit_action == 2 
		? ResultContainer.detail_edit_poi.getFavID()
				: MapbarJNI.getInstance(this)
				.findFavoriteItem(ResultContainer.detail_edit_poi.getType(),
					et_editor_name.getText().toString(),
					et_editor_address.getText().toString());
	}

	/**
	 * setViewInfo fills the fields before the TextWatcher is attached, so the initial setText
	 * calls do not trigger saveInfo.
	 */
	private void initView() {
		ll_editor_sendsms = (LinearLayout) findViewById(R.id.ll_editor_sendsms_ex);
		ll_editor_managefav = (LinearLayout) findViewById(R.id.ll_editor_managefav_ex);
		ll_editor_image = (LinearLayout) findViewById(R.id.ll_editor_image_ex);
		btn_editor_recipient = (Button) findViewById(R.id.btn_editor_recipient_ex);
		btn_editor_favoriteteam = (EditText) findViewById(R.id.btn_editor_favoriteteam_ex);
		et_editor_recipient = (EditText) findViewById(R.id.et_editor_recipient_ex);
		et_editor_name = (EditText) findViewById(R.id.et_editor_name_ex);
		et_editor_address = (EditText) findViewById(R.id.et_editor_address_ex);
		et_editor_phone = (EditText) findViewById(R.id.et_editor_phone_ex);
		et_editor_extinfo = (EditText) findViewById(R.id.et_editor_extinfo_ex);
		tv_detail_info = (TextView) findViewById(R.id.tv_detail_info_ex);
		tv_editor_num = (TextView) findViewById(R.id.tv_editor_num_ex);
		
		// Action 3 keeps the layout's default label; every other action shows the
		// detail-introduction text.
		if(ResultContainer.detail_edit_action != 3){
			tv_detail_info.setText(R.string.view_text_detailintroduction);
		}
		btn_editor_recipient.setOnClickListener(this);
		
		setViewInfo();
		et_editor_recipient.addTextChangedListener(tw);
		et_editor_name.addTextChangedListener(tw);
		et_editor_address.addTextChangedListener(tw);
		et_editor_phone.addTextChangedListener(tw);
		et_editor_extinfo.addTextChangedListener(tw);
		
		// Must be set before showAlert can inflate the team list.
		mMainInflater = LayoutInflater.from(this);
	}

	/**
	 * Does nothing when neither mPOIObject nor detail_edit_poi exists. Otherwise a working copy is
	 * ensured, its detail normalized and truncated, and the layout adjusted to the action.
	 */
	private void setViewInfo() {
		if (ResultContainer.mPOIObject != null
				|| ResultContainer.detail_edit_poi != null) {
			if (ResultContainer.detail_edit_poi == null) {
				ResultContainer.detail_edit_poi = POIObject
						.clonePOI(ResultContainer.mPOIObject);
			}

			// Coming from source 1 with item 0 always restarts from a fresh copy, discarding
			// earlier edits in detail_edit_poi.
			if (ResultContainer.detail_edit_frome_where == 1 && itemState == 0) {
				ResultContainer.detail_edit_poi = POIObject
						.clonePOI(ResultContainer.mPOIObject);
			}

			String detail = ResultContainer.detail_edit_poi.getDetail();
			int maxLength = EDITTEXT_MAXLENGTH;
			// From source 70, except for items 78 and 53, only the line starting with the
			// extra-info label is kept. The label is cut after the first ':' or, for language type
			// 0, by dropping the first 5 characters. Example: a matching line "Note:abc" with a
			// non-zero language type leaves "abc".
			if (detail != null && detail.length() > 0 && ResultContainer.detail_edit_frome_where == 70
					&& itemState != 78 && itemState != 53) {
				Pattern pattern = Pattern.compile("^(" + getString(R.string.loc_message_exinfo)
								+ "\\w*\\s*.*)$",Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
				Matcher m = pattern.matcher(detail);
				if (m.find()) {
					if(Configs.SETTINGS_LANGUAGE_TYPE != 0){
						ResultContainer.detail_edit_poi.setDetail(m.group(0).substring(m.group(0).indexOf(":")+1));
						detail = m.group(0).substring(m.group(0).indexOf(":")+1);
					}else{
						ResultContainer.detail_edit_poi.setDetail(m.group(0).substring(5));
						detail = m.group(0).substring(5);
					}
				}
			}
			// Caps the stored detail at EDITTEXT_MAXLENGTH; a 450-character detail keeps its first
			// 400.
			if(detail!=null&&detail.length()>maxLength){
				ResultContainer.detail_edit_poi.setDetail(detail.substring(0,maxLength));
			}
			et_editor_extinfo.setText(ResultContainer.detail_edit_poi.getDetail());
			setCurrentCount();
			et_editor_address.setText(ResultContainer.detail_edit_poi
					.getAddress());
			et_editor_name.setText(ResultContainer.detail_edit_poi.getName());
			et_editor_phone.setText(ResultContainer.detail_edit_poi.getPhone());
			setPhotoInfo();
			
			// Actions 1 and 2 hide the management and SMS sections and call getTeam, which also
			// builds hmPois for the save check. Action 3 turns the top-right button into Send.
			switch (ResultContainer.detail_edit_action) {
			// add
			case 1:
			{
				if(!ResultContainer.bFullFunction){
					ll_editor_image.setVisibility(View.GONE);
				}
				setTitle(getString(R.string.menu_text_map_favorites));
				ll_editor_managefav.setVisibility(View.GONE);
				ll_editor_sendsms.setVisibility(View.GONE);

				btn_editor_favoriteteam.setText(getTeam());
			}
				break;
			case 2:{
				if(!ResultContainer.bFullFunction){
					ll_editor_image.setVisibility(View.GONE);
				}
				setTitle(getString(R.string.menu_text_edit_favorites));
				ll_editor_managefav.setVisibility(View.GONE);
				ll_editor_sendsms.setVisibility(View.GONE);
				
				btn_editor_favoriteteam.setText(getTeam());
			}
				break;
			case 3: {
				if(!ResultContainer.bFullFunction){
					ll_editor_image.setVisibility(View.GONE);
				}
				setTitle(getString(R.string.title_send_sms));
				setTopRightViewTitle(R.string.loc_message_send);
				setTopRightViewClick(new SendClickListener());
				ll_editor_managefav.setVisibility(View.GONE);
				if (ResultContainer.detail_edit_phone != null
						&& ResultContainer.detail_edit_phone.size() > 0) {
					// Writes recipients in the "name<number>," form, or "number," when the name is
					// empty, which is the form saveInfo parses back. Example:
					// {"X","123"},{"","456"} gives "X<123>,456,".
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
			}
				break;
			}
		}
	}

	/**
	 * Decodes the photo at full size (inSampleSize 1), releasing any previous bitmap first. If
	 * decoding returns null the image view is left as it was.
	 */
	private void setPhotoInfo() {
		iv_photo = (ImageView) findViewById(R.id.iv_photo_ex);
		iv_photo.setOnClickListener(this);
		if (ResultContainer.detail_edit_poi.getPhotoPath() != null
				&& ResultContainer.detail_edit_poi.getPhotoPath().length() != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			recycle();
			mBitmap = BitmapFactory.decodeFile(ResultContainer.detail_edit_poi
					.getPhotoPath(), options);
			if (null != mBitmap) {
				iv_photo.setImageBitmap(mBitmap);
			}
		}
	}

	private void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private List<String> teams;

	/**
	 * Reads the comma-separated team list, groups every favorite by team (empty or unknown team
	 * names go to the default team), and returns the point's team. A team not in the list is
	 * replaced by the first entry and written back. Example: list "A,B" with the point's team "C"
	 * sets the team to "A".
	 */
	private String getTeam() {
		String currentItem;
		// Favorites List

		teams = new ArrayList<String>();
		String[] t = ResultContainer.getFavoriteTeam(DetailEditExActivity.this)
				.split(",");
		for (int i = 0; i < t.length; i++) {
			teams.add(t[i]);
		}

		hmPois = new HashMap<String, Vector<POIObject>>();// team name to POIObjects
		// Get Favorites
		SearchResult mSearchResult = MapbarJNI.getInstance(DetailEditExActivity.this)
				.getFavorite();

		if (mSearchResult != null && mSearchResult.getTotalCount() != 0) {
			POIObject poi;
			Vector<POIObject> vPois = mSearchResult.getPOIs();
			if (vPois != null && !vPois.isEmpty()) {
				// store map
				for (int i = 0; i < vPois.size(); i++) {
					poi = vPois.elementAt(i);
					String team = poi.getTeamName();
					if(team.equals("")||!teams.contains(team)) team = ResultContainer.default_useful_favoriteTeam;
					Vector<POIObject> tmp = new Vector<POIObject>();
					if(hmPois.containsKey(team))
						tmp = hmPois.get(team);
					tmp.addElement(poi);
					hmPois.put(team, tmp);
				}
			}
		}
		
		if(teams.contains(ResultContainer.detail_edit_poi.getTeamName())){
			currentItem = ResultContainer.detail_edit_poi.getTeamName();
		}else{
			ResultContainer.detail_edit_poi.setTeamName(teams.get(0));
			currentItem = teams.get(0);
		}
		return currentItem;
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
		case R.id.btn_editor_recipient_ex: {
			Intent intentContactSearch = new Intent();
			intentContactSearch.setClass(this,ContactSearchActivity.class);
			intentContactSearch.putExtra("FROM_WHERE",98);
			startActivity(intentContactSearch);
			finish();
		}
			break;
		case R.id.btn_editor_favoriteteam_ex: {
			showAlert();
		}
			break;
		case R.id.iv_photo_ex: {
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(this, LocationPhotoActivity.class);
			intentLocationPhoto.putExtra("FROM_WHERE", 78);
			startActivity(intentLocationPhoto);
			finish();
		}
			break;
		default:
		}
	}

	/**
	 * Shows the teams as a list; a pick updates both the field and the working copy, then closes
	 * the dialog held in alertDialog. teams must already be filled by getTeam.
	 */
	private void showAlert() {
		ListView view = (ListView) mMainInflater.inflate(
				R.layout.single_choice_list, null);

		final String[] tmp = new String[teams.size()];
		for (int i = 0; i < teams.size(); i++) {
			tmp[i] = teams.get(i);
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.simple_list_item, tmp);
		view.setAdapter(adapter1);

		view.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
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

	/**
	 * Any change in the five watched fields re-copies all of them into ResultContainer and
	 * refreshes the character counter.
	 */
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			saveInfo();
			setCurrentCount();
		}
	};

	/**
	 * Name, address and phone are trimmed, but the detail is stored as typed. The recipient list
	 * is rebuilt from scratch on every keystroke.
	 */
	private void saveInfo() {
		if (ResultContainer.detail_edit_poi != null) {
			ResultContainer.detail_edit_poi.setName(et_editor_name.getText().toString().trim());
			ResultContainer.detail_edit_poi.setAddress(et_editor_address.getText().toString().trim());
			ResultContainer.detail_edit_poi.setPhone(et_editor_phone.getText().toString().trim());
			ResultContainer.detail_edit_phone = new ArrayList<String[]>();
			// Each comma piece loses its first '>' and is split on '<'. Example: "X<123>" becomes
			// ["X","123"], "456" becomes ["","456"], and empty pieces such as one after a trailing
			// comma are skipped.
			String[] s = et_editor_recipient.getText().toString().trim().split(",");
			for(String str : s){
				String[] c = new String[]{"",""};
				str = str.replaceFirst(">", "");
				if(str.split("<").length>1){
					c[0] = str.split("<")[0];
					c[1] = str.split("<")[1];
				}else{
					c[1] = str;
				}
				if(c[0].length()==0&&c[1].length()==0)
					continue;
				ResultContainer.detail_edit_phone.add(c);
			}			
			ResultContainer.detail_edit_poi.setDetail(et_editor_extinfo.getText().toString());
		}
	}

	private void setCurrentCount() {
		// Shows the current length against the limit, for example "12/400".
		tv_editor_num.setText(et_editor_extinfo.getText().toString().length()
				+ "/" + EDITTEXT_MAXLENGTH);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A missing key reads as 0. For FROM_WHERE and ACTION_FLAG, 0 keeps the value already in
	 * ResultContainer, while itemState always takes CURRENT_ITEM.
	 */
	private void getFromWhere(){
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundleExtra = tmpIntent.getExtras();
			if (bundleExtra != null) {
				int tmp = 0;
				tmp = bundleExtra.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = bundleExtra.getInt("FROM_WHERE");
				if (tmp != 0)
					ResultContainer.detail_edit_frome_where = tmp;

				tmp = bundleExtra.getInt("ACTION_FLAG");
				if (tmp != 0)
					ResultContainer.detail_edit_action = tmp;
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		DebugManager.println(TAG,"====================onResume");
	}

	@Override
	public void onRestart() {
		if (flagShow) {
			this.dismissDialog(1);
			this.showDialog(1);
		}
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
		if (bNeedUnregisterReceiver) {
			bNeedUnregisterReceiver = false;
			this.unregisterReceiver(smsReceiver);
		}
	}
}
