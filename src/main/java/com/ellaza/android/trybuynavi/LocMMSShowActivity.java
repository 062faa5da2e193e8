/*
 * Shows one received location MMS: the sender's number, its text and a grid of its photo
 * thumbnails. Tapping a photo opens a viewer, and the reply menu opens the photo editor. With an
 * "add" extra it redraws from images already held in ResultContainer. With an "id" extra, loadData
 * reads the message, first downloading and saving it if needed, then running itself again.
 * Unzipping runs on a worker thread that reports to handler with message 0 (success) or 1
 * (failure), so views change only on the main thread.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.io.File;
import java.util.Vector;

public class LocMMSShowActivity extends MSubActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "LocMMSShowActivity";
	private GridView gv_sendphoto_selected_grid;
	private TextView et_photo_contact;
	private TextView et_photo_content;
	private LayoutInflater mInflater;
	/**
	 * The message row to load. It stays -1 on the "add" path or with no extras, and Bundle.getInt
	 * gives 0 when "id" is absent.
	 */
	int id = -1;
	File[] pics = null;
	/**
	 * Null until onCreate builds it from "add" or loadData reads it. The reply menu checks for
	 * null, while the grid click uses it directly because the grid is filled only after it is set.
	 */
	private LocationMessage message;
	/**
	 * Message 0 fills the views from message and ResultContainer and closes the progress dialog.
	 * Message 1 shows the failure dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 0:
				et_photo_contact.setText(message.num);
				et_photo_content.setText(ResultContainer.location_Photo_msg);
				gv_sendphoto_selected_grid
						.setAdapter(new EfficientAdapter(LocMMSShowActivity.this));
				// Dialog 5 was shown by loadData, the only path that sends message 0.
				dismissDialog(5);
				break;
			case 1:
				loadMMSFail();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_sendphoto_view);
		gv_sendphoto_selected_grid = (GridView) findViewById(R.id.gv_sendphoto_selected_grid);
		gv_sendphoto_selected_grid.setOnItemClickListener(this);
		et_photo_contact = (TextView) findViewById(R.id.et_photo_contact);
		et_photo_content = (TextView) findViewById(R.id.et_photo_content);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String add = bundle.getString("add");
			if (add != null) {
				// Copies _init element by element into a new vector, so the grid's list and _init
				// are separate vectors sharing the same MiniImage objects.
				ResultContainer.location_Photo_sendImages = new Vector();
				Vector<MiniImage> tmp = ResultContainer.location_Photo_sendImages_init;
				// none when the message's photos never came (its download failed)
				if (tmp != null)
					for (MiniImage mi : tmp)
						ResultContainer.location_Photo_sendImages.add(mi);
				// Only the number is known on this path; the reply menu and the photo viewer read
				// only num.
				message = new LocationMessage();
				message.num = add;
				et_photo_contact.setText(add);
				et_photo_content.setText(ResultContainer.location_Photo_msg);
				gv_sendphoto_selected_grid
						.setAdapter(new EfficientAdapter(this));
				// Returning here skips loadData, so this path shows no progress dialog and reads
				// no database row.
				return;
			}
			id = bundle.getInt("id");

			loadData(id);
		}
	}

	/**
	 * Shows progress dialog 5, then branches on message.state. State 0 means not yet downloaded,
	 * and 1 or 2 means the zip named by message.other is on storage. Any other state sends nothing
	 * to handler.
	 */
	private void loadData(int id) {
		showDialog(5);
		LocationMessage mms = LocationSmsUtil.querySmsByID(this, id);
		if (mms == null)
			handler.sendEmptyMessage(1);
		else {
			message = mms;
			if (message.state == 0) {
				// the download address follows the "[MMMS]" marker
				String url = message.content.substring(message.content
						.indexOf("[MMMS]") + 6);
				// For content "x[MMMS]u", indexOf is 1 and the cut starts at 7, giving "u".
				// Without the marker, indexOf is -1 and the cut starts at index 5.
				getNewLocationMMS(message.id, url);
			} else if ((message.state == 2)
					|| (message.state == 1)) {
				// Unpacking and file reads run off the main thread; results travel back only
				// through ResultContainer statics and handler messages.
				new Thread() {
					public void run() {
						Vector<MiniImage> tmp = null;

						tmp = LocationPictureManager
								.getMimiImageListFromZip(message.other);
						// The grid list is the unzipped vector itself, while _init gets its own
						// copy of the same references, which the "add" path later copies back.
						ResultContainer.location_Photo_sendImages = tmp;
						ResultContainer.location_Photo_sendImages_init = new Vector();
						if (tmp != null) {

							for (MiniImage mi : tmp)
								ResultContainer.location_Photo_sendImages_init
										.add(mi);

							File ps = new File(
									LocationPictureManager.mmsTempDir + "ps.txt");
							// Cleared first, so a message without ps.txt shows empty text instead
							// of an earlier message's.
							ResultContainer.location_Photo_msg = "";
							if (ps.exists()) {
								String pstxt = Utils.getStringFromTXTFile(ps);
								// An unreadable ps.txt counts as a failed load even though the
								// images unpacked.
								if (pstxt == null) {
									handler.sendEmptyMessage(1);
									return;
								}

								ResultContainer.location_Photo_msg = pstxt;
							}

							// After a successful unpack the row is marked state 1, so later opens
							// skip this update. Trace: a download sets state 2, and the first
							// unpack here sets it to 1.
							if ((message.state == 0)
									|| (message.state == 2)) {

								LocationSmsUtil
										.updateSmsState(
												LocMMSShowActivity.this,
												message.id,
												1);
							}
							handler.sendEmptyMessage(0);
							return;
						}
						// A null result from the unzip ends up here and reports failure.
						handler.sendEmptyMessage(1);
					}
				}.start();
			}
		}
	}

	/**
	 * Posts to url. A non-null body is saved via saveMMS2SD, and row id then gets the saved
	 * location and state 2. loadData then runs again and now takes the unpack branch. A null body
	 * or a null saved location sends failure instead.
	 */
	private void getNewLocationMMS(final int id, String url) {
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				if (data == null)
					handler.sendEmptyMessage(1);
				else {
					String uri = LocationPictureManager.saveMMS2SD(data);
					if (uri == null)
						handler.sendEmptyMessage(1);
					else {
						LocationSmsUtil.updateSmsURI(LocMMSShowActivity.this,
								id, uri);
						LocationSmsUtil.updateSmsState(
								LocMMSShowActivity.this, id,
								2);

						loadData(id);
					}
				}
			}
		});
		http.execute(url);
	}

	/**
	 * Replaces the progress dialog with warning dialog 9.
	 */
	private void loadMMSFail() {
		dismissDialog(5);
		showDialog(9);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mms_menu, menu);
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = super.onOptionsItemSelected(item);
		// Other items, or a reply before the message has loaded, just return the superclass
		// result.
		if (item.getItemId() != R.id.mms_menu_reply || message == null)
			return b;

		// Clears the editor's shared inputs, so it starts from this sender's number alone, passed
		// as "add" with FROM_WHERE 46.
		ResultContainer.location_mms_add = null;
		ResultContainer.location_Photo_newmsg = null;
		ResultContainer.location_Photo_edit_from_where = -1;
		Intent intentSendPhotoEditor = new Intent();
		intentSendPhotoEditor.setClass(this, SendPhotoEditorActivity.class);
		intentSendPhotoEditor.putExtra("FROM_WHERE",
				46);
		intentSendPhotoEditor.putExtra("add", message.num);
		this.startActivity(intentSendPhotoEditor);
		finish();
		return b;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Dialog 5 is the cancelable progress dialog, 9 the load-failure warning and 10 another
	 * ok-only warning; other ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 5: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.dialog_title1));
			progressDialog.setMessage(getString(R.string.dialog_message68));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// swallow the search and back keys while loading
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet)
				{
					if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
			return progressDialog;
		}
		case 9: {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_warn)
					.setMessage(getString(R.string.dialog_message59))
					.setPositiveButton(R.string.cmd_ok, null).create();
		}
		case 10:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_warn)
					.setMessage(getString(R.string.dialog_message60))
					.setPositiveButton(R.string.cmd_ok, null).create();
		}

		return super.onCreateDialog(id);
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Positions past the vector's end are ignored. The chosen image reaches the viewer through
		// ResultContainer.location_Photo_niniImage, not the intent.
		if (position < ResultContainer.location_Photo_sendImages.size()) {
			ResultContainer.location_Photo_niniImage = ResultContainer.location_Photo_sendImages
					.elementAt(position);
			Intent intentViewPhoto = new Intent();
			intentViewPhoto.setClass(this, ViewPhotoActivity.class);
			intentViewPhoto.putExtra("FROM_WHERE",
					46);
			intentViewPhoto.putExtra("add", message.num);
			this.startActivity(intentViewPhoto);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the inbox list and finishes, yet still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, LocMMSInboxActivity.class);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Grid adapter over ResultContainer.location_Photo_sendImages. A cell's item and id are both
	 * its position, and the Context argument is not kept.
	 */
	private class EfficientAdapter extends BaseAdapter implements
			View.OnClickListener {

		public EfficientAdapter(Context context) {
		}

		public int getCount() {
			// A null vector yields zero cells.
			int count = 0;
			if (ResultContainer.location_Photo_sendImages != null) {
				count = ResultContainer.location_Photo_sendImages.size();
			}
			return (count);
		}

		public Object getItem(int position) {
			return (position);
		}

		public long getItemId(int position) {
			return (position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates photo_item once per recycled cell and caches its two ImageViews in a
			// ViewHolder tag; only icon1 receives a bitmap here.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_item,null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.icon2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_action);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A position beyond the vector shows the bitmap that miniThumbData returns for a null
			// argument.
			if ((position < ResultContainer.location_Photo_sendImages.size())) {
				MiniImage mMiniImage = ResultContainer.location_Photo_sendImages
						.elementAt(position);
				holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());
			} else
				holder.icon1
						.setImageBitmap(MiniImageManager.miniThumbData(LocMMSShowActivity.this, null));

			return convertView;
		}

		public void onClick(View view) {

		}

		class ViewHolder {
			ImageView icon1;

			ImageView icon2;
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards resume and pause to the MapbarExternal statistics calls.
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

}
