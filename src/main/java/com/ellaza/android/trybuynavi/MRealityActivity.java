/*
 * Runs a camera-preview scanner screen that lists points of interest near the current position,
 * filtered by a user-chosen type. onCreate fills vTypes with a default entry plus the native
 * nearby types whose arg2 is 1, then restores the stored type index through setType. It also
 * starts a background loop that, every 2 seconds, posts message 0 to mHandler. On the UI thread,
 * mHandler feeds getMyLocalPoint into setMyLocalPoint. startScaningResult searches around a
 * non-zero point and passes the hits to setScanResult, and onResultChanged shows at most three
 * rows. State shared with other screens lives in ResultContainer statics: scanner_searchType,
 * scanner_from_where, search_result_vPois and mPOIObject.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MPoiObject;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.scanner.MScannerActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

public class MRealityActivity extends MScannerActivity implements View.OnClickListener{
	
	private static final String TAG = "MRealityActivity";
	
	private ListView lv_scanner_result_list;
	private TextView tv_scanner_noresult;
	private TextView tv_scanner_title;
	private Button btn_scanner_type;
	private Vector<TermDataInfo> vTypes;
	/**
	 * The polling thread reads this flag and onDestroy clears it on the UI thread; volatile makes
	 * the write visible, so the loop ends within about one 2-second sleep.
	 */
	private volatile boolean bScanning = true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DebugManager.println(TAG, "====================onCreate");
		// 从哪个页面进入
		getFromWhere();
		
		lv_scanner_result_list = (ListView)findViewById(R.id.lv_scanner_result_list);
		tv_scanner_noresult = (TextView)findViewById(R.id.tv_scanner_noresult);
		btn_scanner_type = (Button)findViewById(R.id.btn_scanner_type);
		tv_scanner_title = (TextView)findViewById(R.id.tv_scanner_title);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv_scanner_title.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.LEFT_OF,btn_scanner_type.getId());
		
		btn_scanner_type.setOnClickListener(this);
		
		// Index 0 is a fixed default entry with arg1 0. Every index stored in
		// ResultContainer.scanner_searchType refers to a position in this vector, both for the
		// dialog's checked item and for the arg1 sent to the native type filter.
		vTypes = new Vector<TermDataInfo>();
		vTypes.add(new TermDataInfo(0 , 1, 0, getString(R.string.default_text_type)));
		
		PoiTypeObject mPoiTypeObject = MapbarJNI.getInstance(MRealityActivity.this).getNearByType(
				0);
		if(mPoiTypeObject != null) {
			Vector<TermDataInfo> vTemp = mPoiTypeObject.getTypes();
			if(vTemp != null && !vTemp.isEmpty()) {
				for(TermDataInfo info : vTemp) {
					// Only native types flagged with arg2 == 1 join the list, in the order the
					// native call returns them.
					if(info.arg2==1) {
						vTypes.addElement(info);
					}
					
				}
			}
		}
		
		// ResultContainer.scanner_searchType must already be a valid index into vTypes here,
		// otherwise vTypes.get throws inside setType.
		setType(ResultContainer.scanner_searchType);
		
		new Thread() {

			@Override
			public void run() {
				while (bScanning) {
					try {
						// Removing any pending message 0 before sending a new one keeps at most
						// one refresh queued. Every exception is swallowed, including an interrupt
						// during sleep, so only bScanning ends the loop.
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessage(0);
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}
	
	/**
	 * 接收从哪里进去的参数
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if(tmpIntent != null) {
			Bundle bundle = tmpIntent.getExtras();
			if(bundle != null) {
				ResultContainer.scanner_from_where = bundle.getInt("FROM_WHERE");
			}
		}
	}

	@Override
	public int getContentViewResId() {
		return R.layout.layer_reality;
	}

	@Override
	public int getPreviewResId() {
		return R.id.scanner_preview;
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}
	
	@Override
	public void onResultChanged(final Vector<MPoiObject> pois) {
		// The adapter shows up to three rows. For example, with 5 POIs, rows 0 and 1 are POIs and
		// row 2 is a "more" row. Tapping row 0 or 1 opens the detail screen; tapping row 2 hands
		// all 5 POIs to the search result screen.
		lv_scanner_result_list.setAdapter(new ResultAdapter(this,pois));
		lv_scanner_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				if(position <2) {
					onTapToItem(pois.elementAt(position));
				}else {
					// The full list, not just the two visible rows, goes to
					// ResultContainer.search_result_vPois. 92 is the same origin code onTapToItem
					// and onBackActivity use for this screen.
					ResultContainer.search_result_vPois = obtainPOIObject(pois);
					
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(MRealityActivity.this, SearchResultActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 92);
					startActivity(intentSearchResult);
					MRealityActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onTapToItem(MPoiObject poi) {
		// The cast works because searchNear builds its MPoiObject list by casting POIObject
		// instances, so each element is both types.
		ResultContainer.mPOIObject = (POIObject)poi;
		Intent intentDetail = new Intent();
		intentDetail.setClass(this, DetailAddressActivity.class);
		intentDetail.putExtra("FROM_WHERE", 92);
		startActivity(intentDetail);
		this.finish();
	}

	@Override
	public Point getMyLocalPoint() {
		Point point;
		// (0,0) is the no-fix value. When a cell fix exists, the title shows its accuracy even if
		// GPS is also connected; a GPS-only fix clears the title. This method changes a TextView,
		// so it must be called on the UI thread, which is why the polling loop goes through
		// mHandler.
		if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
			if (GpsInfo.bCellConnected) {
				tv_scanner_title.setText(String.format(
						getString(R.string.toast_text_cellaccuracy),
						GpsInfo.mAccuracy));
			} else {
				tv_scanner_title.setText("");
			}
			com.ellaza.android.Point pt = new com.ellaza.android.Point(
					GpsInfo.mLongitude, GpsInfo.mLatitude);
			point = new Point(pt.x, pt.y);
		} else {
			point = new Point(0, 0);
		}
		return point;

	}

	@Override
	public void startScaningResult(Point pt) {
		//gps无信号时不去搜索
		if (pt.x != 0 && pt.y != 0) {
			lv_scanner_result_list.setVisibility(View.VISIBLE);
			tv_scanner_noresult.setVisibility(View.GONE);
			Vector<MPoiObject> vPois = searchNear(new com.ellaza.android.Point(
					pt.x, pt.y));
			// When the search returns null or nothing, setScanResult is not called, so the
			// previous results stay on screen.
			if (vPois != null && !vPois.isEmpty()) {
				setScanResult(vPois);
			}
		} else {
			lv_scanner_result_list.setVisibility(View.GONE);
			tv_scanner_noresult.setVisibility(View.VISIBLE);
			setScanResult(null);
		}
	}

	@Override
	public void onBackActivity() {
		// Origin code 1 returns to the map screen, 15 to the function screen, and any other value
		// to the soft-function screen. In every case ResultContainer.destroy(92) runs and this
		// activity finishes.
		switch (ResultContainer.scanner_from_where) {
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(MRealityActivity.this, MMapActivity.class);
			startActivity(intentMap);
			break;
		case 15:
			Intent intentFunction = new Intent();
			intentFunction
					.setClass(MRealityActivity.this, FunctionActivity.class);
			startActivity(intentFunction);
			break;
		default:
			Intent functionIntent = new Intent();
			functionIntent.setClass(MRealityActivity.this,
					SoftFunctionActivity.class);
			startActivity(functionIntent);
			MRealityActivity.this.finish();
			break;
		}
		ResultContainer.destroy(92);
		MRealityActivity.this.finish();

	}

	/**
	 * The POIs are changed in place, not copied. Each one gets its native-computed distance from
	 * the center, and its bearing in whole degrees, stored as a string, in the link field.
	 */
	private Vector<MPoiObject> obtainPoiObject(Vector<POIObject> vPois,
			com.ellaza.android.Point ctrPoi) {
		Vector<MPoiObject> pois = new Vector<MPoiObject>();
		for (int i = 0; i < vPois.size(); ++i) {
			MPoiObject poi = (MPoiObject) vPois.elementAt(i);
			int dis = MapbarJNI.getInstance(this).distance(ctrPoi.x, ctrPoi.y,
					poi.getLon(), poi.getLat());
			poi.setDis(dis);
			int rotate = getImgRotate(ctrPoi.x, ctrPoi.y, poi.getLon(),
					poi.getLat());
			poi.setLink(rotate + "");

			pois.addElement(poi);
		}

		return pois;
	}

	/**
	 * 计算从中心点指向目标点的旋转角度（度）
	 */
	private int getImgRotate(int lon1, int lat1, int lon2, int lat2) {
		// The bearing is measured clockwise from north, taken as increasing latitude. From center
		// (0,0): target (100,100) gives atan(1)=45; (100,-100) gives 180-45=135; (-100,-100) gives
		// 180+45=225; (-100,100) gives 360-45=315. When the latitudes are equal the division gives
		// infinity, so the result is 90 for a target to the east and 270 for one to the west. When
		// both coordinates are equal it gives NaN, and Math.round returns 0.
		double rotate = 0.0;

		rotate = Math.atan(Math.abs(lon1 - lon2) * 1.0 / Math.abs(lat1 - lat2)) * 180
				/ Math.PI;

		if (lon1 <= lon2) {
			if (lat1 > lat2) {
				rotate = 180 - rotate;
			}
		} else {
			if (lat1 >= lat2) {
				rotate = rotate + 180;
			} else {
				rotate = 360 - rotate;
			}
		}

		return (int) Math.round(rotate);
	}

	/**
	 * The new vector holds the same objects as the input, cast back to POIObject for
	 * SearchResultActivity.
	 */
	private Vector<POIObject> obtainPOIObject(Vector<MPoiObject> vPois) {
		Vector<POIObject> pois = new Vector<POIObject>();
		for (int i = 0; i < vPois.size(); ++i) {
			POIObject poi = (POIObject) vPois.elementAt(i);
			pois.addElement(poi);
		}

		return pois;
	}

	private Vector<MPoiObject> searchNear(com.ellaza.android.Point ctrPoi) {
		Vector<POIObject> vPois = null;
		int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPoi.x,
				ctrPoi.y);
		// The type filter is set again before every search, so a new choice made through setType
		// applies on the next 2-second pass.
		MapbarJNI.getInstance(this).setNearbyPoiType(
				vTypes.get(ResultContainer.scanner_searchType).arg1, 3);
		SearchResult sr = MapbarJNI.getInstance(this).searchNearby(cityID,
				1000, ctrPoi.x, ctrPoi.y, 1, 100);
		if (sr != null) {
			vPois = sr.getPOIs();
			if (vPois != null && !vPois.isEmpty()) {
				return obtainPoiObject(vPois, ctrPoi);
			}
		}
		// Returns null when there is no result or the result is empty. startScaningResult treats
		// null and empty the same way.
		return null;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scanner_type:
			// Names are taken in vTypes order, so the index the dialog reports maps straight back
			// into vTypes in setType.
			String[] typeNames = new String[vTypes.size()];
			for(int i=0;i<vTypes.size();i++) {
				typeNames[i] = vTypes.get(i).name;
			}
			showChoseDialog(getString(R.string.termdata_type), typeNames, ResultContainer.scanner_searchType);
			break;
		default:
			break;
		}
		
	}
	
	private void showChoseDialog(final String title, final String[] arrs,
			final int checkedItem) {
		if (arrs != null) {
			MRotateDialog.Builder builder = new MRotateDialog.Builder(this);
			builder.setTitle(title);

			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes only the search key; every other key goes on to the
					// dialog's default handling.
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});

			builder.setSingleChoiceItems(arrs, checkedItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Picking an item applies the type at once and closes the dialog,
							// because MRotateDialog leaves single-choice dialogs open itself.
							setType(which);
							dialog.dismiss();
						}
					});
			
			builder.setNegativeButton(getString(R.string.button_text_cancle), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			
			builder.show();
		}
	}

	private void setType(int position) {
		btn_scanner_type.setText(vTypes.get(position).name);
		// Setting (0,0) before the real point means the second call always follows the no-fix
		// value, even when the position hasn't moved since the last refresh.
		ResultContainer.scanner_searchType = position;
		setMyLocalPoint(new Point(0,0));
		setMyLocalPoint(getMyLocalPoint());
	}
	
	/**
	 * 用来表示刷新数据的类
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The no-argument Handler is bound to the looper of the thread that builds the
				// activity, so this code runs where view updates are allowed.
				setMyLocalPoint(getMyLocalPoint());
				break;
			}
		}
	};
	
	/**
	 * Row count is capped at 3. When there are more than 2 POIs, position 2 becomes a "more
	 * results" row that shows the total. getItem returns only the position.
	 */
	private class ResultAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<MPoiObject> mPois = null;
		private int mCount;
		private int nCurrentCount = 0;

		public ResultAdapter(Context context, Vector<MPoiObject> vPois) {
			mInflater = LayoutInflater.from(context);
			mPois = vPois;

			if (mPois != null) {
				nCurrentCount = mPois.size();
				// Examples: 2 POIs give 2 POI rows. 3 or 7 POIs give 3 rows, and the third row
				// reads the total, 3 or 7, instead of showing the third POI.
				if(nCurrentCount > 2) {
					mCount = 3;
				}else {
					mCount = nCurrentCount;
				}
			} else {
				mCount = 0;
			}
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.reality_list_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView
						.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView
						.findViewById(R.id.text3);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 2) {
				holder.text1.setText(getString(R.string.view_text_moreresult));
				holder.text2.setText(String.format(
						getString(R.string.view_text_allcount),
						nCurrentCount));
				// text3 is hidden only on the "more" row. Because getItemViewType gives that row
				// its own type, a recycled POI row never comes from it, so text3 never needs to be
				// made visible again.
				holder.text3.setVisibility(View.GONE);
			} else {
				MPoiObject poi = mPois.get(position);
				String name = Utils.formatStr(poi.getName());
				String address = Utils.formatStr(poi.getAddress());
				holder.text1.setText((position + 1) + "." + name);
				holder.text2.setText(address);
				holder.text3.setText(Utils.formatKMen(poi.getDis()));
				
			}

			convertView.setId(position);
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 2 ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// A second view type exists only when the "more" row is present.
			return mCount == 3 ? 2 : 1;
		}

		class ViewHolder {
			TextView text1;
			TextView text2;
			TextView text3;
		}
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
		// Clearing the flag stops the polling loop after its current sleep, so no new refresh
		// messages are posted.
		bScanning = false;
	}
}
