/*
 * Lists recently chosen cities, built at creation from the comma-separated code string kept by
 * ResultContainer, with each name looked up through the native library. Tapping a row records the
 * city, returns or hands on its name as in the full city list, moves its code to the front of the
 * stored history, and routes to the next screen by ResultContainer.city_from_where. Back leaves
 * with code -1. Codes and names sit in two vectors filled in the same loop.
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

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;

import java.util.Vector;

public class CityHistoryActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "CityHistoryActivity";
	public static final String BUNDLE_KEY_CITY_RETURN_VALUE = "CITY_RETURN_VALUE";
	private LayoutInflater mInflater;
	private ListView lv_manager_list;
	/**
	 * Parallel to vCityNames: index i of each describes the same city. The adapter shows names,
	 * and clicks read codes.
	 */
	private Vector<Integer> vCityCodes;
	private Vector<String> vCityNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_manager_list);
		mInflater = LayoutInflater.from(this);
		lv_manager_list = (ListView) findViewById(R.id.lv_manager_list);
		lv_manager_list.setOnItemClickListener(this);
		vCityNames = new Vector<String>();
		vCityCodes = new Vector<Integer>();
		// Empty segments are skipped, so "34,12," yields codes 34 and 12. A non-numeric segment
		// makes parseInt throw during onCreate.
		for (String citycode : ResultContainer.getHistoryCity(this).split(",")) {
			if (citycode != null && citycode.length() > 0) {
				vCityCodes.add(Integer.parseInt(citycode));

				vCityNames.add(MapbarJNI.getInstance(this).getCityNameByCityId(
						Integer.parseInt(citycode)));
			}
		}
		
		showList();
	}

	private void showList() {
		lv_manager_list.setAdapter(new CityAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// pos indexes both vectors because they were filled together in the same order.
		int citycode = vCityCodes.elementAt(pos);
		ResultContainer.setLastTermData(citycode, this);

		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(
				citycode);
		
		// finish() inside returnResult only schedules the close, so reordering and routing below
		// still run.
		returnResult(cityName);
			// set to first
		vCityCodes.remove(pos);
		// Moves the picked code to index 0: [12,34,56] with 34 picked (pos 1) becomes [34,12,56].
		vCityCodes.add(0,citycode);
		
		StringBuffer citys = new StringBuffer();
		// Each code is followed by a comma, so the stored string ends in one, for example
		// "34,12,56,"; split drops the trailing empty segment when it is read back.
		for (int code : vCityCodes) {
			citys.append(code + ",");
		}
		ResultContainer.setHistoryCity(citys.toString(), this);
		// Unlike the full list, this stores only the city name, not a dash-joined path.
		ResultContainer.default_cityList =  MapbarJNI.getInstance(this).getCityNameByCityId(citycode);
		setCitySelected();
			backActivity(citycode);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The history list has one level, so Back always routes with -1, meaning no city was
			// chosen.
			backActivity(-1);
		} else {
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}
	
	/**
	 * For 66 a chosen city centers the map and opens MMapActivity, and -1 opens ViewActivity; 3
	 * and 5 reopen SearchActivity with that value as CURRENT_ITEM; 85 defers to ResultContainer;
	 * for 94 the "sign" extra is added only when a city was chosen. Every path ends with
	 * destroy(62) and finish().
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

	/**
	 * The adapter reads the activity's vectors directly, so its row count is the number of names.
	 */
	private class CityAdapter extends BaseAdapter {

		public CityAdapter() {

		}

		@Override
		public int getCount() {
			return vCityNames.size();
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
				convertView = mInflater.inflate(
						R.layout.list_city_spinner_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text1.setText(vCityNames.elementAt(position));
			convertView.setId(position);

			return convertView;
		}
	}
}
