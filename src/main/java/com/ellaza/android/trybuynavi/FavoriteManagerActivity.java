/*
 * Shows saved places either as a list or as the detail of one entry, swapping the two views inside
 * a ViewController. ResultContainer.favoriteManager_type picks the list kind: 7 for favorites and
 * 21 for history. Much of the state lives in static ResultContainer fields (from_where, type,
 * detailID), so it outlives any one instance of this activity. iState records which view is on
 * screen and drives the menu contents and the back key. Menu items and detail buttons start other
 * activities, and most of those paths finish this one.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * Implements EventTarget so the list and detail views send their clicks and item selections back
 * here.
 */
public class FavoriteManagerActivity extends MSubActivity implements EventTarget {

	private static final String TAG = "FavoriteManagerActivity";
	private ViewController mViewController;
	private LayoutInflater mMainInflater;
	private FavoriteListView mFavoriteListView;
	private FavoriteDetailView mFavoriteDetailView;
	private int mOrientation;
	private int width, height;
	private int iState = 0;// 0:历史目的地、收藏夹管理,1:历史目的地、收藏夹详细信息
	/**
	 * Only getFromWhere sets this to 20, and only when a detail index is still stored in
	 * ResultContainer.
	 */
	private int itemState = -1;// 20:直接显示详细信息，否则显示列表
	private String strTitle = "";
	private Menu mMenu;
	private MenuInflater mMenuInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,
				"====================onCreate");
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The orientation is read once here and passed to each view when it is built.
		// onConfigurationChanged updates only the sizes.
		mOrientation = display.getOrientation();
		mMainInflater = LayoutInflater.from(this);
		width = display.getWidth();
		height = display.getHeight();
		// Must run before the switch, because it may replace favoriteManager_type with the type
		// from the intent.
		getFromWhere();
		// Any type other than 7 or 21 leaves the title empty.
		switch (ResultContainer.favoriteManager_type) {
		case 7:
			strTitle = getString(R.string.title_favorite_manager);
			break;
		case 21:
			strTitle = getString(R.string.title_history);
			break;
		default:
			break;
		}
		mViewController = new ViewController(this);
		mViewController.setSize(width, height);
		// If a detailID from an earlier visit is still stored, the activity opens straight on the
		// detail view and skips the list.
		if (itemState == 20) {
			iState = 1;
			initFavoriteDetail();
			mViewController.addView(mFavoriteDetailView.getView());
		} else {
			initFavoriteList();
			mViewController.addView(mFavoriteListView.getView());
		}
		setTitle(strTitle);
		setContentView(mViewController);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		mMenuInflater = getMenuInflater();
		// The menu and inflater are kept so that later state changes (initFavoriteList,
		// onItemClick) can rebuild the menu. Until this method has run both fields are null, and
		// those rebuilds are skipped.
		mMenu = menu;
		if (iState == 0) {
			// In the list state, nothing is inflated unless the list view's checkResult returns
			// true.
			if (mFavoriteListView.checkResult()) {
				mMenuInflater.inflate(R.menu.favorite_manager_menu, mMenu);
			}
		} else if (iState == 1) {
			mMenuInflater.inflate(R.menu.favorite_detail_menu, mMenu);
			if (ResultContainer.favoriteManager_type == 7) {
				MenuItem mItem = mMenu
						.findItem(R.id.favorite_detail_menu_edit);
				if (mItem != null) {
					mItem.setTitle(getString(R.string.menu_text_edit_favorites));
				}
			}
		}
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is returned whether or not a case below handled the item.
		boolean b = super.onOptionsItemSelected(item);

		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.favorite_detail_menu_edit:
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(FavoriteManagerActivity.this,
					FavoriteEditActivity.class);
			intentFavoriteEdit.putExtra("FROM_WHERE",
					ResultContainer.favoriteManager_type);
			if (ResultContainer.favoriteManager_type == 7) {
				// ACTION_FLAG is added only for favorites. For history, only FROM_WHERE is sent.
				intentFavoriteEdit.putExtra("ACTION_FLAG", 2);
			}
			startActivity(intentFavoriteEdit);
			finish();
			break;
		case R.id.favorite_detail_menu_orig:
			Intent intentMap = new Intent();
			intentMap.setClass(FavoriteManagerActivity.this,
					MMapActivity.class);
			intentMap.putExtra("ACTION_FLAG", 2);
			startActivity(intentMap);
			// Clears the ResultContainer state for this screen before leaving. The edit, address,
			// SMS and delete paths finish without clearing it.
			endProcess();
			finish();
			break;
		case R.id.favorite_detail_menu_viapoint:
			// Shows a "building" toast and stays on the current view.
			Toast.makeText(FavoriteManagerActivity.this,
					getString(R.string.toast_text_building), 2000)
					.show();
			break;
		case R.id.favorite_detail_menu_addr:
			Intent intentUsefulAddress = new Intent();
			intentUsefulAddress.setClass(FavoriteManagerActivity.this,
					UsefulAddressActivity.class);
			intentUsefulAddress.putExtra("FROM_WHERE",
					ResultContainer.favoriteManager_type);
			startActivity(intentUsefulAddress);
			finish();
			break;
		case R.id.favorite_detail_menu_contacts:
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(FavoriteManagerActivity.this,
					SendSMSActivity.class);
			intentSendSMS.putExtra("FROM_WHERE",
					ResultContainer.favoriteManager_type);
			startActivity(intentSendSMS);
			finish();
			break;
		case R.id.favorite_manager_menu_delete:
			Intent intentManagerList = new Intent();
			intentManagerList.setClass(FavoriteManagerActivity.this,
					ManagerListActivity.class);
			// FROM_WHERE 7 names this screen as the caller, and ISTATE_TYPE carries the list kind.
			// These are the same two extras that getFromWhere reads.
			intentManagerList.putExtra("FROM_WHERE", 7);
			intentManagerList.putExtra("ISTATE_TYPE",
					ResultContainer.favoriteManager_type);
			startActivity(intentManagerList);
			finish();
			break;
		default:
			break;
		}
		return b;
	}

	/**
	 * The detail view is created and sized to the screen only once. init runs on every call,
	 * including when the view is reused.
	 */
	private void initFavoriteDetail() {
		if (null == mFavoriteDetailView) {
			mFavoriteDetailView = new FavoriteDetailView(this, mMainInflater,
					mOrientation);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(width, height));
			mFavoriteDetailView.setLayoutParams(mLayoutParams);
			mFavoriteDetailView.setEventTarget(this);
		}
		mFavoriteDetailView.init();
	}

	private void initFavoriteList() {
		// Resetting detailID to -1 means a later onCreate opens on the list and not on the detail
		// view.
		ResultContainer.favoriteManager_detailID = -1;
		if (null == mFavoriteListView) {
			mFavoriteListView = new FavoriteListView(this, mMainInflater,
					mOrientation);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(width, height));
			mFavoriteListView.setLayoutParams(mLayoutParams);
			mFavoriteListView.setEventTarget(this);
		}
		// Unlike onCreateOptionsMenu, this rebuild does not consult checkResult; it always
		// inflates the manager menu.
		if (null != mMenuInflater) {
			mMenu.clear();
			mMenuInflater.inflate(R.menu.favorite_manager_menu, mMenu);
		}
	}

	private void getFromWhere() {
		Intent tmpIntent = this.getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// getInt returns 0 for a missing key, so 0 means "not supplied" and the static
				// field keeps its old value. For example, an intent with only FROM_WHERE=15 keeps
				// the type set by an earlier launch.
				int tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0) {
					ResultContainer.favoriteManager_from_where = tmp;
				}
				tmp = extras.getInt("ISTATE_TYPE");
				if (tmp != 0) {
					ResultContainer.favoriteManager_type = tmp;
				}
			}
		}
		// detailID is static, so any value other than -1 left by an earlier selection sends
		// onCreate to the detail view.
		if (ResultContainer.favoriteManager_detailID != -1) {
			itemState = 20;
		}
	}

	/**
	 * Holds the POI so that the positive button of a dialogShow(true, ...) dialog can save it.
	 */
	private class DialogListener implements DialogInterface.OnClickListener {
		private POIObject mPoi;

		public DialogListener(POIObject _mPoi) {
			this.mPoi = _mPoi;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			saveUsefulAddress(mPoi);
		}
	}

	/**
	 * 保存常用地点
	 */
	private void saveUsefulAddress(POIObject mPoi) {
		DebugManager.println(TAG, "[P0]saveUsefulAddress");
		// Fills gaps from the nearest known point. The type is always taken from that point. The
		// name falls back from the POI name, to the nearby point's name, to the noinfo string. A
		// favID other than -1 updates an existing entry; otherwise a new entry is added.
		String address = "";
		int favID = mPoi.getFavID();
		String name = mPoi.getName();
		int lon = mPoi.getLon();
		int lat = mPoi.getLat();
		int naviLon = mPoi.getNaviLon();
		int naviLat = mPoi.getNaviLat();
		int type = mPoi.getType();
		// The lookup uses the POI's own display coordinates, not the navigation coordinates.
		POIObject mPOIObject = ResultContainer.getNearbyPoint(
				FavoriteManagerActivity.this, new Point(mPoi.getLon(), mPoi
						.getLat()));
		if (mPOIObject != null) {
			address = mPOIObject.getAddress();
			type = mPOIObject.getType();
			if (name == null || "".equals(name.trim())) {
				name = mPOIObject.getName();
			}
		}
		if (name == null || "".equals(name.trim())) {
			name = getString(R.string.view_text_noinfo);
		}
		// The nearby point may return a null address, and it is stored as an empty string.
		if (address == null) {
			address = "";
		}
		String alertWord = getString(R.string.dialog_message18);
		// Only a failed update changes the message to dialog_message19. For the add path,
		// dialog_message18 is shown regardless.
		if (favID != -1) {
			boolean bUpdate = MapbarJNI.getInstance(
					FavoriteManagerActivity.this)
					.updateUseFulAddrItem(favID, lon, lat, naviLon, naviLat,
							type, name, address, "", "");
			if (!bUpdate) {
				alertWord = getString(R.string.dialog_message19);
			}
		} else {
			MapbarJNI.getInstance(FavoriteManagerActivity.this)
					.addUseFulAddrItem(lon, lat, naviLon, naviLat, type, name,
							address, "", "");
		}
		dialogShow(false, alertWord, null);
	}

	/**
	 * With bBtnOK true, the dialog offers OK (which saves mPoi) and cancel. With false, it shows a
	 * single OK placed as the negative button, which only dismisses.
	 */
	private void dialogShow(boolean bBtnOK, String alertWord, POIObject mPoi) {
		DebugManager.println(TAG, "[P0]dialogShow");
		AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteManagerActivity.this);
		builder.setMessage(alertWord);
		if (bBtnOK) {
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogListener(mPoi));
			builder.setNegativeButton(
					getString(R.string.button_text_disclaimer_cancle), null);
		} else {
			builder.setNegativeButton(getString(R.string.button_text_ok), null);
		}
		builder.show();
	}

	private void backActivity() {
		// Only a caller code of 15 relaunches FunctionActivity. For any other code the activity
		// just finishes, which returns to whatever activity is beneath it.
		switch (ResultContainer.favoriteManager_from_where) {
		case 15:
			Intent intentFunction = new Intent();
			intentFunction.setClass(FavoriteManagerActivity.this,
					FunctionActivity.class);
			startActivity(intentFunction);
			break;
		default:
			break;
		}
		// Clears the shared state for this screen so that the next launch does not reuse the old
		// type or selection.
		ResultContainer.destroy(7);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From the detail view, back returns to the list without leaving the activity.
			// initFavoriteList also resets detailID and the menu.
			if (iState == 1) {
				iState = 0;
				initFavoriteList();
				// The view order and the last argument (1) are the reverse of those in
				// showFavoriteDetail, which passes 0.
				mViewController.setDisplayed(mFavoriteDetailView.getView(),
						mFavoriteListView.getView(),
						1);
				return true;
			} else if (iState == 0) {
				backActivity();
				return true;
			}
		}
		// Other keys, and any iState other than 0 or 1, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns false, so touches are never consumed here.
		return false;
	}

	@Override
	public void onClick(View view) {

		int viewID = view.getId();
		switch (viewID) {
		case R.id.btn_detail_setdecs:
			Intent intentMap = new Intent();
			intentMap.setClass(FavoriteManagerActivity.this,
					MMapActivity.class);
			// Sets the entry as destination, then clears the shared state.
			intentMap
					.putExtra("ACTION_FLAG", 1);
			startActivity(intentMap);
			endProcess();
			finish();
			break;
		case R.id.btn_detail_showmap:
			intentMap = new Intent();
			intentMap.setClass(FavoriteManagerActivity.this,
					MMapActivity.class);
			// Opens the map without endProcess, so detailID stays set. If this activity is created
			// again while it is still set, it opens on the detail view.
			intentMap.putExtra("FROM_WHERE", 20);
			intentMap.putExtra("ACTION_FLAG", 3);
			startActivity(intentMap);
			finish();
			break;
		case R.id.btn_detail_call:
			// The phone number comes from the shared ResultContainer.mPOIObject. The dialer opens
			// only if availPhoneNum returns a non-blank number.
			String strPhone = Utils.availPhoneNum(ResultContainer.mPOIObject
					.getPhone());
			if (!(null == strPhone || "".equals(strPhone.trim()))) {
				// ACTION_DIAL fills in the dialer and does not place the call.
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + strPhone));
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}

	private void endProcess() {
		ResultContainer.destroy(7);
	}

	private void showFavoriteDetail() {
		// The detail view is initialised before the views swap, so it is ready when it appears.
		initFavoriteDetail();
		mViewController.setDisplayed(mFavoriteListView.getView(),
				mFavoriteDetailView.getView(),
				0);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The index is stored before showFavoriteDetail runs, so it is in place when the detail
		// view is initialised.
		ResultContainer.favoriteManager_detailID = position;
		iState = 1;
		showFavoriteDetail();
		// Rebuilds the menu the same way as the detail branch of onCreateOptionsMenu, including
		// the favorites-only edit label.
		if (null != mMenuInflater) {
			mMenu.clear();
			mMenuInflater.inflate(R.menu.favorite_detail_menu, mMenu);
			if (ResultContainer.favoriteManager_type == 7) {
				MenuItem mItem = mMenu
						.findItem(R.id.favorite_detail_menu_edit);
				if (mItem != null) {
					mItem.setTitle(getString(R.string.menu_text_edit_favorites));
				}
			}
		}
	}

	@Override
	public void scrollEnd() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugManager.println(TAG,
				"====================onConfigurationChanged");
		// The views are resized in place and not recreated, so the current list or detail state is
		// kept across rotation.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		mViewController.setSize(width, height);
		// Only views that have already been created get new layout parameters.
		if (mFavoriteListView != null) {
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(width, height));
			mFavoriteListView.setLayoutParams(mLayoutParams);
		}
		if (mFavoriteDetailView != null) {
			RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
					new ViewGroup.LayoutParams(width, height));
			mFavoriteDetailView.setLayoutParams(mLayoutParams1);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,
				"====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,
				"====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG,
				"====================onResume");		
		// Paired with the MapbarExternal.onPause call in onPause.
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,
				"====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,
				"====================onPause");
	}

	@Override
	public void onDestroy() {
		// Nothing is cleared here; the shared ResultContainer state survives unless backActivity
		// or endProcess ran first.
		super.onDestroy();
		DebugManager.println(TAG,
				"====================onDestroy");
	}
}
