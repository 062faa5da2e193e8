/*
 * Entry activity that starts MapViewActivity only when the map is not yet initialized, setting
 * isEntry2 first. If the map is already initialized, it closes itself at once. After launching, it
 * stays alive with a CloseReceiver registered for the close action, reports pause and resume to
 * MapbarExternal, and unregisters the receiver in onDestroy.
 */
package com.ellaza.android.mapnavi;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.CloseReceiver;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 外部入口，地图未启动时启动地图
 */
public class MapNaviInputActivity extends Activity {

	/**
	 * 关闭广播
	 */
	private CloseReceiver closeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断当前地图是否已经被启动
		if (MapViewActivity.isMapInitialized) {
			// Returning here skips receiver registration, so closeReceiver stays null and
			// onDestroy has nothing to unregister.
			finish();
			return;
		} else {
			// 标记从此入口进入
			MapViewActivity.isEntry2 = true;
			// 启动地图
			Intent intent = new Intent();
			intent.setClass(this, MapViewActivity.class);
			startActivity(intent);
		}
		// 友盟错误统计
		MobclickAgent.onError(this);

		// 注册退出广播
		closeReceiver = new CloseReceiver();
		// The receiver is given this activity through setActivity before it is registered.
		closeReceiver.setActivity(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ellaza.android.trybuynavi.closeReceiver");
		// Registration happens only on the launch path, which is why onDestroy checks for null
		// before unregistering.
		registerReceiver(closeReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 事件统计
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 事件统计
		MapbarExternal.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销关闭广播
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}

}
