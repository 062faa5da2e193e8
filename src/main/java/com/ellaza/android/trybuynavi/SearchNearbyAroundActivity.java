/*
 * Runs a nearby-place search around a center point by walking a tree of place types loaded through
 * MapbarJNI. The static ResultContainer.searchNearby_state holds the current depth, and
 * searchNearby_typeIDs records the parent type ID shown at each depth. Tapping a leaf type, or
 * pressing the go button, runs a local search on a worker thread under ResultContainer.lockCApi,
 * then posts to mHandler on the UI thread, which opens a result screen or, in full-function mode,
 * offers a network search that reports back through the same handler. Back steps up one depth;
 * stepping past depth 0 returns to the map and calls ResultContainer.destroy(14). All search input
 * and output passes between screens through ResultContainer's static fields.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.HashMap;
import java.util.Vector;

/**
 * 周边搜索界面
 */
public class SearchNearbyAroundActivity extends MTitleSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SearchNearbyActivity";
	private LayoutInflater mInflater;
	private TypedArray icons;
	private TextView tv_search_nearby_center;
	private EditText et_search_nearby_text;
	private ImageButton btn_search_nearby_go;
	private ListView lv_search_nearby_typelist;
	private GridView gv_search_nearby_typelist_cn;
	/**
	 * Maps each leaf type name to its type ID, over the whole tree below root 0; search() uses it
	 * to decide whether the keyword names a type.
	 */
	private HashMap<String, Integer> hmType;
	/**
	 * Children of the type now shown; both the adapters and onItemClick index into it by position.
	 */
	private Vector<TermDataInfo> vTypes;
	/**
	 * True only between onResume and onPause; searchLocal shows and dismisses its progress dialog
	 * only while this is set.
	 */
	private boolean isResume;
	/**
	 * Labels of the "more" menu; doAction compares the tapped label with these entries by index,
	 * so their order must match its branches.
	 */
	private String[] operates;
	/**
	 * Shorter menu used when ResultContainer.bFullFunction is false; doActionNoChina expects
	 * exactly these three entries in this order.
	 */
	private String[] operates_no_china;
	/**
	 * Kept in a field so the menu's item listener can dismiss the dialog that showAlert built.
	 */
	private Dialog alertDialog;
	/**
	 * Held so the back key on progress dialog 21 can cancel the network request.
	 */
	private NaviHttpHandler http;
	private Button btn_clear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For Test
		DebugManager.println(TAG, "====================onCreate");
		// For Test
		setContentView(R.layout.layer_search_near);
		setCustomTitle();
		setHideTopRightView(true);
		setTitle(R.string.title_searchnearby);
		setTopLeftViewClick(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				backActivity();
			}});
		mInflater = LayoutInflater.from(this);
		icons = getResources().obtainTypedArray(R.array.function_nearby_icon);
		tv_search_nearby_center = (TextView)findViewById(R.id.tv_search_nearby_center);
		et_search_nearby_text = (EditText)findViewById(R.id.et_search_nearby_text);
		btn_clear = (Button)findViewById(R.id.btn_clear);
		// layer_search_near is SearchNearbyActivity's too, where this button clears the text (清除); here it opens 更多地址
		btn_clear.setText(R.string.dialog_address_more);
		btn_search_nearby_go = (ImageButton)findViewById(R.id.btn_search_nearby_go);
		lv_search_nearby_typelist = (ListView)findViewById(R.id.lv_search_nearby_typelist);
		gv_search_nearby_typelist_cn = (GridView)findViewById(R.id.gv_search_nearby_typelist_cn);
		// Non-full mode uses the list view at every depth; full mode uses the icon grid at the
		// root, and showList switches to the list for deeper levels.
		if (!ResultContainer.bFullFunction) {
			lv_search_nearby_typelist.setVisibility(View.VISIBLE);
			gv_search_nearby_typelist_cn.setVisibility(View.GONE);
			
			lv_search_nearby_typelist.setOnItemClickListener(this);
		}
		else 
		{
			lv_search_nearby_typelist.setVisibility(View.GONE);
			gv_search_nearby_typelist_cn.setVisibility(View.VISIBLE);
			gv_search_nearby_typelist_cn.setOnItemClickListener(this);	
		}
		et_search_nearby_text.addTextChangedListener(tw);
		btn_clear.setOnClickListener(this);
		// Stays disabled until the text watcher sees real input.
		btn_search_nearby_go.setEnabled(false);
		btn_search_nearby_go.setOnClickListener(this);
		// init() may call backActivity() and finish when there is no center point; the remaining
		// setup still runs.
		init();
		// Fills hmType from root 0, so every leaf type name in the tree becomes searchable by
		// name.
		setHashType(0);
		operates = new String[]{getString(R.string.title_history), getString(R.string.title_myfavorite), getString(R.string.loc_message), getString(R.string.title_location_photo), getString(R.string.menu_text_cancel)};
		operates_no_china = new String[]{getString(R.string.title_history), getString(R.string.title_myfavorite), getString(R.string.menu_text_cancel)};
		
	}
	/**
	 * 存入hashmap，key值为type的名字，value为type的ID
	 * @param parentID
	 */
	private void setHashType(int parentID) {
		if (hmType == null) hmType = new HashMap<String, Integer>();
		PoiTypeObject mPoiTypeObject = MapbarJNI.getInstance(this).getNearByType(parentID);
		if (mPoiTypeObject != null) {
			Vector<TermDataInfo> vTemp = mPoiTypeObject.getTypes();
			if (vTemp != null)
				for (TermDataInfo info : vTemp) {
					if (info.arg2 == 1) {
    					if (!hmType.containsKey(info.name)) {
    						hmType.put(info.name, info.arg1);
    					}
					} else
						setHashType(info.arg1);
				}
		}
	}
	
	/**
	 * Restores the last keyword, and computes the center point from the map cursor only if none is
	 * stored yet.
	 */
	private void init() {
		if (ResultContainer.searchNearBy_keyword != null)
			et_search_nearby_text.setText(ResultContainer.searchNearBy_keyword);
		if (ResultContainer.searchNearBy_centerPoint == null) {
			ResultContainer.searchNearby_center = MapbarJNI.getInstance(this).getCursorPoint();
			ResultContainer.searchNearBy_centerPoint = ResultContainer.getNearbyPoint(this, ResultContainer.searchNearby_center);
		} 
		if (ResultContainer.searchNearBy_centerPoint == null) {
			// With no center, state -1 is raised to 0 first, so the decrement in backActivity()
			// brings it back to -1 and the screen returns to the map. Example: -1 -> 0 -> -1 ->
			// MMapActivity.
			Toast.makeText(this, R.string.toast_text_searchnearby_nocenterpoint, 2000).show();
			if (ResultContainer.searchNearby_state == -1)
				ResultContainer.searchNearby_state = 0;
			backActivity();
		} else {
			if (ResultContainer.searchNearBy_centerPoint != null)
				tv_search_nearby_center.setText(ResultContainer.searchNearBy_centerPoint.getName());
			if (ResultContainer.searchNearby_state == -1)
				ResultContainer.searchNearby_state = 0;
			// Re-shows the level saved for the current depth, so reopening the screen keeps the
			// user's place in the type tree.
			showType(ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state]);
		}
	}
	
	/**
	 * Shows the children of parentID only if it has any; then it records parentID as the ID for
	 * the current depth and replaces vTypes. With no children, vTypes and the recorded ID stay as
	 * they were.
	 */
	private void showType(int parentID) {
		PoiTypeObject mPoiTypeObject = MapbarJNI.getInstance(this).getNearByType(parentID);
		if (mPoiTypeObject != null) {
			Vector<TermDataInfo> vTemp = mPoiTypeObject.getTypes();
			if (vTemp != null && !vTemp.isEmpty()) {
				ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state] = parentID;
				vTypes = vTemp;
				if (ResultContainer.searchNearby_state == 0) {
					showGridList();
				} else {
					showList();
				}
			}
		}
	}
	
	/**
	 * Root-level display: in non-full mode the list view uses the grid item layout without icons;
	 * in full mode the grid shows a text and an icon per type.
	 */
	private void showGridList() {
		if (!ResultContainer.bFullFunction) {
			lv_search_nearby_typelist.setVisibility(View.VISIBLE);
			gv_search_nearby_typelist_cn.setVisibility(View.GONE);
			lv_search_nearby_typelist.setAdapter(new FavoriteGridAdapter());
		}
		else
		{
			gv_search_nearby_typelist_cn.setVisibility(View.VISIBLE);
			lv_search_nearby_typelist.setVisibility(View.GONE);
			gv_search_nearby_typelist_cn.setAdapter(new FavoriteGrid4CnAdapter());
		}
	}
	
	private void showList() {
		lv_search_nearby_typelist.setVisibility(View.VISIBLE);
		// Set again here because in full mode onCreate attached the item listener only to the
		// grid.
		lv_search_nearby_typelist.setOnItemClickListener(this);
		lv_search_nearby_typelist.setAdapter(new FavoriteAdapter());
		gv_search_nearby_typelist_cn.setVisibility(View.GONE);
	}

	/** type分类列表适配器 */
	private class FavoriteAdapter extends BaseAdapter {
        public FavoriteAdapter() {
	        super();
        }

        @Override
        public int getCount() {
        	int count = 0;
        	if (vTypes != null) {
        		count = vTypes.size();
        	}
	        return count;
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
        	// When first entering, the ViewHolder of view is null, since it's never been created.
        	// We will create a new ViewHolder and initialized it and set it as tag of the view.
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.nearby_list_item, null);
        		holder = new ViewHolder();
        		holder.text1 = (TextView) convertView.findViewById(R.id.text1);
        		holder.text2 = (TextView) convertView.findViewById(R.id.text2);
        		holder.text3 = (TextView) convertView.findViewById(R.id.text3);
        		holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
        		holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
        		convertView.setTag(holder);
        	} else {
        		// Get the ViewHolder back to get fast access to the TextView and ImageView.
        		holder = (ViewHolder) convertView.getTag();
        	}
        	// The second text line is never used in this row layout.
        	holder.text2.setVisibility(View.GONE);
        	TermDataInfo mTermDataInfo = vTypes.elementAt(position);
        	// Below the root, the icon marks leaves (ic_no_item) apart from branches (next-page
        	// arrow); at the root, the icon comes from the function_nearby_icon array at the same
        	// index, falling back to resource 0.
        	if (ResultContainer.searchNearby_state != 0) {
        		if (mTermDataInfo.arg2 == 1)
        			holder.icon1.setImageResource(R.drawable.ic_no_item);
        		else 
        			holder.icon1.setImageResource(R.drawable.ic_settings_indicator_next_page);
        	} else 
        		holder.icon1.setImageResource(icons.getResourceId(position, 0));
        	holder.text1.setText(mTermDataInfo.name);
        	// The row's view ID is set to its position.
        	convertView.setId(position);
        	convertView.setMinimumHeight(70);
        	return convertView;
        }

        class ViewHolder {
        	TextView text1;
        	TextView text2;
        	TextView text3;
        	ImageView icon1;
        	ImageView icon2;
        }
        
	}

	/** type分类GRID列表适配器 */
	private class FavoriteGridAdapter extends BaseAdapter {
		public FavoriteGridAdapter() {
			super();
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (vTypes != null) {
				count = vTypes.size();
			}
			return count;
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
			// When first entering, the ViewHolder of view is null, since it's never been created.
			// We will create a new ViewHolder and initialized it and set it as tag of the view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_grid_list_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.tv_near);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) convertView.getTag();
			}
			TermDataInfo mTermDataInfo = vTypes.elementAt(position);
			holder.text1.setText(mTermDataInfo.name);
			convertView.setId(position);
			return convertView;
		}
		
		class ViewHolder {
			TextView text1;
			ImageView icon1;
		}
		
	}
	/** type分类 GRID(根类型item中文图标显示)列表适配器 */
	private class FavoriteGrid4CnAdapter extends BaseAdapter {
		public FavoriteGrid4CnAdapter() {
			super();
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (vTypes != null) {
				count = vTypes.size();
			}
			return count;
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
			// When first entering, the ViewHolder of view is null, since it's never been created.
			// We will create a new ViewHolder and initialized it and set it as tag of the view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_grid_list_item_cn, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.tv_near);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.iv_near);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			TermDataInfo mTermDataInfo = vTypes.elementAt(position);
			// Same icon rule as FavoriteAdapter: arrow or no-item icon below the root, array icon
			// by position at the root.
			if (ResultContainer.searchNearby_state != 0) {
				if (mTermDataInfo.arg2 == 1)
					holder.icon1.setImageResource(R.drawable.ic_no_item);
				else 
					holder.icon1.setImageResource(R.drawable.ic_settings_indicator_next_page);
			} else 
				holder.icon1.setImageResource(icons.getResourceId(position, 0));
			holder.text1.setText(mTermDataInfo.name);
			convertView.setId(position);
			return convertView;
		}
		
		class ViewHolder {
			ImageView icon1;
			TextView text1;
		}
		
	}


	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
		// In non-full mode the three-entry menu permanently replaces the five-entry one for the
		// life of this activity.
		case R.id.btn_clear://显示更多搜索
			if(!ResultContainer.bFullFunction)operates = operates_no_china;
        	showAlert(operates, getString(R.string.dialog_address_more));
			break;
		case R.id.btn_search_nearby_go:
			// The typed text becomes the result screen's title; search() reads the keyword from
			// the same field.
			ResultContainer.search_result_title = et_search_nearby_text.getText().toString();
			searchLocal();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 分类列表单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Position indexes vTypes directly, so the list shown must be the one built from vTypes.
		TermDataInfo mTermDataInfo = vTypes.elementAt(position);
		if (mTermDataInfo.arg2 == 1) {
			// Setting the text also fires the text watcher, which enables the go button.
			et_search_nearby_text.setText(mTermDataInfo.name);
			ResultContainer.search_result_title = mTermDataInfo.name;
			searchLocal();
		} else {
			// Depth is raised before showType, which records arg1 as the parent ID for this new
			// depth.
			ResultContainer.searchNearby_state++;
			showType(mTermDataInfo.arg1);
		}
	}

	/**
	 * Builds a list dialog from the labels and dispatches the tapped label to doAction or
	 * doActionNoChina, depending on bFullFunction.
	 */
	private void showAlert(String[] operates,String title) {
    	LayoutInflater factory = LayoutInflater.from(this);
        final ListView view = (ListView)factory.inflate( R.layout.layout_useful_list, null);
        ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(this, R.layout.useful_list_item, operates);
        view.setAdapter(listAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		alertDialog.dismiss();
        		// The parameter, not the field, is indexed here, so the label is taken from the
        		// same array the dialog displays.
        		if(!ResultContainer.bFullFunction)doActionNoChina(operates, operates[position]);
        		else doAction(operates, operates[position]);
        	}
        	
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setInverseBackgroundForced(true);
        builder.setTitle(title);
        builder.setView(view);
        alertDialog = builder.show();	
         alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
 	}
	 
	 /**
	  * Matches the tapped label against the menu by index: 0 history, 1 favorites, 2 location
	  * message, 3 location photo, 4 cancel. Every branch except cancel opens the target screen
	  * with FROM_WHERE 14 and finishes this one.
	  */
	 private void doAction(String[] operates,String action)
		{
		if (action.equals(operates[0])) {// 历史查询
			Intent intentUseful = new Intent();
			intentUseful.setClass(this, MyHistoryDestActivity.class);
			intentUseful.putExtra("FROM_WHERE", 14);
			intentUseful.putExtra("CURRENT_ITEM", 21);
			startActivity(intentUseful);
			finish();
			
		} else if (action.equals(operates[1])){// 我的收藏
			Intent intentUseful = new Intent();
			intentUseful.setClass(this, MyFavoriteActivity.class);
			intentUseful.putExtra("FROM_WHERE", 14);
			intentUseful.putExtra("CURRENT_ITEM", 28);
			startActivity(intentUseful);
			finish();
			
		} else if (action.equals(operates[2])){// 当前位置
				Intent intentLocMessage = new Intent();
				intentLocMessage.setClass(this, LocMessageActivity.class);
				intentLocMessage.putExtra("FROM_WHERE", 14);
				startActivity(intentLocMessage);
				finish();
		}
		else if (action.equals(operates[3])){// 定位拍照
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(this, LocationPhotoActivity.class);
			intentLocationPhoto.putExtra("FROM_WHERE", 14);
			startActivity(intentLocationPhoto);
			finish();
		}
		else if (action.equals(operates[4])){// 取消
			
		} 
		}
	/**
	 * 非完整功能版本的快速菜单操作（只有历史、收藏和取消）
	 * @param operates
	 * @param action
	 */  
	  private void doActionNoChina(String[] operates,String action)
		{
		if (action.equals(operates[0])) {// 历史查询
			Intent intentUseful = new Intent();
			intentUseful.setClass(this, MyHistoryDestActivity.class);
			intentUseful.putExtra("FROM_WHERE", 14);
			intentUseful.putExtra("CURRENT_ITEM", 21);
			startActivity(intentUseful);
			finish();
			
		} else if (action.equals(operates[1])){// 我的收藏
			Intent intentUseful = new Intent();
			intentUseful.setClass(this, MyFavoriteActivity.class);
			intentUseful.putExtra("FROM_WHERE", 14);
			intentUseful.putExtra("CURRENT_ITEM", 28);
			startActivity(intentUseful);
			finish();
			
		} 
		else if (action.equals(operates[2])){// 取消
			
		} 
		}

	/**
	 * The native search is serialized on ResultContainer.lockCApi so it cannot overlap other
	 * callers of the shared C API. The empty message has what 0, which selects case 0 in mHandler.
	 */
	private void searchLocal() {
		if (isResume)showDialog(5);
		new Thread(new Runnable() {
			public void run() {
				synchronized (ResultContainer.lockCApi) {
					search();
				}
				if (isResume)dismissDialog(5);
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}).start();
	}
	
	/**
	 * Asks whether to retry on the network after an empty local search; OK starts searchNet().
	 */
	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				searchNet();
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show();
	}
	
	/**
	 * Created on the UI thread, so result handling and screen changes run there even when the
	 * message comes from the worker thread or the HTTP callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
		// Local search done: with no results, non-full mode only shows a toast, while full mode
		// offers the network search.
		case 0:
			if (ResultContainer.search_result_vPois == null) {
				if (!ResultContainer.bFullFunction) {
					Toast.makeText(SearchNearbyAroundActivity.this, getString(R.string.toast_text_noresult), 2000).show();
				} else {
					showAlert(getString(R.string.toast_text_noresult_network));
				}
			} else {
				Intent intentSearchResult = new Intent();
				intentSearchResult.setClass(SearchNearbyAroundActivity.this, SearchResultActivity.class);
				intentSearchResult.putExtra("FROM_WHERE", 14);
				startActivity(intentSearchResult);
				finish();
			}
			break;
		// Network search done: success is judged from search_result_vPois_byNet, not from arg1.
		case 1:
			if (ResultContainer.search_result_vPois_byNet == null) {
				Toast.makeText(SearchNearbyAroundActivity.this, getString(R.string.toast_text_noresult), 2000).show();
			} else {
				Intent intentSearchResult = new Intent();
				intentSearchResult.setClass(SearchNearbyAroundActivity.this, SearchResultNetActivity.class);
				intentSearchResult.putExtra("FROM_WHERE", 14);
				startActivity(intentSearchResult);
				finish();
			}
			break;
		case 2:
			Toast.makeText(SearchNearbyAroundActivity.this, getString(R.string.dialog_message79), 2000).show();
			break;
		default:
			// Here arg1 == 2 means no result. Otherwise, an online result is moved into
			// search_result_vPois_byNet and opened with CURRENT_ITEM 93; an offline result stays
			// local and opens with CURRENT_ITEM 80.
			if (msg.arg1 == 2) {
				Toast.makeText(SearchNearbyAroundActivity.this, getString(R.string.toast_text_noresult), 2000).show();
			} else {
				if (ResultContainer.search_result_vPois == null) {
					if (!ResultContainer.bFullFunction) {
						Toast.makeText(SearchNearbyAroundActivity.this, getString(R.string.toast_text_noresult), 2000).show();
					} else {
						showAlert(getString(R.string.toast_text_noresult_network));
					}
				} else {
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchNearbyAroundActivity.this, SearchResultActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 14);
					if (ResultContainer.search_result_beonline) {
						ResultContainer.search_result_vPois_byNet = ResultContainer.search_result_vPois;
						ResultContainer.search_result_vPois = null;
						intentSearchResult.putExtra("CURRENT_ITEM", 93);
					} else {
						intentSearchResult.putExtra("CURRENT_ITEM", 80);
					}
					startActivity(intentSearchResult);
					finish();
				}
			}
			break;
		}
        }
	};

	private void searchNet() {
		// Marks the search as online so later handling treats the results as network results.
		ResultContainer.search_result_beonline = true;
		showDialog(21);
		Point ctrPt = ResultContainer.searchNearby_center;
		// The city is found from the center point; its name is sent with the request.
		int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x, ctrPt.y);
		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.navi.example/").append("search/?gb=02&");// gb=02 搜索
		// Center coordinates are sent through DataAnalysis.getEncryptNum, not as raw values.
		url.append("&cp=").append(DataAnalysis.getEncryptNum(ctrPt.x)).append(",").append(DataAnalysis.getEncryptNum(ctrPt.y));// 搜索中心点
		// Fixed query: a 5000 m radius, page 1, up to 100 results, in UTF-8.
		url.append("&m=5000&tp=2&ch=utf-8&fd=2&pn=1&rn=100&ct=").append(DataAnalysis.encodeUTF8(cityName));
		url.append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.searchNearBy_keyword));
		
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String responseStatusLine,byte[] data) {
				// Continues only when the inherited dismissProgressDialog() returns true.
				if (SearchNearbyAroundActivity.this.dismissProgressDialog()) {
					// resultCode 1 means a list was parsed; it is 2 when there is no body, or when
					// search_result_vPois_byNet is still null after parsing. byNet is assigned
					// only when parsing returns a result.
					int resultCode = 1;
					if (data != null) {
						SearchResult sr = DataAnalysis.getREQ_POILIST(new String(data));
						if (sr != null) {
							ResultContainer.search_result_vPois_byNet = sr.getPOIs();
						}
						if (ResultContainer.search_result_vPois_byNet == null)
							resultCode = 2;
					} else 
						resultCode = 2;
					Message msg = mHandler.obtainMessage();
					msg.arg1 = resultCode;
					msg.what = 1;
					mHandler.sendMessage(msg);
					dismissDialog(21);
				}				
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Dialog 5 is the local search progress and dialog 21 the network progress; any other ID goes
	 * to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.dialog_message2));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);
			((ProgressDialog)dialog).setOnKeyListener(new DialogInterface.OnKeyListener() {	
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
					boolean result = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						result = true;
						break;
					// Consuming BACK and SEARCH keeps the local search dialog open until the
					// worker thread dismisses it.
					case KeyEvent.KEYCODE_BACK:
						result = true;
						break;
					default:
						break;
					}
					return result;
				}
			});
			break;
		case 21:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.dialog_message24));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);
			((ProgressDialog)dialog).setOnKeyListener(new DialogInterface.OnKeyListener() {	
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
					boolean result = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						result = true;
						break;
					case KeyEvent.KEYCODE_BACK:
						// Back cancels the request, and returning false lets the cancelable dialog
						// close as usual.
						http.cancel(true);
						result = false;
						break;
					default:
						break;
					}
					return result;
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private TextWatcher tw = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        	
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        
        }
        // Enables the go button only for non-empty text that differs from the default search text
        // string.
        public  void onTextChanged(CharSequence s, int start, int before, int count) {
        	String txt = s.toString(); 
        	String strDefaultKey = getString(R.string.default_text_search_nearby);
        	if (txt != null && !"".equals(txt) && !(strDefaultKey.equals(txt))) {
        		btn_search_nearby_go.setEnabled(true);
        	} else {
        		btn_search_nearby_go.setEnabled(false);
        	}
        }
	};

	/**获取搜索结果*/
	private void search() {
		ResultContainer.search_result_beonline = false;
		ResultContainer.searchNearBy_keyword = et_search_nearby_text.getText().toString();
		// 关键词与某个分类名称相同时按分类搜索，否则按关键词搜索
		boolean searchByType = hmType.containsKey(ResultContainer.searchNearBy_keyword);
		if (searchByType) {
			ResultContainer.searchNearby_type = hmType.get(ResultContainer.searchNearBy_keyword);
		} else {
			ResultContainer.searchNearby_type = ResultContainer.default_typeTermData.arg1;
		}

		int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ResultContainer.searchNearby_center.x, ResultContainer.searchNearby_center.y);
		MapbarJNI.getInstance(this).setNearbyPoiType(ResultContainer.searchNearby_type, 3);
		SearchResult sr;
		if (!searchByType)
			sr = MapbarJNI.getInstance(this).searchNearbyKeyword(5000, ResultContainer.searchNearby_center.x, ResultContainer.searchNearby_center.y, 0, 100, 1, ResultContainer.searchNearBy_keyword);
		else 
			sr = MapbarJNI.getInstance(this).searchNearby(cityID, 5000,
					ResultContainer.searchNearby_center.x,
					ResultContainer.searchNearby_center.y, 1, 100);
		// search_result_vPois is written only for a non-empty result, so mHandler's null check
		// sees no new value when nothing is found.
		if (sr != null) {
			Vector<POIObject> vTmpPois = sr.getPOIs();
			if (vTmpPois != null && !vTmpPois.isEmpty()) {
				ResultContainer.search_result_vPois = vTmpPois;
			}
		}

	}
	
	/**
	 * Steps up one depth. Reaching -1 returns to the map, clears search state with destroy(14) and
	 * finishes. Depth 0 or more re-shows that depth's recorded parent. Example: depth 2 -> 1 ->
	 * showType(searchNearby_typeIDs[1]).
	 */
	private void backActivity() {
		ResultContainer.searchNearby_state--;
		if (ResultContainer.searchNearby_state == -1) {
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			ResultContainer.destroy(14);
			finish();
		} else if (ResultContainer.searchNearby_state >= 0){
			int typeID = ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state];
			showType(typeID);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back climbs the type tree instead of finishing the activity at once.
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// For Test
		DebugManager.println(TAG, "====================onStart");
		// For Test
	}

	@Override
	public void onStop() {
		super.onStop();
		// For Test
		DebugManager.println(TAG, "====================onStop");
		// For Test
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		MapbarExternal.onResume(this);
		// For Test
		DebugManager.println(TAG, "====================onResume");
		// For Test
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// For Test
		DebugManager.println(TAG, "====================onReStart");
		// For Test
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
		MapbarExternal.onPause(this);
		// For Test
		DebugManager.println(TAG, "====================onPause");
		// For Test
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the TypedArray obtained in onCreate; the adapters must not use icons after
		// this.
		icons.recycle();
		// For Test
		DebugManager.println(TAG, "====================onDestroy");
		// For Test
	}
}
