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
import com.ellaza.sms.LocationSmsUtil;

import java.util.Vector;

/**
 * 功能页面
 */
public class FunctionActivity extends MSubActivity implements
		AdapterView.OnItemClickListener
{

	private static final String TAG = "FunctionActivity";

	private ListView lv_function_list;

	private Vector<DataItem> vDatas;

	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugManager
				.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_function);
		// Sets function_from_where, which backActivity reads.
		getFromWhere();
		mInflater = LayoutInflater.from(this);
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		init();
	}

	/**
	 * names, descriptions and icons are parallel arrays indexed by i. descriptions and the icon
	 * array must be at least as long as names. A missing icon gives resource ID 0.
	 */
	private void init()
	{
		String[] names = getResources().getStringArray(
				R.array.function_list_name);
		String[] descriptions = getResources().getStringArray(
				R.array.function_list_description);
		TypedArray icons = getResources().obtainTypedArray(
				R.array.function_list_icon);

		vDatas = new Vector<DataItem>();
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];
			String description = descriptions[i];
			// Entry 1's description is a format string filled with the unread inbox count. It must
			// stay at index 1 to match case 1 in onItemClick.
			if (i == 1)
			{
				description = String.format(description, LocationSmsUtil.getInBoxNotReadCount(this));
			}
			int icon = icons.getResourceId(i, 0);
			vDatas.addElement(new DataItem(false, name, icon, description));
		}
		icons.recycle();
		lv_function_list.setAdapter(new DetailAdapter());
		lv_function_list.setOnItemClickListener(this);
	}

	private void getFromWhere()
	{
		Intent tmpIntent = this.getIntent();
		if (tmpIntent != null)
		{
			Bundle extras = tmpIntent.getExtras();
			if (extras != null)
			{
				// Bundle.getInt returns 0 for a missing key, so 0 keeps the previous static value.
				int tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0)
				{
					ResultContainer.function_from_where = tmp;
				}
			}
		}
	}

	private void backActivity()
	{
		// Only from_where 1 reopens the map. State 15 is cleared in every case before finishing.
		switch (ResultContainer.function_from_where)
		{
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(FunctionActivity.this, MMapActivity.class);
			startActivity(intentMap);
			break;
		default:
			break;
		}
		ResultContainer.destroy(15);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One list row: title, icon resource and description text.
	 */
	private class DataItem
	{
		public boolean isHeader = false;
		public String title = "";
		public int icon = 0;
		public String detail = "";
		public int offset;
		public Drawable iconImage;

		public DataItem(boolean _isHeader, String _title, int _icon, String _detail)
		{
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

	private class DetailAdapter extends BaseAdapter
	{
		public DetailAdapter()
		{
		}

		@Override
		public int getCount()
		{
			int count = 0;
			if (vDatas != null)
			{
				count = vDatas.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the DataItem, so callers must index vDatas
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DataItem mDataItem = vDatas.elementAt(position);
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag. Only a fresh row is inflated and
			// looked up.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_spinner_item,
						null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.icon1);
				holder.item_text1 = (TextView) convertView
						.findViewById(R.id.text1);
				holder.item_text2 = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text1.setText(mDataItem.title);
			holder.item_text2.setText(mDataItem.detail);
			holder.icon1.setImageResource(mDataItem.icon);

			// Each row's view ID equals its list position.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder
		{
			ImageView icon1;
			TextView item_text1;
			TextView item_text2;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Positions follow the order of the resource arrays. Each target gets FROM_WHERE 15, which
		// FavoriteManagerActivity.backActivity maps back to this screen, and this activity
		// finishes.
		switch (position)
		{
		case 0:
			Intent intentUseful = new Intent();
			intentUseful.setClass(FunctionActivity.this, UsefulActivity.class);
			intentUseful.putExtra("FROM_WHERE", 15);
			startActivity(intentUseful);
			finish();
			break;
		case 1:
			Intent intentLocMessage = new Intent();
			intentLocMessage.setClass(FunctionActivity.this, LocMessageActivity.class);
			intentLocMessage.putExtra("FROM_WHERE", 15);
			startActivity(intentLocMessage);
			finish();
			break;
		case 2:
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(FunctionActivity.this, LocationPhotoActivity.class);
			intentLocationPhoto.putExtra("FROM_WHERE", 15);
			startActivity(intentLocationPhoto);
			finish();
			break;
		case 3:
			Intent intentScanner = new Intent();
			intentScanner.setClass(FunctionActivity.this, MRealityActivity.class);
			intentScanner.putExtra("FROM_WHERE", 15);
			startActivity(intentScanner);
			finish();
			break;
		case 4:
             Intent intentView = new Intent();
             intentView.setClass(FunctionActivity.this, ViewActivity.class);
             intentView.putExtra("FROM_WHERE", 15);
             startActivity(intentView);
             finish();
			break;

		default:
			break;
		}
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");
    }
	
	@Override
    public void onStop()
    {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
    }
	
	@Override
	public void onResume() {
        super.onResume();
        DebugManager.println(TAG, "====================onResume");
        // Paired with MapbarExternal.onPause in onPause.
        MapbarExternal.onResume(this);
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
