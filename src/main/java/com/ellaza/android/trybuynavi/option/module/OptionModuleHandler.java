/*
 * Entry point of the option module. sysEvent seeds the frequent-address table when it is empty and
 * saves the application uid's traffic counters. doSyncTask maps action types 1, 2 and 3 to the
 * frequent-address, history and favorites queries and returns their result on the calling thread.
 * doAsynchFunc maps action types 12, 83, 18, 10001 and 1902 to asynchronous tasks and starts each
 * one. Other action types get null or nothing. init and reset do nothing.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.TrafficStats;
import android.preference.PreferenceManager;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.module.SyncTask;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

import java.util.Vector;

public class OptionModuleHandler extends ModuleAbs{

	@Override
	public void init() {
		
		
	}

	@Override
	public void reset() {
		
		
	}
	/**
	 * 系统事件，如果常用地址为空，向数据库“常用地址”表插入系统预设信息
	 * @param eType
	 */
	public void sysEvent(int eType){
		
		String s = SdcardExtendUtil.getSdcardMapbarPath()+"cn/";
		
			Vector<POIObject> oftenObject = new Vector<POIObject>();
			oftenObject = FavoriteProviderUtil.queryOfenAddresses(context, false);
			// Seeding runs only when the query returns null or empty, so repeated sysEvent calls
			// do not insert the presets again.
			if(oftenObject==null||oftenObject.size()==0){
				TypedArray ofentAdressNames = context.getResources().obtainTypedArray(
						R.array.useful_address_list_name);
				String list[] = new String[ofentAdressNames.length()];
				for(int i = 0 ; i < list.length ; i++){
					list[i] = ofentAdressNames.getString(i);
				}
				// The strings are copied out first because a TypedArray must not be read after
				// recycle.
				ofentAdressNames.recycle();

				// Each preset name gets a one-based slot; for example, three names become slots 1,
				// 2 and 3, inserted with category 3 and -1.
				for(int j = 0; j < list.length; j ++) {
					POIObject mPoi = new POIObject();
					mPoi.setCustomName(list[j]);
					mPoi.oftenAddressTrench = j+1;
					FavoriteProviderUtil.insertPoiData(context,mPoi,3,-1);

				}
			}
			
			
			//获取当前流量数据
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			int mapbarUid = ((NaviApplication)context.getApplicationContext()).getMapBarUid();
			// These are cumulative byte counts for the uid, saved as a baseline that every
			// sysEvent call overwrites.
			editor.putLong("lastTimeReciveData", TrafficStats.getUidRxBytes(mapbarUid));
			editor.putLong("lastTimeSendData", TrafficStats.getUidTxBytes(mapbarUid));
			// commit writes synchronously, so the baseline is stored before the base class handles
			// the event.
			editor.commit();
			
		
		super.sysEvent(eType);
	}
	
	
	@Override
	public Object doSyncTask(FuncPara fun) {
		SyncTask task = null; 
		
		// A new task is built for every call, so no query result is cached between calls.
		if(fun.actionType == 1) {
			task = new GetOftenAddressTask(this,context);
			return task.syncTask(fun);
		}else if(fun.actionType == 2) {
			task = new GetHistoryTask(this,context);
			return task.syncTask(fun);
		}else if(fun.actionType == 3) {
			task = new GetFavoriteTask(this,context);
			return task.syncTask(fun);
		}
		return null;
	}

	@Override
	public void doAsynchFunc(FuncPara fun) {
		AsynchTask asynchTask = null;
		// Each task registers itself with this module in its own start method, so nothing is
		// stored here.
		switch(fun.actionType) {
			case 12://poi检索
				asynchTask = new SearchPoiAtask(this, context,fun);
				asynchTask.start();
				break;
			case 	83:
				asynchTask = new InverseGeocodeAtask(this, context,fun);
			    asynchTask.start();
				break; 
			case 	18:
				asynchTask = new EDriveTask(this, context,fun);
				asynchTask.start();
				break;
			case 	10001:
				asynchTask = new StationTask(this, context,fun);
				asynchTask.start();
				break;
			case	1902:
				asynchTask = new EDriveDetailTask(this, context,fun);
				asynchTask.start();
			default:
				break;
		}
	}

}
