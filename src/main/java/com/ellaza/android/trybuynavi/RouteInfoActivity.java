/*
 * Shows the current route as a summary header plus one row per route step, read from
 * MapbarJNI.getRouteInfo(1) and the origin and destination held in ResultContainer. onCreate binds
 * the views and then calls init, which fills the header and attaches the adapter and click
 * listener only when route data exists. Tapping a row turns the steps into POIObjects, stores them
 * with the tapped index in static ResultContainer fields and opens MMapActivity. The back key goes
 * through backActivity instead of the default handling.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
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
import com.ellaza.android.RouteInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

public class RouteInfoActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "RouteInfoActivity";

	private ListView lv_routeinfo_list;
	private LayoutInflater mInflater;
	private TextView tv_routeinfo_totaldis, tv_routeinfo_time, tv_routeinfo_orig, tv_routeinfo_decs;
	private Vector<RouteInfo.InfoItem> vRouteInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DebugManager.println(TAG, "====================onCreate");

		// The layout must be inflated before the findViewById calls below can find anything, and
		// init runs last because it writes into these views.
		setContentView(R.layout.layer_routeinfo_list);

		mInflater = LayoutInflater.from(this);

		lv_routeinfo_list = (ListView) findViewById(R.id.lv_routeinfo_list);
		tv_routeinfo_totaldis = (TextView) findViewById(R.id.tv_routeinfo_totaldis);
		tv_routeinfo_time = (TextView) findViewById(R.id.tv_routeinfo_time);
		tv_routeinfo_orig = (TextView) findViewById(R.id.tv_routeinfo_orig);
		tv_routeinfo_decs = (TextView) findViewById(R.id.tv_routeinfo_decs);

		init();
	}

	private void init() {
		// When this returns null, the header keeps its layout text and no adapter or click
		// listener is set, so onItemClick can never run with a null vRouteInfos.
		RouteInfo mRouteInfo = MapbarJNI.getInstance(this).getRouteInfo(1);

		if (mRouteInfo != null) {
			tv_routeinfo_totaldis.setText(getString(R.string.view_text_totaldis)
					+ Utils.formatKM(mRouteInfo.nTotalDistance));
			tv_routeinfo_time.setText(getString(R.string.view_text_remaintime)
					+ Utils.formatTime(mRouteInfo.nTotalTime));
			// ResultContainer.mOrigPoint and mDecsPoint must already be non-null whenever a route
			// exists, or these getName calls throw NullPointerException.
			tv_routeinfo_orig.setText(getString(R.string.view_text_orig)
					+ ResultContainer.mOrigPoint.getName());
			tv_routeinfo_decs.setText(getString(R.string.view_text_decs)
					+ ResultContainer.mDecsPoint.getName());

			// The adapter and the click handler share this reference to the route's own vector
			// rather than a copy.
			vRouteInfos = mRouteInfo.vRouteInfos;

			lv_routeinfo_list.setAdapter(new RouteInfoAdapter());
			lv_routeinfo_list.setOnItemClickListener(this);
		}
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Vector<POIObject> vRouteStep = new Vector<POIObject>();

		// Each step starts where the previous one ended; the first starts at the origin
		for (int i = 0; i < vRouteInfos.size(); i++) {
			POIObject poi = new POIObject();

			// With three items A, B and C, the steps are (origin, A.segInfo), (A.point, B.segInfo)
			// and (B.point, C.segInfo). Each step keeps its own text but takes the previous item's
			// point, and C.point is never used.
			if (i == 0) {
				poi.setLon(ResultContainer.mOrigPoint.getLon());
				poi.setLat(ResultContainer.mOrigPoint.getLat());
				poi.setName(vRouteInfos.elementAt(i).segInfo);
			}
			else {
				poi.setName(vRouteInfos.elementAt(i).segInfo);
				poi.setLon(vRouteInfos.elementAt(i - 1).point.x);
				poi.setLat(vRouteInfos.elementAt(i - 1).point.y);
			}

			vRouteStep.addElement(poi);
		}

		// Results go through static fields instead of intent extras. position is the tapped row
		// index, which equals the step index because rows map one-to-one to vRouteInfos.
		ResultContainer.routeInfo_routeStep = vRouteStep;
		ResultContainer.routeInfo_currentPosition = position;

		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("FROM_WHERE", 25);
		intentMap.putExtra("ACTION_FLAG", 18);
		startActivity(intentMap);
		// Finishing right after starting the map removes this list from the back stack.
		finish();
	}

	private void backActivity() {
		// Value 1 reopens the map and finishes this screen; other values just finish it. ResultContainer.destroy(8) runs
		// after the switch on every back press.
		switch (ResultContainer.routeManager_from_where) {
		case 1:
			Intent intentRouteManager =new Intent();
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBaseDo = false;

		switch (keyCode) {
		// Back is consumed by returning true, so the default back handling in super.onKeyDown does
		// not also run after backActivity; every other key falls through to super.
		case KeyEvent.KEYCODE_BACK:
			backActivity();

			isBaseDo = true;
			break;
		default:
			break;
		}

		if (isBaseDo)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	public void onStart() {
		super.onStart();

		DebugManager.println(TAG, "====================onStart");
	}

	public void onStop() {
		super.onStop();

		DebugManager.println(TAG, "====================onStop");
	}

	public void onResume() {
		super.onResume();
		// Paired with MapbarExternal.onPause in onPause so each resume is matched by a pause.
		MapbarExternal.onResume(this);

		DebugManager.println(TAG, "====================onResume");
	}

	public void onRestart() {
		super.onRestart();

		DebugManager.println(TAG, "====================onReStart");
	}

	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);

		DebugManager.println(TAG, "====================onPause");
	}

	public void onDestroy() {
		super.onDestroy();

		DebugManager.println(TAG, "====================onDestroy");
	}

	private class RouteInfoAdapter extends BaseAdapter {
		public RouteInfoAdapter() {
		}

		public int getCount() {
			// Returns 0 when init found no route, although the adapter is only attached when
			// vRouteInfos is set.
			return (vRouteInfos != null) ? vRouteInfos.size() : 0;
		}

		/**
		 * Returns the boxed position, not the step; code that needs the data reads vRouteInfos
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView item_text;
			ImageView icon;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			RouteInfo.InfoItem mInfoItem = vRouteInfos.elementAt(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.routeinfo_list_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView.findViewById(R.id.text1);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon1);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text.setText(mInfoItem.segInfo);

			int action = mInfoItem.action;

			// Keeps the index within the 31-entry turn table. For example, action 31 or -1 becomes
			// 0 and shows turnIcons[0], while 30 stays 30.
			if (action > 30 || action < 0) {
				action = 0;
			}
			
			holder.icon.setImageResource(ResParamer.turnIcons[action]);
			
			// A recycled view gets a new id on every bind, so the id always matches the row it
			// currently shows.
			convertView.setId(position);

			return convertView;
		}
	}
}
