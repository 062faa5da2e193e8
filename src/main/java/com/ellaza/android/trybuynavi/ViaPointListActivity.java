/*
 * Lists the current route's start, via and end points read from MapbarJNI. The user can view a
 * point on the map, move it up or down, or delete it, through a long-press menu or a per-row
 * delete button. init copies the points into two vectors: viaPoint_vPois is edited and shown by
 * ViaPointAdapter, while vPois keeps the loaded order so setResetEnable enables the reset button
 * only when the two differ. Reset sends the edited points to the engine and opens MMapActivity.
 * reRoute and backActivity both end by calling ResultContainer.destroy(8).
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ViaPointListActivity extends MSubActivity implements
		AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "ViaPointListActivity";
	private ListView lv_viapoint_list;
	private LayoutInflater mMainInflater;
	/**
	 * Menu labels; doAction matches by these indices: 0 view on map, 1 move up, 2 move down, 3
	 * delete.
	 */
	private String[] operates;
	/**
	 * Snapshot of the loaded order; it holds the same POIObject references as viaPoint_vPois, so
	 * only reordering or removal makes the two lists differ.
	 */
	private Vector<POIObject> vPois;

	private Button btn_routereset_reset;
	private Dialog alertDialog;

	private String origName;
	private String decsName;
	private String viapName;

	/**
	 * Working list: index 0 is the start, the last index the destination, anything between a via
	 * point.
	 */
	private Vector<POIObject> viaPoint_vPois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_viapoint_list);
		lv_viapoint_list = (ListView) findViewById(R.id.lv_viapoint_list);
		btn_routereset_reset = (Button) findViewById(R.id.btn_routereset_reset);
		// Disabled at start because the working list equals the snapshot until an edit.
		btn_routereset_reset.setEnabled(false);
		btn_routereset_reset.setOnClickListener(this);
		mMainInflater = LayoutInflater.from(this);
		operates = getResources()
				.getStringArray(R.array.waypoint_list_manager);

		origName = getString(R.string.title_bus_change_start);
		decsName = getString(R.string.title_bus_change_end);
		viapName = getString(R.string.view_text_viapoint);

		init();

	}

	private void init() {
		viaPoint_vPois = new Vector<POIObject>();
		vPois = new Vector<POIObject>();
		// Each index from 0 to getDestinationNum()-1 is read once and the same object is added to
		// both vectors.
		int totalNum = MapbarJNI.getInstance(this).getDestinationNum();
		for (int i = 0; i < totalNum; i++) {
			POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
			viaPoint_vPois.addElement(mPoi);
			vPois.addElement(mPoi);
		}

		lv_viapoint_list.setAdapter(new ViaPointAdapter());
		lv_viapoint_list.setOnItemLongClickListener(this);

		lv_viapoint_list.setOnItemClickListener(this);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int position,
			long id) {
		showAlert(position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		viewMap(position);
	}

	/**
	 * Builds the menu by filtering operates for the pressed row. Example with four points, GPS not
	 * connected, last row (id 3): i=0 view kept, i=1 up kept, i=2 down skipped as last row, i=3
	 * delete kept, giving view, up, delete. For the start row with GPS connected only view
	 * remains.
	 */
	private void showAlert(final int dialogId) {
		ListView view = (ListView) mMainInflater.inflate(
				R.layout.single_choice_list, null);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < operates.length; i++) {
			if (dialogId == 0) {// 起点
				if (GpsInfo.mConnected) {

					if (i > 0)
						break;
				} else {
					if (i == 1) {
						continue;
					}
				}
			}
			if (dialogId == 1) {// 途经点
				if (GpsInfo.mConnected) {
					if (i == 1)
						continue;
				}
			}

			// For the last row down is dropped; with only two points the loop stops here, so
			// delete is not offered either.
			if (dialogId == viaPoint_vPois.size() - 1) {// 终点
				if (i == 2) {
					if (viaPoint_vPois.size() == 2) {
						break;
					}
					continue;
				}

			}
			// With just start and end, delete (index 3) is cut off for any row.
			if (viaPoint_vPois.size() == 2) {// 只有起点和终点
				if (i == 3) {
					break;
				}
			}
			list.add(operates[i]);
		}
		// str is captured by the listener, so a dialog position maps to its label, not to an
		// operates index.
		final String[] str = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			str[i] = list.get(i);
		}
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, str);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				// alertDialog is assigned from builder.show() before any tap can arrive.
				alertDialog.dismiss();
				doAction(dialogId, str[position]);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		alertDialog = builder.show();
	}

	/**
	 * Example with five points: id 0 gives origName, id 4 gives decsName, id 2 gives viapName
	 * followed by 2.
	 */
	private String getPoiName(int id) {
		String name = "";
		if (id == 0) {
			name = origName;
		} else if (id == viaPoint_vPois.size() - 1) {
			name = decsName;
		} else {
			name = viapName + id;
		}
		return name;
	}

	private void viewMap(int position) {
		POIObject poi = viaPoint_vPois.elementAt(position);
		// Mutates the stored POI: its name moves into the address and the name becomes the role
		// label; the same object is also held in vPois. ResultContainer.viaPoint_poi passes it to
		// the map.
		poi.setAddress(poi.getName());
		poi.setName(getPoiName(position));
		ResultContainer.viaPoint_poi = poi;
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("FROM_WHERE", 32);
		intentMap.putExtra("ACTION_FLAG", 17);
		startActivity(intentMap);
		finish();
	}

	private void doAction(int id, String action) {
		if (action.equals(operates[0])) {
			viewMap(id);

		} else {
			// -1 means remove; delete has no branch of its own and falls through to the removal
			// below.
			int exchangeId = -1;
			if (action.equals(operates[1])) {// 上移
				exchangeId = id - 1;

			} else if (action.equals(operates[2])) {// 下移
				exchangeId = id + 1;

			} else if (action.equals(operates[3])) {// 删除
			}

			if (exchangeId == -1) {
				viaPoint_vPois.removeElementAt(id);
				// A new adapter is set instead of notifying the old one, which rebuilds every row.
				lv_viapoint_list.setAdapter(new ViaPointAdapter());
			} else {
				// Swap in place: for [A,B,C,D] moving id 1 down (exchangeId 2), the first pair of
				// steps gives [A,C,C,D] and the second [A,C,B,D]. Both elements are read before
				// either write, so neither is lost.
				POIObject poi = viaPoint_vPois.elementAt(id);
				POIObject _poi = viaPoint_vPois.elementAt(exchangeId);
				viaPoint_vPois.removeElementAt(id);
				viaPoint_vPois.add(id, _poi);

				viaPoint_vPois.removeElementAt(exchangeId);
				viaPoint_vPois.add(exchangeId, poi);
				lv_viapoint_list.setAdapter(new ViaPointAdapter());
			}
			setResetEnable();
		}
	}

	private void setResetEnable() {
		// Vector.equals compares element by element, so the button is enabled after any move or
		// delete and disabled again if moves restore the loaded order.
		if (!viaPoint_vPois.equals(vPois)) {
			btn_routereset_reset.setEnabled(true);
		} else {
			btn_routereset_reset.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.btn_routereset_reset:
			reRoute();
			break;
		default:
			break;
		}

	}

	private void reRoute() {
		// Index 0 is sent as the origin and the last index as the destination.
		POIObject mOrigPt = viaPoint_vPois.elementAt(0);
		POIObject mDestPt = viaPoint_vPois.elementAt(viaPoint_vPois.size() - 1);

		MapbarJNI.getInstance(this).setRouteOrigDest(mOrigPt.getLon(),
				mOrigPt.getLat(), Utils.formatStr(mOrigPt.getName()),
				mDestPt.getLon(), mDestPt.getLat(),
				Utils.formatStr(mDestPt.getName()));

		// tmpPoiAction 5 matches the ACTION_FLAG 5 sent to MMapActivity below; the origin POI is
		// stored alongside it.
		ResultContainer.tmpPoiAction = 5;
		ResultContainer.mTmpPoi = mOrigPt;// 起点

		// Via points are added in list order after origin and destination are set, skipping the
		// first and last elements.
		for (int i = 1; i < viaPoint_vPois.size() - 1; i++) {
			POIObject mViaPt = viaPoint_vPois.elementAt(i);
			MapbarJNI.getInstance(this).addRouteViapoint(mViaPt.getLon(),
					mViaPt.getLat(), Utils.formatStr(mViaPt.getName()));
		}

		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("ACTION_FLAG", 5);
		startActivity(intentMap);
		finish();
		// destroy runs after finish, still within this call.
		ResultContainer.destroy(8);
	}

	private void backActivity() {
		// Value 1 reopens the map and finishes this screen; other values just finish it.
		switch (ResultContainer.routeManager_from_where) {
		case 1:
			Intent intentRouteManager = new Intent();
			intentRouteManager.setClass(this, MMapActivity.class);
			startActivity(intentRouteManager);
			finish();
			break;
		default:
			finish();
			break;
		}
		ResultContainer.destroy(8);
	}

	public boolean onKeyDown(int iKeyCode, KeyEvent key_event) {
		boolean bReturn = false;
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			bReturn = true;
			break;
		default:
			bReturn = super.onKeyDown(iKeyCode, key_event);
			break;
		}
		return bReturn;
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

	private class ViaPointAdapter extends BaseAdapter {

		public ViaPointAdapter() {
		}

		@Override
		public int getCount() {
			// A null list reports zero rows.
			return viaPoint_vPois == null ? 0 : viaPoint_vPois.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the POI; rows read viaPoint_vPois directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			POIObject mPoi = viaPoint_vPois.elementAt(position);
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking up child
			// views again.
			if (convertView == null) {
				convertView = mMainInflater.inflate(R.layout.list_item_drag,
						null);
				holder = new ViewHolder();
				holder.item_title = (TextView) convertView
						.findViewById(R.id.list_item_tv_title);
				holder.item_detail = (TextView) convertView
						.findViewById(R.id.list_item_tv_detail);
				holder.item_icon = (ImageView) convertView
						.findViewById(R.id.list_item_icon);
				holder.item_btn_delete = convertView
						.findViewById(R.id.list_item_btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.item_icon.setImageResource(R.drawable.ic_small_flag_orig);
			} else if (position == viaPoint_vPois.size() - 1) {
				holder.item_icon.setImageResource(R.drawable.ic_small_flag_desc);
			} else {
				holder.item_icon.setImageResource(R.drawable.ic_viapoint);
			}
			holder.item_title.setText(getPoiName(position));
			holder.item_detail.setText(mPoi.getName());
			// Delete is hidden for the start row and whenever only two points remain; with more
			// than two, the last row still shows it.
			if (viaPoint_vPois.size() == 2 || position == 0) {
				holder.item_btn_delete.setVisibility(View.GONE);
			} else {
				holder.item_btn_delete.setVisibility(View.VISIBLE);
				// The button id carries the row index so the listener can tell doAction which
				// point to delete.
				holder.item_btn_delete.setId(position);
				holder.item_btn_delete
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								doAction(v.getId(), operates[3]);
							}
						});
			}
			// The row view's id is also set to its position.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			View item_btn_delete;
			TextView item_title;
			TextView item_detail;
			ImageView item_icon;
		}
	}

}
