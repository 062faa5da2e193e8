/*
 * Lists traffic-information cities from MapbarJNI and lets the user open or update a city, or
 * refresh the whole list from the options menu. While resumed, the activity registers itself with
 * MapbarJNI through setTMCCityActivity. The tmcCityReady and tmcCityOpenReady callbacks turn
 * results into messages for mHandler, which swaps progress dialogs for result dialogs and reloads
 * the list. Dialogs 13 to 19 are created on demand in onCreateDialog. mPosition carries the tapped
 * row from the list button to the confirm dialog, and iClick records whether a refresh came from
 * the menu.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TmcCityManager;
import com.ellaza.android.TmcCityManager.TmcCityInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 路况
 */
public class TMCCityActivity extends MSubActivity {

	private TmcCityManager citys;
	private ListView lv_favorite_manager_list;
	private TextView tv_favorite_manager_text;
	private LayoutInflater inflater = null;
	/**
	 * Row index of the last tapped open or update button, read by the confirm dialog to pick the
	 * city; -1 until a button is pressed.
	 */
	private int mPosition = -1;
	/**
	 * Set when the user starts a refresh from the menu, so that only such refreshes swap the
	 * progress dialog for a result dialog; cleared once the result arrives.
	 */
	private boolean iClick = false;

	/**
	 * The activity is constructed on the main thread, so this Handler is bound to the main looper
	 * and handleMessage does its UI work there, whatever thread posts the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;

			// Each branch hides its progress dialog before showing the result; hideDialog
			// tolerates a dialog that was never shown.
			if (action == 0) {// 开城成功
				hideDialog(19);
				showDialog(17);
				updateCityList();
			} else if (action == 1) {// 开城失败
				hideDialog(19);
				showDialog(18);
			} else if (action == 2) {// 刷新成功
				// A refresh not started from the menu still reloads the list but shows no dialog.
				if (iClick) {
					iClick = false;
					hideDialog(13);
					showDialog(15);
				}
				updateCityList();
			} else if (action == 3) {// 刷新失败
				// On a failed refresh the list is left as it was.
				if (iClick) {
					iClick = false;
					hideDialog(13);
					showDialog(16);
				}
			}
		};
	};

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_favorite_manager);
		lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);
		tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
		inflater = getLayoutInflater();
		// The list is loaded here once, and again after each successful open or refresh.
		updateCityList();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.moreservice_list_menu, menu);
		return b;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.moreservice_list_menu_refresh:
			// The flag and the progress dialog are set before the request, so even a quick result
			// finds them in place.
			iClick = true;
			showDialog(13);
			MapbarJNI.getInstance(this).requestCityList();
			break;

		default:
			break;
		}
		// The superclass is called for every item, including the refresh item.
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back starts MMapActivity, calls ResultContainer.destroy(52), finishes this screen
			// and consumes the key.
			Intent IntentMap = new Intent();
			IntentMap.setClass(this, MMapActivity.class);
			startActivity(IntentMap);
			ResultContainer.destroy(52);
			finish();
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	public void updateCityList() {
		// A null manager or a null city vector shows the no-city text instead of the list, so
		// MAdapter is installed only when vCitys is non-null.
		citys = MapbarJNI.getInstance(this).getTmcCityList();
		if (null != citys && null != citys.vCitys) {
			lv_favorite_manager_list.setVisibility(View.VISIBLE);
			tv_favorite_manager_text.setVisibility(View.GONE);
			lv_favorite_manager_list.setAdapter(new MAdapter());
		} else {
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
			tv_favorite_manager_text.setText(R.string.toast_text_tmc_nocity);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog pdlg;

		switch (id) {
		case 13:
			pdlg = new ProgressDialog(this);
			dialog = pdlg;
			pdlg.setMessage(getString(R.string.tmc_city_refresh));
			pdlg.setIndeterminate(true);
			pdlg.setCancelable(true);
			// Returning true for the search and back keys consumes them, so those keys do not
			// close the progress dialog.
			pdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
				}
			});
			break;
		case 14:
			 // Confirm dialog for opening or updating the city at mPosition. showDialog reuses the
			 // dialog once created, so the listener reads mPosition when OK is pressed, not when
			 // the dialog was built.
			 dialog = new AlertDialog.Builder(TMCCityActivity.this)
			.setMessage(getString(R.string.tmc_open_and_fresh_prompt))
			.setPositiveButton(R.string.cmd_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(14);
							showDialog(19);
							TmcCityInfo city = citys.vCitys.elementAt(mPosition);
							// A false return posts the failure message at once; on true the result
							// is expected through tmcCityOpenReady.
							boolean state = MapbarJNI.getInstance(TMCCityActivity.this).enableTmcCityById(city.cityID);
							if(!state){
								mHandler.sendEmptyMessage(1);
							}
						}
					})
			.setNegativeButton(R.string.cmd_cancel, null).create();
			break;
		case 15:
			dialog = new AlertDialog.Builder(TMCCityActivity.this)
			.setMessage(getString(R.string.tmc_city_refresh_success))
			.setPositiveButton(
					R.string.cmd_ok,
					null).create();
			break;
		case 16:
			dialog = new AlertDialog.Builder(TMCCityActivity.this)
			.setMessage(getString(R.string.tmc_city_refresh_fail))
			.setPositiveButton(
					R.string.cmd_ok,
					null).create();
			break;
		case 17:
			dialog = new AlertDialog.Builder(TMCCityActivity.this)
			.setMessage(getString(R.string.tmc_open_success))
			.setPositiveButton(R.string.cmd_ok, null).create();
			break;
		case 18:
			dialog = new AlertDialog.Builder(TMCCityActivity.this)
			.setMessage(getString(R.string.tmc_open_fail))
			.setPositiveButton(R.string.cmd_ok, null)
			.create();
			break;
		case 19:
			pdlg = new ProgressDialog(this);
			dialog = pdlg;
			pdlg.setMessage(getString(R.string.tmc_opening_prompt));
			pdlg.setIndeterminate(true);
			pdlg.setCancelable(true);
			pdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
					return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	/**
	 * Forwards only type 1 with state 0 or 1, as messages 2 and 3; other values are ignored.
	 * Posting through mHandler moves the dialog and list work onto the handler's thread.
	 */
	public void tmcCityReady(int type,int state) {
		if(type == 1) {
			if(state == 0) {
				mHandler.sendEmptyMessage(2);
			} else if(state == 1) {
				mHandler.sendEmptyMessage(3);
			}
		}
	}
	
	/**
	 * Same pattern for type 2: state 0 posts message 0 and state 1 posts message 1.
	 */
	public void tmcCityOpenReady(int type,int state) {
		if(type == 2) {
			if (state == 0) {
				mHandler.sendEmptyMessage(0);
			} else if (state == 1) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	private void hideDialog(int id) {
		try {
			// dismissDialog throws when this activity never showed the id. The exception is
			// ignored, so a result that arrives without its progress dialog does no harm.
			dismissDialog(id);
		} catch (Exception e) {
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		// This activity is registered only while resumed; onPause clears the registration again
		// with null.
		MapbarJNI.getInstance(this).setTMCCityActivity(this);
		MapbarExternal.onResume(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
		MapbarJNI.getInstance(this).setTMCCityActivity(null);
		 MapbarExternal.onPause(this);
	}

	private class MAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return citys == null ? 0 : citys.vCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.vCitys.elementAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View item = inflater.inflate(R.layout.item_tmc_city, null);
			final TmcCityInfo city = citys.vCitys.elementAt(position);

			TextView tv_name =  (TextView) item.findViewById(R.id.city_name);
			TextView tv_state = (TextView) item.findViewById(R.id.city_state);
			Button btn_open = (Button) item.findViewById(R.id.btn_open);
			tv_name.setText(city.name);
			// States 3 and 4 hide the button. A state outside 1 to 4 keeps the layout's default
			// button text.
			switch (city.state) {
			case 1:// 未开通且无更新
				tv_state.setText(R.string.summary_tmc_city_no_open);
				btn_open.setText(R.string.tmc_city_open);
				break;
			case 2:// 有更新但未开通
				tv_state.setText(R.string.summary_tmc_city_update);
				btn_open.setText(R.string.tmc_city_update);
				break;
			case 3:
				tv_state.setText(R.string.summary_tmc_city_delete);
				btn_open.setVisibility(View.INVISIBLE);
				break;
			case 4:// 已开通
				tv_state.setText(R.string.summary_tmc_city_opened);
				btn_open.setVisibility(View.INVISIBLE);
				break;
			}

			btn_open.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row index is stored before the dialog appears, because the shared
					// confirm dialog has no other way to know which city was tapped. Only states 1
					// and 2 open the dialog.
					mPosition = position;
					switch (city.state) {
					case 1:// 未开通且无更新
						showDialog(14);
						break;
					case 2:// 有更新但未开通
						showDialog(14);
						break;
					}
				}
			});
			
			return item;
		}

	}

}
