/*
 * Shows one location message passed in through intent extras, marks it read, and offers a menu to
 * delete it or reuse its place. onCreate copies the extras into the static message, fills the
 * labels and text, and updates the message's state. Each place choice in the menu turns the
 * message into a POIObject stored in ResultContainer.mPOIObject, starts the target screen and
 * finishes. Deletion goes through dialog 8, whose confirm button deletes by message.id and closes
 * the screen.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

/**
 * 显示短信内容的activity
 */
public class LocMessageShowActivity extends MSubActivity {
	TextView sendParm = null, num = null, dateParm = null, date = null,
			content = null;
	/**
	 * Static and reused across launches, so without extras onCreate shows whatever the previous
	 * launch stored.
	 */
	private static LocationMessage message = new LocationMessage();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.loc_message_show);
		setContentView(R.layout.qw_loc_message_show);
		sendParm = (TextView) this.findViewById(R.id.tv_locmegnum);
		num = (TextView) this.findViewById(R.id.tv_locmegNum);
		dateParm = (TextView) this.findViewById(R.id.tv_locmegdate);
		date = (TextView) this.findViewById(R.id.tv_locmegDate);
		content = (TextView) this.findViewById(R.id.tv_locmegContent);

		// Missing keys fall back to Bundle defaults: 0 for id, type and date, null for num and
		// content.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			message.id = extras.getInt("id");
			message.num = extras.getString("num");
			message.date = extras.getLong("date");
			message.content = extras.getString("content");
			message.type = extras.getInt("type");
		}

		// Type 0 (received) is labelled with its sender, any other (sent) with its recipient.
		if (message.type == 0) {
			sendParm.setText(R.string.loc_message_send_name);
			dateParm.setText(R.string.loc_message_send_date);
		} else {
			sendParm.setText(R.string.loc_message_receive_name);
			dateParm.setText(R.string.loc_message_receive_date);
		}
		num.setText(message.num);
		date.setText(Utils.getDate(message.date, this) + " "
				+ Utils.getTime(message.date));
		content.setText(message.content);

		// 将定位短信置为已读
		LocationSmsUtil.updateSmsState(this, message.id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items use ids 0 to 5, which onOptionsItemSelected switches on; the super result is
		// returned unchanged.
		boolean bRes = super.onCreateOptionsMenu(menu);

		menu.add(0, 0, 0, R.string.loc_message_delete).setIcon(
				R.drawable.me_toolbar_del);
		menu.add(0, 1, 0, R.string.loc_message_2_map);
		menu.add(0, 2, 0, R.string.loc_message_be_endPT);
		menu.add(0, 3, 0, R.string.loc_message_be_startPT);
		menu.add(0, 4, 0, R.string.loc_message_2_favor);
		menu.add(0, 5, 0, R.string.loc_message_send2_friend);
		return bRes;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// super runs first, and its result is returned whichever item is handled here.
		boolean bRes = super.onOptionsItemSelected(item);
		int action = item.getItemId();
		switch (action) {
		case 0:
			// Deletion is confirmed through dialog 8 rather than done at once.
			showDialog(8);
			break;
		case 5:
			// Each place action stores the POI in ResultContainer before starting the target,
			// which reads it from there; FROM_WHERE 27 marks this screen as the source.
			ResultContainer.mPOIObject = LocationSmsUtil
					.getPOIFromMessage(message);
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(this, SendSMSActivity.class);
			intentSendSMS.putExtra("FROM_WHERE", 27);
			startActivity(intentSendSMS);
			finish();
			break;
		case 1:
			ResultContainer.mPOIObject = LocationSmsUtil
					.getPOIFromMessage(message);
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			intentMap.putExtra("FROM_WHERE", 27);
			// ACTION_FLAG selects what the map does with the stored place: 3 here, and 1 and 2 for
			// the end point and start point cases below.
			intentMap.putExtra("ACTION_FLAG", 3);
			startActivity(intentMap);
			finish();
			break;
		case 2:
			// set as a endPoint
			ResultContainer.mPOIObject = LocationSmsUtil
					.getPOIFromMessage(message);
			Intent intentMap1 = new Intent();
			intentMap1.setClass(this, MMapActivity.class);
			intentMap1.putExtra("ACTION_FLAG", 1);
			startActivity(intentMap1);
			finish();
			break;
		case 3:
			// set as a startPoint
			ResultContainer.mPOIObject = LocationSmsUtil
					.getPOIFromMessage(message);
			Intent intentMap2 = new Intent();
			intentMap2.setClass(this, MMapActivity.class);
			intentMap2.putExtra("ACTION_FLAG", 2);
			startActivity(intentMap2);
			finish();
			break;
		case 4:
			ResultContainer.mPOIObject = LocationSmsUtil
					.getPOIFromMessage(message);
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(this, FavoriteEditActivity.class);
			intentFavoriteEdit.putExtra("FROM_WHERE", 27);
			startActivity(intentFavoriteEdit);
			finish();
			break;
		}
		return bRes;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 8:
			dialog = new AlertDialog.Builder(LocMessageShowActivity.this)
					.setTitle(R.string.dialog_title_warn)
					.setMessage(R.string.delete_action)
					.setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes by the id received in the extras; the negative
									// button has a null listener, so it only dismisses the dialog.
									LocationSmsUtil.deleteSmsByID(
											LocMessageShowActivity.this,
											message.id);
									LocMessageShowActivity.this.finish();
								}
							}).setNegativeButton(R.string.cmd_cancel, null)
					.create();
			break;

		default:
			// Any other id goes to the default dialog handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}
}
