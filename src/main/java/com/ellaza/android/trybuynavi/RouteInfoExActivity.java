/*
 * Shows the current route's total distance and time in the title bar, then lists its steps and
 * hands them to the map screen. initView reads a summary route on the UI thread and shows dialog
 * 5. It then loads the step list on a worker thread under ResultContainer.lockCApi, and that
 * thread posts message 0 so mHandler attaches RouteInfoAdapter on the UI thread. A row tap or the
 * top-right button turns the steps into POIObjects kept in ResultContainer, starts MMapActivity
 * and finishes. The back key and the top-left button return to RouteManagerExActivity.
 */
package com.ellaza.android.trybuynavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.tools.Utils;

import java.util.Vector;

public class RouteInfoExActivity extends MTitleSubActivity 
									implements AdapterView.OnItemClickListener {
	/**
	 * 日志的TAG
	 */
	private static final String TAG = "RouteInfoExActivity";
	
	private LayoutInflater mInflater;
	
	/**
	 * 列表
	 */
	private ListView lv_routeinfo_list;
	
	/**
	 * Filled by the worker thread in initView. It stays null until that load returns a route,
	 * which is why the adapter and the top-right button test it for null.
	 */
	private Vector<RouteInfo.InfoItem> vRouteInfos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		DebugManager.println(TAG, "====================onCreate");
		
		setContentView(R.layout.layer_routeinfo_list_ex);
		
		super.setCustomTitle();
		setTopRightViewTitle(R.string.button_title_view);
		setTopRightViewClick(new ViewAllRouteClickListener());
		setTopLeftViewClick(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				backActivity();
			}
		});
		
		mInflater = LayoutInflater.from(this);
		
		lv_routeinfo_list = (ListView)findViewById(R.id.lv_routeinfo_list_ex);		
		
		initView();
		
	}	

	private void initView() {
		// Argument 0 gives the summary used for the titles; the step list comes from the argument
		// 1 call in the worker thread. On null, no dialog or load happens and the list never gets
		// an adapter.
		RouteInfo mRouteInfo=MapbarJNI.getInstance(this).getRouteInfo(0);
		
		if(mRouteInfo!=null){
			// Language type 0 formats the distance with formatKM; any other value uses formatKMen.
			if(Configs.SETTINGS_LANGUAGE_TYPE == 0){
				setTitle(getString(R.string.view_text_totaldis) + Utils.formatKM(mRouteInfo.nTotalDistance) );
			}else{
				setTitle(getString(R.string.view_text_totaldis) + Utils.formatKMen(mRouteInfo.nTotalDistance) );
			}
			setSecondTitle(getString(R.string.view_text_remaintime) + Utils.formatTime(mRouteInfo.nTotalTime) );	
			
			// Id 5 matches the progress-dialog case in onCreateDialog.
			showDialog(5);
			// Load the detailed route steps off the UI thread
			new Thread(new Runnable(){
				@Override
				public void run(){
					// Native route calls are serialized on the shared lock, so this read cannot
					// overlap other code holding it.
					synchronized( ResultContainer.lockCApi ){
						RouteInfo mRouteInfo=MapbarJNI.getInstance(RouteInfoExActivity.this).getRouteInfo(1);
						if(mRouteInfo!=null){
							vRouteInfos = mRouteInfo.vRouteInfos;
						}
					}
					// The dialog is dismissed and message 0 sent even when the second call returns
					// null; the adapter then reports zero rows.
					dismissDialog(5);
					mHandler.sendEmptyMessage(0);
				}
			}).start();			
		}
	}
	
	/**
	 * 进度条
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case 5:
			ProgressDialog m_Dialog = new ProgressDialog(this);
			dialog = m_Dialog;
			m_Dialog.setMessage(getString(R.string.toast_text_init));
			m_Dialog.setIndeterminate(true);
			// The dialog is cancelable, but the key listener below consumes Search and Back, so
			// those keys cannot close it while loading.
			m_Dialog.setCancelable(true);
			m_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Vector<POIObject> vRouteStep=new Vector<POIObject>();
		// Each step's position is the end point of the previous item, so step 0 takes the origin
		// from ResultContainer.mOrigPoint. For three items, the POIs sit at the origin, item 0's
		// point and item 1's point, each named by its own segInfo; x becomes longitude and y
		// latitude.
		for ( int i = 0; i < vRouteInfos.size(); i++ ) {
			POIObject poi = new POIObject();
			if ( i == 0 ) {
				poi.setLon( ResultContainer.mOrigPoint.getLon() );
				poi.setLat( ResultContainer.mOrigPoint.getLat() );				
				poi.setName(vRouteInfos.elementAt(i).segInfo);
			}else{
				poi.setName(vRouteInfos.elementAt(i).segInfo);
				poi.setLon( vRouteInfos.elementAt(i-1).point.x );
				poi.setLat( vRouteInfos.elementAt(i-1).point.y );
			}
			vRouteStep.addElement( poi );
		}
		ResultContainer.routeInfo_routeStep = vRouteStep;	
		// The tapped row index goes to the map screen through ResultContainer along with the
		// steps.
		ResultContainer.routeInfo_currentPosition = position;
		
		Intent intentMap = new Intent();
		intentMap.setClass(RouteInfoExActivity.this, MMapActivity.class);
		// FROM_WHERE 25 with ACTION_FLAG 18 marks a single-step view, unlike the 73 and 4 used by
		// the top-right button.
		intentMap.putExtra("FROM_WHERE", 25);
		intentMap.putExtra("ACTION_FLAG", 18);
		this.startActivity(intentMap);
		// Finishing removes this screen from the back stack; returning comes through the map
		// screen instead.
		RouteInfoExActivity.this.finish();
	}
	
	/**
	 * Starts the route manager screen explicitly instead of relying on the back stack, then closes
	 * this one.
	 */
	private void backActivity(){
		Intent intentRouteManager = new Intent();
		intentRouteManager.setClass(RouteInfoExActivity.this, RouteManagerExActivity.class);
		this.startActivity(intentRouteManager);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes Back, so the default finish does not also run after
			// backActivity.
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * @ClassName: ViewAllRouteClickListener
	 * @Description: 详细路线查看地图
	 */
	class ViewAllRouteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The button does nothing until the worker thread has stored a step list.
			if (vRouteInfos == null) {
				return;
			}
			// Same step conversion as onItemClick, but no current position is stored, so the map
			// receives the whole route.
			Vector<POIObject> vRouteStep=new Vector<POIObject>();
			for ( int i = 0; i < vRouteInfos.size(); i++ ) {
				POIObject poi = new POIObject();
				if ( i == 0 ) {
					poi.setLon( ResultContainer.mOrigPoint.getLon() );
					poi.setLat( ResultContainer.mOrigPoint.getLat() );
					poi.setName(vRouteInfos.elementAt(i).segInfo);
				}else{
					poi.setName(vRouteInfos.elementAt(i).segInfo);
					poi.setLon( vRouteInfos.elementAt(i-1).point.x );
					poi.setLat( vRouteInfos.elementAt(i-1).point.y );
				}
				vRouteStep.addElement( poi );
			}
			ResultContainer.routeInfo_routeStep = vRouteStep;
			
			Intent intentMap = new Intent();
			intentMap.setClass(RouteInfoExActivity.this, MMapActivity.class);
			intentMap.putExtra("FROM_WHERE", 73);
			intentMap.putExtra("ACTION_FLAG", 4);
			RouteInfoExActivity.this.startActivity(intentMap);
			RouteInfoExActivity.this.finish();
		}
	}
	
	/**
	 * 
	 * @ClassName: RouteInfoAdapter
	 * @Description: 列表适配器
	 */
	private class RouteInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vRouteInfos != null ? vRouteInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the InfoItem; rows read vRouteInfos directly in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			RouteInfo.InfoItem mInfoItem=vRouteInfos.elementAt(position);

			ViewHolder holder;

			// New rows are inflated once and keep their child views in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.routeinfo_list_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView
						.findViewById(R.id.text1);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text.setText(mInfoItem.segInfo);
			int action = mInfoItem.action;
			// Actions outside 0 to 30 fall back to 0, keeping the index passed to turnIcons within
			// that range.
			if(action>30||action<0){
				action = 0;
			}
			holder.icon.setImageResource(ResParamer.turnIcons[action]);
			
			// The row view's id is set to its list position.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView item_text;
		}

	}
	
	/**
	 * Created during activity construction on the UI thread, so handleMessage runs there and may
	 * touch the ListView, which the worker thread must not.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// The listener is set only after loading, so taps cannot reach onItemClick
					// before vRouteInfos is assigned.
					lv_routeinfo_list.setAdapter(new RouteInfoAdapter());
					lv_routeinfo_list.setOnItemClickListener(RouteInfoExActivity.this);
					break;
				default:
					
			}
		}
	};
	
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
		// Paired with MapbarExternal.onPause in onPause so each resume is matched by a pause.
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
