/*
 * Builds and sends a photo message: the screen collects recipient numbers, message text and up to
 * a grid of chosen photos, then uploads them as one composed file and texts the returned link to
 * each recipient. Selection state lives in static fields of ResultContainer, so every navigation
 * to the contact picker or photo picker first copies the text fields there and finishes, and
 * init() refills the fields on return. Mode 46 takes photos from the location_Photo_sendImages
 * vector; any other mode takes slots of location_Photo_selecteds, which index into
 * MiniImageManager's image list, with -1 meaning empty. Sending runs on a worker thread, and each
 * SMS result comes back through a broadcast receiver that counts outcomes. The Handler then swaps
 * the progress dialog for a result dialog.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.io.File;
import java.util.Vector;

/**
 * The activity is its own click listener for the two buttons; the grid adapter handles the
 * per-photo delete icons.
 */
public class SendPhotoEditorActivity extends MSubActivity implements
		View.OnClickListener {

	/**
	 * Tag
	 */
	private static final String TAG = "SendPhotoEditorActivity";

	/** 存放照片的GridView, */
	private GridView gv_sendphoto_selected_grid;

	/** 联系人输入框 */
	private EditText et_photo_contact;

	/** 短信内容输入框 */
	private EditText et_photo_content;

	/** 选择照片的按钮 */
	private Button btn_photo_select;

	/** 选择联系人的按钮 */
	private Button btn_photo_contact;

	/**
	 * Value of the "add" extra, passed unchanged to every screen this one starts.
	 */
	private String add;

	/** 视图布局加载器 */
	private LayoutInflater mInflater;

	/**
	 * Text for dialog 1; always assigned before handler message 0 is sent, because onCreateDialog
	 * reads it.
	 */
	private String alertWord = null;

	/** 短信发送成功条数 */
	private int sendOKNum = 0;
	/** 短信发送错误条数 */
	private int sendErrNum = 0;

	/**
	 * Broadcast action shared by sentPI and the receiver's IntentFilter, so both must keep the
	 * same value.
	 */
	String SENT = "SMS_SENT";

	PendingIntent sentPI = null;

	PendingIntent deliveredPI = null;
	/**
	 * Count of contacts that survived normalisation at send time; checkSendState waits until
	 * success plus failure callbacks reach this number.
	 */
	private int validNumberCount = 0;
	/** 短信接收广播对象 */
	public SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();

	/**
	 * getFromWhere runs before the adapter and init because both read the mode it may store; the
	 * receiver is registered here and unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_sendphoto_editor);
		gv_sendphoto_selected_grid = (GridView) findViewById(R.id.gv_sendphoto_selected_grid);
		et_photo_contact = (EditText) findViewById(R.id.et_photo_contact);
		et_photo_content = (EditText) findViewById(R.id.et_photo_content);

		getFromWhere();

		btn_photo_select = (Button) findViewById(R.id.btn_photo_select);
		btn_photo_contact = (Button) findViewById(R.id.btn_photo_contact);

		btn_photo_select.setOnClickListener(this);
		btn_photo_contact.setOnClickListener(this);

		// 设置GridView显示adapter数据。
		gv_sendphoto_selected_grid.setAdapter(new EfficientAdapter(this));

		init();

		// Request code 0 and flags 0; this one PendingIntent is reused for every SMS, and each
		// send result arrives as a SENT broadcast.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		this.registerReceiver(this.smsReceiver,
				new IntentFilter(SENT));
	}

	private void init() {
		// In mode 46 with no edited text yet, the stored original message is used so the content
		// field is not blank.
		if (ResultContainer.location_Photo_edit_from_where == 46) {
			if (ResultContainer.location_Photo_newmsg == null) {
				ResultContainer.location_Photo_newmsg = ResultContainer.location_Photo_msg;
			}
		}
		String tmp = Utils.formatStr(ResultContainer.location_mms_add);
		et_photo_contact.setText(tmp);
		// Puts the cursor after the restored numbers so more can be typed.
		et_photo_contact.setSelection(tmp.length());
		et_photo_content
				.setText(Utils.formatStr(ResultContainer.location_Photo_newmsg));

	}

	/**
	 * Bundle.getInt returns 0 for a missing key, and only 46 is stored, so any other value leaves
	 * the static mode from an earlier visit in place.
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				int tmp = bundle.getInt("FROM_WHERE");
				if (tmp == 46) {
					ResultContainer.location_Photo_edit_from_where = tmp;
				}
				add = bundle.getString("add");
			}
		}
	}

	/**
	 * The cell count follows location_Photo_selecteds in both modes; mode 46 shows placeholders in
	 * cells beyond its image vector.
	 */
	private class EfficientAdapter extends BaseAdapter implements
			View.OnClickListener {
		public EfficientAdapter(Context context) {
		}

		public int getCount() {
			return ResultContainer.location_Photo_selecteds == null ? 0
					: ResultContainer.location_Photo_selecteds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard view recycling: the ViewHolder is kept as the tag of each inflated cell, so
		 * findViewById runs once per cell.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_item, null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.icon2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			boolean showDelBtn = false;
			if (ResultContainer.location_Photo_edit_from_where == 46) {
				// In mode 46, positions below the size of sendImages show those images. The
				// remaining cells, up to the length of location_Photo_selecteds, show the
				// placeholder thumbnail, as all do while no image is attached.
				if (ResultContainer.location_Photo_sendImages != null
						&& position < ResultContainer.location_Photo_sendImages.size()) {
					showDelBtn = true;
					MiniImage mMiniImage = ResultContainer.location_Photo_sendImages
							.elementAt(position);
					holder.icon1.setImageBitmap(MiniImageManager
							.miniThumbData(
									SendPhotoEditorActivity.this,
									mMiniImage));
				} else {
					holder.icon1.setImageBitmap(MiniImageManager
							.miniThumbData(
									SendPhotoEditorActivity.this,
									null));
				}
			} else {
				// In slot mode a value of -1 marks an empty slot, which gets a placeholder and no
				// delete icon.
				if (ResultContainer.location_Photo_selecteds[position] != -1) {
					showDelBtn = true;
				}
				holder.icon1.setImageBitmap(createBitmap(position));
			}
			if (showDelBtn) {
				holder.icon2.setVisibility(View.VISIBLE);
				// The cell position is stored as the icon's id so onClick can recover which photo
				// to remove; -1 means the icon does nothing.
				holder.icon2.setId(position);
				holder.icon2.setOnClickListener(this);
			} else {
				holder.icon2.setVisibility(View.INVISIBLE);
				holder.icon2.setId(-1);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			ImageView icon2;
		}

		/**
		 * Shows a confirmation; delete runs only if the user presses OK.
		 */
		@Override
		public void onClick(View view) {
			int position = view.getId();
			if (position != -1
					&& position < ResultContainer.location_Photo_selecteds.length) {
				dialogShow(
						getResources().getString(
								R.string.loc_message_delete_nophoto),
						position);
			}
		}
	}

	/**
	 * Resolves a grid slot to a thumbnail: the slot value is an index into MiniImageManager's
	 * list, used only when it is not -1 and within range. For example, slot value 5 with a list of
	 * 8 gives image 5's mini bitmap, while a list of 5 gives the no_photo drawable. An exception
	 * while loading is printed and null is returned.
	 */
	private Bitmap createBitmap(int position) {
		Bitmap miniBitmap = null;
		int index = ResultContainer.location_Photo_selecteds[position];
		if (index != -1
				&& MiniImageManager.getAllMiniImages() != null
				&& !MiniImageManager.getAllMiniImages().isEmpty()
				&& index < MiniImageManager.getAllMiniImages().size()) {
			try {
				MiniImage mMiniImage = MiniImageManager
						.getAllMiniImages().elementAt(index);
				miniBitmap = mMiniImage.getMiniBitmap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			miniBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.no_photo);
		}

		return miniBitmap;
	}

	/**
	 * Confirmation dialog whose OK button deletes the photo at pos; the null cancel listener only
	 * dismisses.
	 */
	private void dialogShow(String alertWord, final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertWord);

		builder.setPositiveButton(getString(R.string.button_text_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						delete(pos);
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	private void dialogShow(String alertWord) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertWord);

		builder.setNegativeButton(
				getString(R.string.button_text_ok), null);
		builder.show();
	}

	/**
	 * Slot mode shifts later slots left and clears the last one, so filled slots stay packed at
	 * the front: [3,7,9,-1] with position 1 becomes [3,9,-1,-1]. Mode 46 removes the vector
	 * element, so later images move down one position. A new adapter is set so every cell is
	 * redrawn with the new positions.
	 */
	private void delete(int position) {
		if (ResultContainer.location_Photo_edit_from_where != 46) {
			int len = ResultContainer.location_Photo_selecteds.length;
			for (int i = position; i < len - 1; i++) {
				ResultContainer.location_Photo_selecteds[i] = ResultContainer.location_Photo_selecteds[i + 1];
			}
			ResultContainer.location_Photo_selecteds[len - 1] = -1;
		} else {
			ResultContainer.location_Photo_sendImages
					.removeElementAt(position);
		}
		gv_sendphoto_selected_grid.setAdapter(new EfficientAdapter(this));
	}

	/**
	 * Back explicitly starts the previous screen and finishes; slot mode also clears every
	 * selection slot to -1 so the next selection starts empty.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (ResultContainer.location_Photo_edit_from_where == 46) {
				Intent intentPreviewMMS = new Intent();
				intentPreviewMMS.setClass(this, LocMMSShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("add", add);
				intentPreviewMMS.putExtras(bundle);
				startActivity(intentPreviewMMS);
			} else {
				Intent intentLocationPhoto = new Intent();
				intentLocationPhoto
						.setClass(this, LocationPhotoActivity.class);
				startActivity(intentLocationPhoto);
				int len = ResultContainer.location_Photo_selecteds.length;
				for (int i = 0; i < len; i++) {
					ResultContainer.location_Photo_selecteds[i] = -1;
				}
			}
			finish();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Both buttons save the current field text into ResultContainer before starting the next
	 * screen and finishing, because init restores the fields from there when this screen is opened
	 * again.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_photo_contact: {
			String address = et_photo_contact.getText().toString();
			if (address != null) {
				ResultContainer.location_mms_add = address;
			}
			Intent intentContactSearch = new Intent();
			intentContactSearch.setClass(this, ContactSearchActivity.class);
			intentContactSearch.putExtra("FROM_WHERE", 43);
			if (add != null) {
				intentContactSearch.putExtra("add", add);
			}
			startActivity(intentContactSearch);
			finish();
			break;
		}
		case R.id.btn_photo_select: {
			// Mode 46 allows at most three attached images; the dialog explains why the picker
			// does not open.
			if (ResultContainer.location_Photo_edit_from_where == 46) {
				if (ResultContainer.location_Photo_sendImages != null
						&& ResultContainer.location_Photo_sendImages.size() >= 3) {
					dialogShow(getResources().getString(
							R.string.loc_message_send_photo_is_enough));
					return;
				}
			}

			// The message text is saved only on this path, so it survives the trip through the
			// photo picker.
			ResultContainer.location_Photo_newmsg = et_photo_content.getText()
					.toString();
			String address = et_photo_contact.getText().toString();
			if (address != null) {
				ResultContainer.location_mms_add = address;
			}
			Intent intentSelectPhoto = new Intent();
			intentSelectPhoto.setClass(this, SelectPhotoActivity.class);
			intentSelectPhoto.putExtra("FROM_WHERE",
					ResultContainer.location_Photo_edit_from_where);
			intentSelectPhoto.putExtra("add", add);
			startActivity(intentSelectPhoto);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.send_sms_editor_menu, menu);
		return ret;
	}

	/**
	 * Sending validates in order (recipients, photo slots, resolved files), showing a toast and
	 * stopping at the first failure, then starts the background send.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		String[] sendData = null;
		switch (itemID) {
		case R.id.send_sms_editor_menu_send:
			// 获取联系人
			String strNum = et_photo_contact.getText().toString().trim();
			if (strNum.length() == 0) {
				Toast.makeText(this,
						getResources().getString(
								R.string.loc_message_send_state_noadd),
						2000).show();
				return ret;
			}
			// Recipients are comma separated; for example "111, 222" yields two entries, each
			// normalised by availPhoneNum below.
			ResultContainer.send_sms_contacts = strNum.split(",");
			if (ResultContainer.send_sms_contacts == null
					|| ResultContainer.send_sms_contacts.length == 0) {
				Toast.makeText(this,
						getResources().getString(
								R.string.loc_message_send_state_noadd),
						2000).show();
				return ret;
			}
			int num = ResultContainer.send_sms_contacts.length;
			boolean ishaveAdd = false;
			// Reset for each send attempt, because checkSendState compares callback totals against
			// it.
			validNumberCount = 0;
			for (int i = 0; i < num; i++) {
				// Each entry is replaced in place by its normalised value; null or empty results
				// stay in the array but are not counted.
				ResultContainer.send_sms_contacts[i] = Utils
						.availPhoneNum(ResultContainer.send_sms_contacts[i]);
				if (ResultContainer.send_sms_contacts[i] != null
						&& ResultContainer.send_sms_contacts[i].length() != 0) {
					validNumberCount++;
					ishaveAdd = true;
				}
			}
			if (!ishaveAdd) {
				Toast.makeText(this,
						getResources().getString(
								R.string.loc_message_send_state_noadd),
						2000).show();
				return ret;
			}
			// 获取图片
			if (ResultContainer.location_Photo_selecteds == null
					|| ResultContainer.location_Photo_selecteds.length == 0) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.loc_message_send_content_nophoto),
						2000).show();
				return ret;
			}
			// Both branches collect original image file names. Slot mode leaves null entries for
			// -1 slots, and those are skipped when files are built.
			if (ResultContainer.location_Photo_edit_from_where == 46) {
				int size = ResultContainer.location_Photo_sendImages.size();
				sendData = new String[size];
				for (int i = 0; i < size; i++) {
					MiniImage mMiniImage = ResultContainer.location_Photo_sendImages
							.elementAt(i);
					sendData[i] = mMiniImage.getOrigImageName();
				}
			} else {
				int size = ResultContainer.location_Photo_selecteds.length;
				sendData = new String[size];
				for (int i = 0; i < size; i++) {
					int position = ResultContainer.location_Photo_selecteds[i];
					if (position != -1) {
						MiniImage mMiniImage = MiniImageManager
								.getAllMiniImages().elementAt(position);
						sendData[i] = mMiniImage.getOrigImageName();
					}
				}
			}
			if (sendData != null) {
				final Vector<File> files = new Vector<File>();
				for (int j = 0; j < sendData.length; j++) {
					if (sendData[j] != null) {
						files.add(new File(sendData[j]));
					}
				}
				if (files.size() == 0) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.loc_message_send_content_nofile),
							2000).show();
					return ret;
				}
				// Progress dialog 0 stays up until the handler or checkSendState dismisses it.
				this.showDialog(0);
				// The upload and SMS sending run off the main thread; results reach the UI through
				// the handler.
				Thread eTest = new Thread() {
					public void run() {
						sendData(files);
					};
				};
				eTest.start();
			}
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * Runs on the worker thread. An info file built from the message text is appended to the
	 * photos, everything is composed into one temporary file, and that file is uploaded. The
	 * listener then reads a link from the response body and either reports failure or texts the
	 * link to every recipient.
	 */
	public void sendData(Vector<File> files) {
		File mmsInfo = LocationPictureManager.getMMSInfoFile(et_photo_content
				.getText().toString());
		if (mmsInfo != null) {
			files.add(mmsInfo);
		}
		LocationPictureManager.composeMMSFile(files);
		File temp = LocationPictureManager.getMMSTempFile();
		LocationPictureManager.sendLocationMMS(
				SendPhotoEditorActivity.this,
				"http://wireless.photoshare.example/space/?ch=UTF-8&tp=15_1",
				temp,
				new HttpHandler.HttpHandlerListener() {

					@Override
					public void onResponse(int responseCode,
							String responseStatusLine, byte[] data) {
						if (data == null) {
							setSendMMSState(false);
							return;
						}
						String url = DataAnalysis.getURLFromMMS(data);
						if (url == null || url.length() == 0) {
							setSendMMSState(false);
						} else {
							// The SMS body is a fixed prefix followed by the returned link.
							sendAll("[\u793a\u4f8b\u670d\u52a1]" + url);
						}
					}
				});
	}

	/**
	 * Passing sentPI makes each send report its result to smsReceiver.
	 */
	public void sendSMS(String num, String msg) {
		ResultContainer
				.send(SendPhotoEditorActivity.this, num, msg, sentPI);
	}

	/**
	 * A message longer than 70 characters is not sent; the alert instead shows the surplus, for
	 * example 85 characters gives 15. The counters are reset first so the receiver's tally starts
	 * from zero.
	 */
	private void sendAll(String msg) {
		sendOKNum = 0;
		sendErrNum = 0;
		int spareCount = msg.length() - 70;
		if (spareCount > 0) {
			alertWord = getResources().getString(
					R.string.loc_message_send_content_spare)
					+ spareCount;
			handler.sendEmptyMessage(0);
		} else {
			// Numbers are normalised again with the same rule used to compute validNumberCount, so
			// the count of sends matches it.
			int num = ResultContainer.send_sms_contacts.length;
			for (int i = 0; i < num; i++) {
				String phoneNumber = Utils
						.availPhoneNum(ResultContainer.send_sms_contacts[i]);
				if (phoneNumber == null || phoneNumber.length() == 0) {
					continue;
				} else {
					sendSMS(phoneNumber, msg);
				}
			}
		}

	}

	/**
	 * Any result code other than RESULT_OK counts as a failure.
	 */
	private class SmsReceiverBroadCast extends BroadcastReceiver {

		public SmsReceiverBroadCast() {
			super();
		}

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				DebugManager
						.println(TAG, "send sms success!!!!");
				sendOKNum++;
				break;
			default:
				DebugManager.println(TAG,
						"send sms fail!!!!");
				sendErrNum++;
				break;
			}
			checkSendState();
		}
	}

	/**
	 * Acts only when every expected result has arrived. For example, with three valid numbers, two
	 * successes and one failure give the failure text followed by "(1)".
	 */
	private void checkSendState() {
		if ((sendOKNum + sendErrNum) == validNumberCount) {
			dismissDialog(0);
			if (sendErrNum > 0) {
				alertWord = getResources().getString(
						R.string.loc_mms_sending_fail)
						+ "(" + sendErrNum + ")";
				handler.sendEmptyMessage(0);
			} else {
				this.setSendMMSState(true);
			}
		}
	}

	/**
	 * Called from the HTTP callback and from the receiver; the handler shows the result dialog on
	 * the main thread.
	 */
	private void setSendMMSState(boolean isOk) {
		if (isOk) {
			alertWord = getResources().getString(
					R.string.loc_mms_sending_success);
		} else {
			alertWord = getResources().getString(R.string.loc_mms_sending_fail);
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Appends the picked contacts to any typed numbers with a comma: "111" plus "222" becomes
	 * "111,222".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String contacts = bundle.getString("CONTACTS_SELECTED");
				String tmp = et_photo_contact.getText().toString();
				if (!"".equals(tmp.trim())) {
					tmp += ("," + contacts);
				} else {
					tmp = contacts;
				}
				et_photo_contact.setText(tmp);
			}
		}
	}

	/**
	 * Dialog 0 is the sending progress dialog, and dialog 1 shows alertWord with a button that
	 * leaves this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setTitle(getString(R.string.dialog_title1));
			pd.setMessage(getResources().getString(
					R.string.loc_message_MMS_sending));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			// Back and search are consumed so the progress dialog stays up while a send is
			// running.
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			break;
		case 1:
			dialog = new AlertDialog.Builder(this).setMessage(alertWord)
			.setPositiveButton(R.string.cmd_ok,

			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dialogs created through onCreateDialog are cached, so removing dialog 1
					// makes the next showDialog(1) rebuild it with the current alertWord.
					removeDialog(1);
					backActivity();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						backActivity();
						return true;
					}
					return false;
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Same navigation as the back key in onKeyDown, used once the result dialog is closed.
	 */
	private void backActivity() {
		if (ResultContainer.location_Photo_edit_from_where == 46) {
			Intent intentPreviewMMS = new Intent();
			intentPreviewMMS.setClass(SendPhotoEditorActivity.this,
					LocMMSShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("add", add);
			intentPreviewMMS.putExtras(bundle);
			startActivity(intentPreviewMMS);
		} else {
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(SendPhotoEditorActivity.this,
					LocationPhotoActivity.class);
			startActivity(intentLocationPhoto);
			int len = ResultContainer.location_Photo_selecteds.length;
			for (int i = 0; i < len; i++) {
				ResultContainer.location_Photo_selecteds[i] = -1;
			}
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
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	/**
	 * Unregisters the receiver registered in onCreate and clears shared ResultContainer state
	 * through destroy(24).
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
		ResultContainer.destroy(24);
		DebugManager.println(TAG, "====================onDestroy");
	}

	/**
	 * Created on the main thread, so handleMessage runs there even when the worker thread or the
	 * receiver sends message 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 0:
				// 发送信息提示
				dismissDialog(0);
				// Dialog 1 reads alertWord, so the value set just before message 0 is the one
				// displayed.
				showDialog(1);
				break;
			}
		}
	};
}
