/*
 * Shows one row per name in a string-array resource; each row is a saved useful address read from
 * the native MapbarJNI store, or a blank placeholder with favID -1. Tapping a row saves a point
 * into that row. The point is the POI near the map cursor when the origin code is 1, and
 * ResultContainer.mPOIObject otherwise. If the row already has coordinates, a confirmation dialog
 * comes first and its OK runs the save. The save reports its result in a second dialog, whose OK
 * returns to the page named by ResultContainer.usefulAddress_from_where. currentPosition,
 * alertWord, bSaveOK and bUpdateFromCheck carry state between these steps.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

/**
 * 常用地址的页面
 * 
 */
public class UsefulAddressActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "UsefulAddressActivity";

	private LayoutInflater mInflater;
	/**
	 * names and icons are parallel arrays filled from resources; names.length sets how many rows
	 * the list has.
	 */
	private String[] names;
	private int[] icons;
	private Vector<POIObject> vPois;
	private ListView lv_common_address_list;
	private String viewAddrText;
	/**
	 * Set by onItemClick before checkUsefulAddr and save read the row at this index.
	 */
	private int currentPosition;

	private int totalCount;
	/**
	 * alertWord is the message dialogShow displays. bSaveOK, once set by save, makes the dialog's
	 * OK leave the page. bUpdateFromCheck marks a pending overwrite confirmation.
	 */
	private String alertWord = "";
	private boolean bSaveOK = false;
	private boolean bUpdateFromCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_useful_address);

		// Runs before the list is built so that the origin code is stored before any save or back
		// navigation reads it.
		getFromWhere();

		mInflater = LayoutInflater.from(this);
		lv_common_address_list = (ListView) findViewById(R.id.lv_common_address_list);
		lv_common_address_list.setOnItemClickListener(this);

		names = getResources().getStringArray(R.array.useful_address_list_name);

		// Icon resource ids are read by index; an entry that does not resolve gives 0. The
		// TypedArray is recycled once the ids are copied.
		TypedArray iconArrs = getResources().obtainTypedArray(R.array.useful_address_list_icon);
		int num = names.length;
		icons = new int[num];
		for (int i = 0; i < num; i++)
			icons[i] = iconArrs.getResourceId(i, 0);
		iconArrs.recycle();

		viewAddrText = getString(R.string.view_text_address);
		init();
	}

	private void init() {
		vPois = new Vector<POIObject>();
		// Only indices below this count are requested from the native store.
		totalCount = MapbarJNI.getInstance(this).getUseFulAddrCount();

		int num = names.length;
		for (int i = 0; i < num; i++) {
			POIObject mPoi = null;

			// Example: with 2 stored addresses and 4 names, rows 0 and 1 come from the store and
			// rows 2 and 3 become placeholders. A null item from the store also becomes a
			// placeholder.
			if (i < totalCount)
				mPoi = MapbarJNI.getInstance(this).getUseFulAddrItem(i);

			if (mPoi == null) {
				mPoi = new POIObject();
				mPoi.setFavID(-1);
				mPoi.setName(names[i]);
				mPoi.setAddress("");
			}

			vPois.addElement(mPoi);
		}

		lv_common_address_list.setAdapter(new CommonAddressAdapter());
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (null != tmpIntent) {
			Bundle extras = tmpIntent.getExtras();
			if (null != extras) {
				// getInt returns 0 when the key is absent, so a missing or zero extra keeps the
				// origin code already held in ResultContainer.
				int tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0) {
					ResultContainer.usefulAddress_from_where = tmp;
				}
			}
		}
	}

	private boolean checkUsefulAddr() {
		boolean ret = true;
		POIObject mPoi = vPois.elementAt(currentPosition);

		int lon = mPoi.getLon();
		int lat = mPoi.getLat();

		// A row counts as occupied only when both coordinates are nonzero; if either is zero, the
		// save goes ahead without confirmation.
		if (lon != 0 && lat != 0) {
			alertWord = getString(R.string.dialog_message17);
			bUpdateFromCheck = true;
			ret = false;
		}

		return ret;
	}

	/**
	 * 保存
	 */
	private void save() {
		POIObject mPoi = vPois.elementAt(currentPosition);
		POIObject curPoi;

		// Origin 1 takes the point under the map cursor: a nearby POI is looked up, and its
		// coordinates are replaced with the exact cursor position.
		if (ResultContainer.usefulAddress_from_where == 1) {
			Point pt = MapbarJNI.getInstance(this).getCursorPoint();
			curPoi = ResultContainer.getNearbyPoint(this, pt);
			
			if (null != curPoi) {
				curPoi.setLon(pt.x);
				curPoi.setLat(pt.y);
			}
		} else {
			curPoi = ResultContainer.mPOIObject;
		}

		if (null != curPoi) {
			// The row keeps its own favID and name, while position, navigation point, type and
			// address come from curPoi.
			int favID = mPoi.getFavID();
			int lon = curPoi.getLon();
			int lat = curPoi.getLat();
			int naviLon = curPoi.getNaviLon();
			int naviLat = curPoi.getNaviLat();
			int type = curPoi.getType();
			String name = mPoi.getName();
			String address = curPoi.getAddress();

			// favID -1 marks a placeholder, so a new item is added. Otherwise the stored item is
			// updated. The add call's result is not checked, so it always reports success.
			if (favID != -1) {
				boolean bUpdate = MapbarJNI.getInstance(this).updateUseFulAddrItem(favID, lon, lat, naviLon,
						naviLat, type, name, address, "", "");
				if (bUpdate)
					alertWord = getString(R.string.dialog_message18);
				else
					alertWord = getString(R.string.dialog_message19);
			} else {
				MapbarJNI.getInstance(this).addUseFulAddrItem(lon, lat, naviLon, naviLat, type, name, address, "",
						"");
				alertWord = getString(R.string.dialog_message18);
			}
		} else
			alertWord = getString(R.string.dialog_message19);


		// Set even when curPoi was null, so the OK press on this result dialog goes back whether
		// or not the save worked.
		bSaveOK = true;
		dialogShow();
	}

	/**
	 * 显示保存结果或覆盖确认
	 */
	private void dialogShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UsefulAddressActivity.this);
		builder.setMessage(alertWord);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new WifiSettingsDialogListener());
		// Cancel appears only in the overwrite confirmation, that is, before a save and after
		// checkUsefulAddr found an occupied row.
		if (!bSaveOK)
			if (bUpdateFromCheck)
				builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
						new NegativeButtonDialogListener());
		builder.show();
	}

	/**
	 * Has an empty body; pressing Cancel only closes the dialog and leaves the row unchanged.
	 */
	private class NegativeButtonDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	private class WifiSettingsDialogListener implements DialogInterface.OnClickListener {
		/**
		 * The same OK handler serves both dialogs: after a save it navigates back, and during a
		 * confirmation it performs the save.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			if (bSaveOK) {
				// 返回来源页面
				backActivity();
			} else {
				if (bUpdateFromCheck) // 从检测处发起的保存
					save();
			}
		}
	}

	private void backActivity() {
		// Origin codes 1, 4, 7, 14 and 21 open the matching page; any other code opens nothing,
		// but the page still finishes.
		switch (ResultContainer.usefulAddress_from_where) {
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(UsefulAddressActivity.this, MMapActivity.class);
			startActivity(intentMap);
			break;
		case 4:
			Intent intentDetail = new Intent();
			intentDetail.setClass(UsefulAddressActivity.this, DetailActivity.class);
			startActivity(intentDetail);
			break;
		case 7:
		case 21:
			Intent intentFavoriteManager = new Intent();
			intentFavoriteManager.setClass(UsefulAddressActivity.this, FavoriteManagerActivity.class);
			startActivity(intentFavoriteManager);
			break;
		case 14: // 从周边查询而来
			Intent intentSearchNearby = new Intent();
			intentSearchNearby.setClass(UsefulAddressActivity.this, SearchNearbyActivity.class);
			intentSearchNearby.putExtra("CURRENT_ITEM", 1);
			startActivity(intentSearchNearby);
			break;
		}
		ResultContainer.destroy(23);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backActivity so it returns to the origin page instead of simply
		// popping this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private class CommonAddressAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView icon1;
			TextView item_text1;
			TextView item_text2;
		}

		public CommonAddressAdapter() {
		}

		@Override
		public int getCount() {
			return vPois.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the POIObject; rows are read from vPois
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name;
			String address;
			POIObject mPoi = vPois.elementAt(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_spinner_item, null);
				holder = new ViewHolder();

				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.item_text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.item_text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			name = mPoi.getName();
			address = mPoi.getAddress();
			if (address == null)
				address = "";

			// Adds the address label in front of the text; a null address shows as the label
			// alone.
			address = viewAddrText + address;

			holder.item_text1.setText(name);
			holder.item_text2.setText(address);

			if (position < icons.length)
				holder.icon1.setImageResource(icons[position]);

			// The row view's id is the stored favID, or -1 for a placeholder.
			convertView.setId(mPoi.getFavID());

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored first because checkUsefulAddr, save and the dialog listeners all read the row at
		// this index.
		currentPosition = position;

		if (checkUsefulAddr())
			save();
		else
			dialogShow();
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
		// Paired with MapbarExternal.onPause in onPause so the statistics library sees this page's
		// visible span.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
