/*
 * Shows MPoiSearcher's alphabetical city list in a plain ListView and returns the tapped city to
 * the caller. The names are added in the same order as cities, so a tapped row's position indexes
 * straight into cities. After a tap the result is set and the activity finishes.
 */
package com.ellaza.android.trybuynavi.city;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.poi.PoiCityObj;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：列出各城市，选中的城市（CityInfo，位置为"纬度,经度"）以 "cityResult" 返回
 */
public class CityActivity extends Activity {
	private List<PoiCityObj> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_activity);
		cities = MPoiSearcher.getAlphabetCityList();
		List<String> names = new ArrayList<String>();
		for (PoiCityObj c : cities) {
			names.add(c.getName());
		}
		ListView list = (ListView) findViewById(R.id.city_activity_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiCityObj city = cities.get(position);
				Point p = city.getPoint();
				// The point's coordinates are scaled by 100000, with y written first as latitude
				// and x as longitude. For example, y 3990000 and x 11640000 give "39.9,116.4". A
				// city without a point gets a null location.
				String location = p == null ? null : Double.toString((double) p.y / 100000) + ","
						+ Double.toString((double) p.x / 100000);
				CityInfo info = new CityInfo(city.getName(), location);
				info.setCityCode(city.getCityCode());
				Intent data = new Intent();
				data.putExtra("cityResult", info);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
