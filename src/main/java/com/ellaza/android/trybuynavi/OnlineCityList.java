/*
 * A dialog that lets the user pick a city from a two-level list of groups and cities, for one of
 * two list types. The constructor reads the type's cached response from the default
 * SharedPreferences, or fetches a new one over HTTP when the cache is missing or too old. Either
 * way, the parsed Vector goes into cityList, and mHandler is signalled to show the list or the
 * empty text. A child click hands the city name to the EventDialog listener, saves it as the
 * type's last-used city and cancels the dialog.
 */
package com.ellaza.android.trybuynavi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.android.TermDataInfo;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class OnlineCityList extends Dialog implements ExpandableListView.OnChildClickListener,DialogInterface.OnCancelListener {
	
	/** 热门城市列表更新的时间 **/
	public static String hotCityListUpdateTime = "hotCityListUpdateTime";
	/** 热门城市列表的内容 **/
	public static String hotCityListResult = "hotCityListResult";
	/** 上次搜索的城市信息 **/
	public static String hotCityListLastUsed = "hotCityListLastUsed";
	
	/** 金讯搜索城市列表更新的时间 **/
	public static String goldCityListUpdateTime = "goldCityListUpdateTime";
	/** 金讯搜索城市列表的内容 **/
	public static String goldCityListResult = "goldCityListResult";
	/** 上次搜索的城市信息 **/
	public static String goldCityListLastUsed = "goldCityListLastUsed";
	
	
	/** 事件对话框 **/
	private EventDialog mEventDialog;
	/** 正在加载城市列表的进度条 **/
	ProgressBar pb = null;
	/** 城市列表 **/
	ExpandableListView list = null;
	/** 提示列表为空的信息 **/
	TextView tv_no_result = null;
	LayoutInflater inflater = null;
	
	/** 城市列表对应0 热门城市,对应1 金讯城市 **/
	private int type = -1;
	/**
	 * Kept for the preference reads and writes in saveOnlineCityList and onChildClick.
	 */
	private Context mContext;
	
	/** 以类型存储的城市列表 **/
	private Vector<String[]> cityList = new Vector<String[]>();
	private LayoutInflater mInflater;
	
	/** 表示页面是否正在下载数据**/
	private boolean isDownloading = true;
	/**
	 * Message 0 shows the empty-result text and message 1 shows the list. Either one clears
	 * isDownloading, which lets Back close the dialog.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int action = msg.what;
			isDownloading = false;
			switch (action) {
			case 0:{// 什么都没有查到.
				pb.setVisibility(View.INVISIBLE);
				tv_no_result.setVisibility(View.VISIBLE);
			}
				break;
			case 1:{// 查询到结果
				pb.setVisibility(View.INVISIBLE);
				list.setVisibility(View.VISIBLE);
				// A new adapter copies the current cityList into groups and children, so the list
				// shows the latest parse.
				list.setAdapter(new MyExpandableListAdapter());
			}
				break;
			}
			
		}
	};
	
	/**
	 * Builds groups and children once from cityList. The getters then index those outer-class
	 * arrays, which onChildClick also reads.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	
		public MyExpandableListAdapter(){
			
			// A Vector with zero or one element gives no groups, because element 0 is skipped.
			// With three elements there are two groups, and groups[0] comes from element 1.
			if (cityList == null || cityList.size() <= 1) {
				groups = new String[0];
				children = new String[0][0];
			} else {
				groups = new String[cityList.size() - 1];
				children = new String[cityList.size() - 1][];
				// 加载每一组的名称
				for (int i = 1; i < cityList.size(); i++) {
					final String[] citys = cityList.elementAt(i);
					groups[i - 1] = citys[0];
					final String cs = citys[1];
					// For example, "A,B,C" becomes three child rows; String.split drops trailing
					// empty strings.
					children[i - 1] = cs.split(",");
				}
			}
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
		
		/**
		 * Reuses convertView through the ViewHolder stored in its tag, so findViewById runs only
		 * when a row is first inflated. Every child row gets the same arrow icon.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				//取得ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的控件的步骤
				convertView = mInflater.inflate(R.layout.expandablelist_children_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
				holder.parent_item_text = (TextView) convertView.findViewById(R.id.expandablelist_parent_text);
				holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon);
				//将这个holder保存起来，方便下一次可以直接使用
				convertView.setTag(holder);
			}else{
				//复用保存在视图中的holder
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text.setText(getChild(groupPosition, childPosition).toString());
			holder.icon.setImageResource(R.drawable.button_indicator_next);
			holder.icon.setTag("IMAGE_VIEW");
			return convertView;
		}	

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				//取得ViewHolder对象，这样就省去了通过层层的findViewById去实例化我们需要的控件的步骤
				convertView = mInflater.inflate(R.layout.expandablelist_groups_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView.findViewById(R.id.expandablelist_text);
				holder.parent_item_text = (TextView) convertView.findViewById(R.id.expandablelist_parent_text);
				//将这个holder保存起来，方便下一次可以直接使用
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text.setText(getGroup(groupPosition).toString());
			return convertView;
		}
		
	}  
	
	/** 城市分组名称 **/
	private String[] groups = null;
	/** 每个分组下的城市名称 **/
	private String[][] children = null;

	/**
	 * Caches a row's views in its tag; group rows leave icon unset.
	 */
	private class ViewHolder {
		TextView item_text;
		TextView parent_item_text;
		ImageView icon;
	}
	
	/** 
	 * 根据城市列表的类型创建城市列表
	 * @param context
	 * @param type 城市列表的类型,0,热门城市列表;1，金讯服务搜索的城市列表
	 **/
	public OnlineCityList(Context context,int type) {
		super(context);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.type = type;
		inflater = LayoutInflater.from(context);
		setTitle(R.string.termdata_city);
		setContentView(R.layout.layer_online_city_dialog);
		pb = (ProgressBar) findViewById(R.id.city_list_ProgressBar);
		list = (ExpandableListView) findViewById(R.id.city_list);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		list.setOnChildClickListener(this);
		setOnCancelListener(this);
		
		// For either type, a fetch happens when no timestamp is stored (-1) or the timestamp is
		// older than the type's window. Otherwise the cached text is used if present, and a
		// missing text also causes a fetch.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (type == 0) {// 从缓存中查找热门城市的列表
			final long lastUpdate = sp.getLong(hotCityListUpdateTime, -1);
			final String result = sp.getString(hotCityListResult, null);
			// 7*24*60*60 is computed as int 604,800, then times 1000L gives 604,800,000 ms, one
			// week. A list saved eight days ago is fetched again.
			if (lastUpdate == -1 || System.currentTimeMillis() - lastUpdate > 7*24*60*60*1000L) {//大于一周,刷新
				requestCityList(type, context);
			}else if(result != null){//使用缓存数据
				cityList = DataAnalysis.getREQ_City_List(result);
				// Goes through the same handler message as a network result, so the view switching
				// and isDownloading stay in one place.
				this.mHandler.sendEmptyMessage(1);
			}else{
				requestCityList(type, context);
			}
		}else if(type == 1){// 从缓存中查找金讯的城市列表
			final long lastUpdate = sp.getLong(goldCityListUpdateTime, -1);
			final String result = sp.getString(goldCityListResult, null);
			// 24*60*60*1000L = 86,400,000 ms, one day.
			if (lastUpdate == -1 || System.currentTimeMillis() - lastUpdate > 24*60*60*1000L) {//大于一天,刷新
				requestCityList(type, context);
			}else if(result != null){//使用缓存数据
				cityList = DataAnalysis.getREQ_City_List(result);
				this.mHandler.sendEmptyMessage(1);
			}else{
				requestCityList(type, context);
			}
		}
		
		// Same rule as onKeyDown: Back is consumed while a download is pending; other keys pass
		// through.
		setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_BACK && isDownloading) {
					return true;
				}else{
					return false;
				}
			}
		});
	}
	
	/**
	 * POSTs to the type's URL. The listener turns the body into a String and parses it. The raw
	 * text is cached and message 1 sent only when the parse yields at least one element; a null
	 * body, a conversion error or an empty parse sends message 0.
	 */
	private void requestCityList(final int type,Context context){
		final String url = getUrlByType(type);
		
		final NaviHttpHandler http = new NaviHttpHandler(context);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			String info;
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				if (data == null) {
					mHandler.sendEmptyMessage(0);
					return;
				}else{
					try {
						// Decodes with the platform default charset.
						info = new String(data);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
						return;
					}
					
					cityList = DataAnalysis.getREQ_City_List(info);
					if (cityList != null && cityList.size() > 0) {
						saveOnlineCityList(info,type);
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(0);
						return;
					}
				}
			}
		});
		http.execute(url);
	}
	
	/**
	 * Returns null for any type other than 0 or 1.
	 */
	private String getUrlByType(int type){
		String url = null;
		switch (type) {
		case 0:
			url = "http://wireless.navi-service.example/search/?gb=02&&tp=11_1&ch=UTF-8&st=pro";
			break;
			
		case 1:
			url = "http://wireless.navi-service.example/search/?gb=02&&tp=11_4&ch=UTF-8&pn=1&rn=10000&st=pro";
			break;
		}
		return url;
	}
	
	/**
	 * Until this is set, onChildClick only consumes the click and the dialog stays open.
	 */
	public void setEventDialog(EventDialog _mEventDialog){
		this.mEventDialog = _mEventDialog;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isDownloading) {
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 保存城市列表
	 * @param info
	 */
	private void saveOnlineCityList(final String info,final int type){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(mContext); 
		final SharedPreferences.Editor editor = sp.edit();
		if (type == 0) {
			editor.putLong(hotCityListUpdateTime, System.currentTimeMillis());
			editor.putString(hotCityListResult, info);
		}else if(type == 1){
			editor.putLong(goldCityListUpdateTime, System.currentTimeMillis());
			editor.putString(goldCityListResult, info);
		}
		editor.commit();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (mEventDialog != null){
			String name = children[groupPosition][childPosition];
			mEventDialog.returnResult(new TermDataInfo(0, 0, 0, name));
			
			SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(mContext); 
			final SharedPreferences.Editor editor = sp.edit();
			if (type == 0) {
				editor.putString(hotCityListLastUsed, name);
			}else if(type == 1){
				editor.putString(goldCityListLastUsed, name);
			}
			editor.commit();
			
			cancel();
		}
		return true;
	}

}
