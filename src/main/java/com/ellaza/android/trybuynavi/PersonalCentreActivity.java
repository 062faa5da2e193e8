/*
 * Shows the personal centre menu as a list of rows, each with an icon, a title and a description,
 * and opens the screen for a tapped row. onCreate inflates the layout and calls init, which fills
 * vDatas from three parallel resource arrays and attaches DetailAdapter, whose rows read vDatas by
 * position. A handled row tap starts its screen and finishes this one; back finishes it too, after
 * optionally starting the map screen.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

/**
 * 个人中心
 *
 */
public class PersonalCentreActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "PersonalCentreActivity";
	private LayoutInflater mInflater;
	private ListView lv_function_list;
	private Vector<DataItem> vDatas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		this.setContentView(R.layout.layer_function);
		mInflater = LayoutInflater.from(this);
		lv_function_list = (ListView)findViewById(R.id.lv_function_list);
		init();
	}
	
	private void init()
	{
		// The three arrays are read at the same index, so descriptions and icons need at least as
		// many entries as names; an icon entry with no resource id gives 0.
		String[] names = getResources().getStringArray(R.array.personalcentre_list_name);
		String[] descriptions = getResources().getStringArray(R.array.personalcentre_list_description);
		TypedArray icons = getResources().obtainTypedArray(R.array.personalcentre_list_icon);
		vDatas = new Vector<DataItem>();
		for (int i = 0 ; i < names.length ; i++) {
			String name = names[i];
	        String description = descriptions[i];
	        int icon = icons.getResourceId(i, 0);
	        vDatas.addElement(new DataItem(false,name,icon,description));
	    }
		// The TypedArray is recycled once its resource ids have been copied into DataItem objects,
		// so only the int ids are kept.
		icons.recycle();
		lv_function_list.setAdapter(new DetailAdapter());
		lv_function_list.setOnItemClickListener(this);
	}
	
	/**
	 * When more_from_where is 1 the map screen is started; every path then calls
	 * ResultContainer.destroy(81) and finishes.
	 */
	private void backActivity() {
		switch(ResultContainer.more_from_where)
		{
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			break;
		}
		ResultContainer.destroy(81);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows 1 to 4 each start their screen and finish this one, while row 0 and any other
		// position do nothing here. Row 2 also calls ResultContainer.destroy(9) first and passes
		// FROM_WHERE 83 to the screen it starts.
		switch(position)
		{
		case 1:
			// 我的轨迹
			Intent intentMyTrack = new Intent();
			intentMyTrack.setClass(this, MyTrackActivity.class);
			startActivity(intentMyTrack);
			finish();
			break;
		case 2:
			// 高级功能
			ResultContainer.destroy(9);
			Intent intentOnlineGoldService = new Intent();
			intentOnlineGoldService.setClass(this, OnlineGoldServiceActivity.class);
			intentOnlineGoldService.putExtra("FROM_WHERE", 83);
			startActivity(intentOnlineGoldService);
			finish();
			break;
		case 3:
			// 帮助
			Intent intentHelp = new Intent();
			intentHelp.setClass(this, HelpActivity.class);
			startActivity(intentHelp);
			finish();
			break;
		case 4:
			// 版本信息
			Intent intentVersion = new Intent();
			intentVersion.setClass(this, VersionActivity.class);
			startActivity(intentVersion);
			finish();
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}
	
	@Override
	public void onResume() {
		super.onResume();
        MapbarExternal.onResume(this);
		DebugManager.println(TAG,"====================onResume");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}
	
	 private class DetailAdapter extends BaseAdapter {	
			public DetailAdapter() {
		        
		    }	

		    public int getCount() {
		    	int count = 0;
		    	if(vDatas != null)
		    	{
		    		count = vDatas.size();
		    	}
		        return count;
		    }

		    /**
		     * Returns the position itself as the item rather than its DataItem.
		     */
		    public Object getItem(int position) {
		        return position;
		    }

		    public long getItemId(int position) {
		        return position;
		    }

		    /**
		     * Reuses convertView when one is given, taking the ViewHolder stored in its tag, so
		     * the three child lookups run only when a row is first inflated. Each row view's id is
		     * set to its position.
		     */
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	DataItem mDataItem = vDatas.elementAt(position);
		        ViewHolder holder;
		        if (convertView == null) {
		            convertView = mInflater.inflate(R.layout.list_spinner_item, null);
		            
		            holder = new ViewHolder();
		            
		            holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
		            holder.item_text1 = (TextView) convertView.findViewById(R.id.text1);
		            holder.item_text2 = (TextView) convertView.findViewById(R.id.text2);
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder) convertView.getTag();
		        }
	
		        holder.item_text1.setText(mDataItem.title);
		        holder.item_text2.setText(mDataItem.detail);
		        holder.icon1.setImageResource(mDataItem.icon);
		        convertView.setId(position);

		        return convertView;
		    }

		    class ViewHolder {
		        ImageView icon1;
		        TextView item_text1;
		        TextView item_text2;
		    }
		}
	 
	 /**
	  * Row model: the constructor sets the header flag, title, icon resource id and detail, and
	  * init always passes false for the header flag.
	  */
	 private class DataItem {
		 public boolean isHeader = false;
		    public String title = "";
		    public int icon;
		    public String detail = "";
		    public int offset;
		    public Drawable iconImage;

		    public DataItem(boolean _isHeader,String _title, int _icon,String _detail) {
		        isHeader = _isHeader;
		        title = _title;
		        icon = _icon;
		        detail = _detail;
		    } 
		    public void setDrawable(Drawable drawable)
		    {
		    	iconImage = drawable;
		    }
		    public void setOffset(int ofs)
		    {
		    	offset = ofs;
		    }
	 }
}
