/*
 * Lets the user browse a region tree from the native map library, starting at the world root,
 * until a city is tapped. Each tap either loads the tapped entry's child level into mCityContainer
 * and rebuilds the list through showList, or treats the entry as the chosen city. A chosen city is
 * recorded as the last term, returned or handed on by returnResult, moved to the front of the
 * comma-separated history, and then routed to the next screen by backActivity according to
 * ResultContainer.city_from_where. The adapter consumes mCityContainer and clears it, so a
 * container must be loaded before every showList call.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.CityContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;

import java.util.Vector;

public class CityAllActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "CityAllActivity";
	public static final String BUNDLE_KEY_CITY_RETURN_VALUE = "CITY_RETURN_VALUE";
	public static final String BUNDLE_KEY_CITY_LATLON = "BUNDLE_KEY_CITY_LATLON";
	private LayoutInflater mInflater;
	private ListView lv_manager_list;
	private Vector<TermDataInfo> vContainer;
	/**
	 * Number of levels descended below the root; 0 means the root list. It decides whether the
	 * adapter drops the first root entry and whether Back returns to the root or leaves.
	 */
	private int iState = 0;
	private CityContainer mCityContainer = null;
	/**
	 * Dash-joined path of tapped names, saved to ResultContainer.default_cityList when a city is
	 * picked and cleared when Back returns to the root.
	 */
	private StringBuffer sbCityName = new StringBuffer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_manager_list);
		mInflater = LayoutInflater.from(this);
		lv_manager_list = (ListView) findViewById(R.id.lv_manager_list);
		lv_manager_list.setOnItemClickListener(this);
		// The root container is loaded before showList because the adapter constructor reads
		// mCityContainer.
		int rootID = MapbarJNI.getInstance(this).getWorldRoot();
		mCityContainer = MapbarJNI.getInstance(this).getWorldManager(rootID);
		showList();
	}

	private void showList() {
		lv_manager_list.setAdapter(new CityAdapter());
		lv_manager_list.startLayoutAnimation();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// vContainer belongs to the adapter now on screen, so pos indexes the visible rows, after
		// any removed first root entry.
		TermDataInfo mTermDataInfo = vContainer.elementAt(pos);
		// The name is not appended if the path's last level is that name, so a repeated tap adds no
		// duplicate. For example, tapping "A" then "B" gives "A-B".
		if (!("-" + sbCityName).endsWith("-" + mTermDataInfo.name)) {
			if (!"".equals(sbCityName.toString()))
				sbCityName.append("-");
			sbCityName.append(mTermDataInfo.name);
		}
		// The entry's arg1 is first tried as a level id; if that yields nothing, getWorldItem is
		// tried with the same id and the entry's name.
		mCityContainer = MapbarJNI.getInstance(this).getWorldManager(mTermDataInfo.arg1);
		if (mCityContainer == null || mCityContainer.getContainer().isEmpty()) {
			mCityContainer = MapbarJNI.getInstance(this).getWorldItem(mTermDataInfo.arg1,mTermDataInfo.name);
		}
		// The tapped entry counts as a city when no child level was found, or when the first
		// child's arg2 is not -1; otherwise its children are shown as another level.
		if(mCityContainer == null||mCityContainer.getContainer().isEmpty()||mCityContainer.getContainer().elementAt(0).arg2 != -1){
			int citycode = mTermDataInfo.arg1;
			// For a chosen city, arg1 serves as the city code for the last term, the name lookup,
			// the history and the map center.
			ResultContainer.setLastTermData(citycode, this);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(citycode);
			// finish() inside returnResult only schedules the close, so the history update and
			// routing below still run.
			returnResult(cityName);

			// 添加历史记录,如果有则移动到第一条
			StringBuffer citys = new StringBuffer();
			// Rebuilds the history without any earlier copy of citycode, then puts citycode first:
			// "12,34,56," with 34 picked gives "12,56," and then "34,12,56,". An empty history
			// splits to one empty string, which is skipped, giving just "34". A non-numeric entry
			// makes parseInt throw.
			for (String city : ResultContainer.getHistoryCity(this).split(",")) {
				if (city.length() > 0 && Integer.parseInt(city) != citycode) {
					citys.append(city + ",");
				}
			}
			ResultContainer
					.setHistoryCity(
							(citys.toString().length() > 0) ? citycode + ","
									+ citys.toString() : citycode + "", this);
			ResultContainer.default_cityList = sbCityName.toString();
			setCitySelected();
			backActivity(citycode);
		} else {
			// iState is raised before showList so the new adapter keeps the first entry of this
			// sub-level.
			iState++;
			showList();
		}

	}
	
	/**
	 * A null name only finishes. With intent extra web_key equal to 0, the name goes to
	 * ServiceWebActivity through its static setter and that screen is started; otherwise the name
	 * is set as the RESULT_OK result under BUNDLE_KEY_CITY_RETURN_VALUE.
	 */
	private void returnResult(String cityName) {
		if (cityName != null) {
			Intent intent = getIntent();
			SuggestionProviderUtil.insertSuggestion(this, cityName, 1, null);
			if (intent != null && intent.getIntExtra("web_key", -1) == 0) {
				//服务网点的cityname
				ServiceWebActivity.setCityName(cityName);
                startActivityForResult(new Intent(this, ServiceWebActivity.class), 0);
			} else {
				Intent intent1 = new Intent();
				intent1.putExtra(BUNDLE_KEY_CITY_RETURN_VALUE, cityName);
				setResult(RESULT_OK, intent1);
				finish();
				
			}
		} else {
			finish();
		}
	}
	
	/**
	 * Marks the search screen named by city_from_where (3 or 5) as having a chosen city; other
	 * values change nothing.
	 */
	private void setCitySelected() {
		switch (ResultContainer.city_from_where) {
		case 3:
			SearchInitialsActivity.isSelectedCity = true;
			break;
		case 5:
			SearchKeywordActivity.isSelectedCity = true;
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (iState > 0) {
				iState = 0;
				sbCityName.delete(0, sbCityName.length());
				int rootID = MapbarJNI.getInstance(this).getWorldRoot();
				mCityContainer = MapbarJNI.getInstance(this).getWorldManager(rootID);
				showList();
			} else {
				backActivity(-1);
			}
		}
		else {
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}
	
	/**
	 * A citycode of -1 means no city was chosen. For 66 a chosen city centers the map and opens
	 * MMapActivity, and -1 opens ViewActivity; 3 and 5 reopen SearchActivity with that value as
	 * CURRENT_ITEM; for 94 the "sign" extra is added only when a city was chosen. Every path ends
	 * with destroy(62) and finish().
	 */
	private void backActivity(int citycode){
		switch (ResultContainer.city_from_where) {
		case 66:

			if (citycode != -1) {
				setCityCenter(citycode);
				Intent viewIntent = new Intent();
				viewIntent.setClass(this, MMapActivity.class);
				startActivity(viewIntent);
			} else {
				Intent viewIntent = new Intent();
				viewIntent.setClass(this, ViewActivity.class);
				startActivity(viewIntent);
			}
			break;

		case 3:
			Intent initialsIntent = new Intent();
			initialsIntent.setClass(this, SearchActivity.class);
			initialsIntent.putExtra("CURRENT_ITEM",
					ResultContainer.city_from_where);
			startActivity(initialsIntent);
			break;

		case 5:
			Intent keywordIntent = new Intent();
			keywordIntent.setClass(this, SearchActivity.class);
			keywordIntent.putExtra("CURRENT_ITEM",
					ResultContainer.city_from_where);
			startActivity(keywordIntent);
			break;

		case 85:
			ResultContainer.startTargetActivity(this);
			break;
		case 94:
			Intent cityBusSearchIntent = new Intent();
			cityBusSearchIntent.setClass(this, CityBusSearchActivity.class);
			if(citycode != -1){
				cityBusSearchIntent.putExtra("sign", "citymanager");
			}
			startActivity(cityBusSearchIntent);
			break;
		}
		ResultContainer.destroy(62);
		finish();
	}
	
	private void setCityCenter(int cityId){
		Point pt	= MapbarJNI.getInstance(this).getCityCenterPointById(cityId);
		// The center is applied only when a point exists and neither coordinate is 0.
		if(pt!=null && pt.x!=0 && pt.y!=0){
			ResultContainer.ctrPoint = pt;
			ResultContainer.bLockMap = false;
			MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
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
	}

	class ViewHolder {
		TextView text1;
	}

	private class CityAdapter extends BaseAdapter {

		/**
		 * Takes the current container's vector as vContainer; a null container leaves the list
		 * empty.
		 */
		public CityAdapter() {
			vContainer = null;
			if (mCityContainer != null) {
				vContainer = mCityContainer.getContainer();
				
				// At the root, when bFullFunction is set, the first element is removed from the
				// returned vector before it is shown.
				if ((iState == 0) && ResultContainer.bFullFunction) {
					// 第一次进来才干掉
					vContainer.remove(0);
				}
			}
			// Clearing the field means every later showList needs a freshly loaded container.
			mCityContainer = null;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (vContainer != null && !vContainer.isEmpty())
				count = vContainer.size();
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

			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_city_spinner_item,
						null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The ViewHolder avoids a findViewById call on recycled rows; each row shows the
			// entry's name.
			TermDataInfo mTermDataInfo = vContainer.elementAt(position);
			holder.text1.setText(mTermDataInfo.name);
			convertView.setId(position);

			return convertView;

		}
	}

}
