package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

/**
 * 桌面导航快捷方式的入口：按名称取出保存的地点（flag 1常用地址，2导航快捷），交给导航主界面导航过去
 */
public class OutCallActivity extends Activity {

	/** 快捷方式的action */
	public static final String ACTION_NAVI_SHORTCUT = "com.ellaza.android.trybuynavi.navishortcut";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		int flag = intent.getIntExtra("flag", 0);
		POIObject poi = null;
		if (name != null && (flag == 1 || flag == 2)) {
			// 常用地址按常用地址名称，导航快捷按POI名称保存
			poi = FavoriteProviderUtil.getOffenAddress(this, name, flag == 1 ? 3 : 5, flag);
		}
		if (poi == null) {
			Toast.makeText(this, R.string.navi_shortcut_fail, Toast.LENGTH_SHORT).show();
		} else {
			Intent navi = new Intent(this, MapViewActivity.class);
			navi.setAction(ACTION_NAVI_SHORTCUT);
			navi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 2005：导航到end；end为“经度,纬度,名称”，单位度
			navi.putExtra("method", "2005");
			navi.putExtra("end", (poi.getLon() / 100000.0) + "," + (poi.getLat() / 100000.0) + ","
					+ name.replace(',', ' ').replace(';', ' '));
			startActivity(navi);
		}
		finish();
	}
}
