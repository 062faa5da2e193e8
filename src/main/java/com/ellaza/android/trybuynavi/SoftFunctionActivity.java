/*
 * Shows the function menu as a list built from two resource arrays of names and icons, and opens
 * the matching screen when an entry is tapped. onCreate reads the caller's FROM_WHERE code, fills
 * the name and icon arrays through filterItem, and only then attaches the adapter, because
 * filterItem also rewrites the position fields that onItemClick compares against. Every entry
 * starts its target activity with FROM_WHERE 97 and finishes this one. The back key and the
 * title's left button both go through backActivity, which returns to the map only when the
 * caller's code was 1.
 */
package com.ellaza.android.trybuynavi;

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

import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class SoftFunctionActivity extends MTitleSubActivity implements AdapterView.OnItemClickListener {
	/** 上个界面关键字 */
	private static int from_where = -1;
	private LayoutInflater mInflater;
	private ListView functionList;
	private String[] functionNames;
	private int[] functionIcons;

	/**
	 * List positions of each entry; they are not final because filterItem moves or disables them
	 * when entries are removed.
	 */
	private int COMMON_ADDRESS = 0;// 常用地址
	private int HISTORY_ADDRESS = 1;// 历史目的地
	private int MY_COLLECT = 2;// 我的收藏
	private int POSITION_INFO = 3;// 当前位置信息
	private int POSITION_PHOTO = 4;// 位置照片库
	private int MY_ORBIT = 5;// 我的轨迹
	private int INCREASE = 6;// 实景图附近
	private int HELPE_INFO = 7;// 帮助
	private int VERSION_INFO = 8;// 版本信息
	private int SYSTEM_SETTING = 9;// 系统设置
	private int DOWNLOAD_DATA = 10;// 地图数据下载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_function_list);
		getFromWhere();
		mInflater = LayoutInflater.from(this);
		setMyTitle();
		final String[] funcationNameArray = getResources().getStringArray(R.array.function_list_name1);
		final TypedArray iconArray = getResources().obtainTypedArray(R.array.function_list_icon1);
		filterItem(funcationNameArray,iconArray);
		// Recycled right after filterItem has copied its resource ids into functionIcons, so the
		// TypedArray must not be read after this point.
		iconArray.recycle();
		functionList = (ListView) findViewById(R.id.lv_function_list);
		functionList.setAdapter(new FunctionAdapter());
		functionList.setOnItemClickListener(this);
	}

	/**
	 * 设置 Title
	 */
	private void setMyTitle() {
		setCustomTitle();
		setTitle(getString(R.string.title_function));
		setHideTopRightView(true);
		this.setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions set to -1 by filterItem never equal a real list position, so removed entries
		// cannot be opened.
		if (COMMON_ADDRESS == position) {
			Intent commonAddressIntent = new Intent();
			commonAddressIntent.setClass(this, UsefulAddrManagerActivity.class);
			commonAddressIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(commonAddressIntent);
			this.finish();
		} else if (HISTORY_ADDRESS == position) {
			Intent historyAddressIntent = new Intent();
			historyAddressIntent.setClass(this, MyHistoryDestActivity.class);
			historyAddressIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(historyAddressIntent);
			this.finish();
		} else if (MY_COLLECT == position) {
			Intent myCollectIntent = new Intent();
			myCollectIntent.setClass(this, MyFavoriteActivity.class);
			myCollectIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(myCollectIntent);
			this.finish();
		} else if (POSITION_INFO == position) {
			Intent positionInfoIntent = new Intent();
			positionInfoIntent.setClass(this, LocMessageActivity.class);
			positionInfoIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(positionInfoIntent);
			this.finish();
		} else if (POSITION_PHOTO == position) {
			Intent positionPhotoIntent = new Intent();
			positionPhotoIntent.setClass(this, LocationPhotoActivity.class);
			positionPhotoIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(positionPhotoIntent);
			this.finish();
		} else if (MY_ORBIT == position) {
			Intent myOrbitIntent = new Intent();
			myOrbitIntent.setClass(this, MyTrackActivity.class);
			myOrbitIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(myOrbitIntent);
			this.finish();
		} else if (INCREASE == position) {
			Intent increaseIntent = new Intent();
			increaseIntent.setClass(this, MRealityActivity.class);
			increaseIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(increaseIntent);
			this.finish();
		} else if (HELPE_INFO == position) {
			Intent helpInfoIntent = new Intent();
			helpInfoIntent.setClass(this, SoftHelpActivity.class);
			helpInfoIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(helpInfoIntent);
			this.finish();
		} else if (VERSION_INFO == position) {
			Intent intentVersion = new Intent();
			intentVersion.setClass(this, VersionActivity.class);
			intentVersion.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(intentVersion);
			this.finish();
		} else if (SYSTEM_SETTING == position) {
			Intent systemSettingIntent = new Intent();
			systemSettingIntent.setClass(this, ViewActivity.class);
			systemSettingIntent.putExtra("FROM_WHERE", 97);// 功能专区
			startActivity(systemSettingIntent);
			this.finish();
		} else if (DOWNLOAD_DATA == position) {
			 Intent intent = new Intent();
			 intent.setClass(this, LoadDataTabActivity.class);
			 intent.putExtra("FROM_WHERE", 97);// 功能专区
			 startActivity(intent);
			 this.finish();
		}
	}

	/**
	 * 筛选 Item 项
	 */
	private void filterItem(String[] nameArray, TypedArray iconArray) {
		// In the reduced edition entries 3, 4 and 6 are dropped and the later ones shift up: entry
		// 5 lands at position 3, 7 at 4, 8 at 5 and 9 at 6, which is why those fields are
		// reassigned below. Both arrays are sized three shorter than the resource arrays, so the
		// resource arrays are expected to contain indices 3, 4 and 6, otherwise the copy overruns
		// the shortened arrays.
		if (!ResultContainer.bFullFunction) {
			functionNames = new String[nameArray.length - 3];
			functionIcons = new int[iconArray.length()-3];
			int index= 0;
			for (int i = 0; i < nameArray.length; i++) {
				if (i != 3 && i != 4 && i != 6) {
					functionNames[index] = nameArray[i];
					functionIcons[index] = iconArray.getResourceId(i, 0);
					index++;
				}
			}
			POSITION_INFO = -1;
			POSITION_PHOTO = -1;
			INCREASE = -1;
			MY_ORBIT = 3;
			HELPE_INFO = 4;
			VERSION_INFO  = 5;
			SYSTEM_SETTING = 6;
		} else {// 版本是完整版
				// 判断是否为展示版，若是显示功能中隐藏离线数据下载
			if (NaviSwitch.isOpenDataDownload) {
				// With data download switched on, one extra data-management entry is appended at
				// index nameArray.length; tapping it opens the download screen only when that
				// index equals DOWNLOAD_DATA.
				functionNames = new String[nameArray.length + 1];
				functionIcons = new int[iconArray.length()+1];
				for (int i = 0; i < nameArray.length; i++) {
					functionNames[i] = nameArray[i];
					functionIcons[i] = iconArray.getResourceId(i, 0);
				}
				functionNames[functionNames.length-1] = getString(R.string.china_data_manager_title);
				functionIcons[functionIcons.length-1] = R.drawable.ic_list_date;
			} else {
				// Otherwise the name array is used as is and only the icon ids are copied out of
				// the TypedArray.
				functionNames = nameArray;
				functionIcons = new int[iconArray.length()];
				for (int i = 0; i < nameArray.length; i++) {
					functionIcons[i] = iconArray.getResourceId(i, 0);
				}
			}
		}
	}
	/**
	 * 获取上一个Activity　关键字
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundle = tmpIntent
					.getExtras();
			if (bundle != null) {
				  // Bundle.getInt returns 0 when the key is absent, so extras without FROM_WHERE
				  // set from_where to 0, a code backActivity does not handle.
				  from_where = bundle
						.getInt("FROM_WHERE");
			}
		}
	}
	/**
	 * 根据上一个界面关键字  返回上一个界面
	 */
	private void backActivity() {
		// Only code 1 leads anywhere: it clears state in ResultContainer with code 74, reopens the
		// map screen and finishes; for any other code nothing happens, so the screen stays open.
		switch (from_where) {
		case 1:
			Intent mapIntent = new Intent();
			mapIntent.setClass(this,MMapActivity.class);
			ResultContainer.destroy(74);
			startActivity(mapIntent);
			this.finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is always reported as handled so the default back handling does not run; every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwards the pause to MapbarExternal, matching the call made in onResume.
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	private class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null name array gives an empty list rather than an exception.
			return functionNames == null ? 0 : functionNames.length;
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
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no old row is passed in; otherwise the cached views are reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_function_item,
							null);
				holder.functionName = (TextView) convertView.findViewById(R.id.fc_text1);
				holder.functionIcon = (ImageView) convertView.findViewById(R.id.fc_icon1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.functionName.setText(functionNames[position]);
			holder.functionIcon.setImageResource(functionIcons[position]);
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView functionName;
			ImageView functionIcon;
		}
	}
}
