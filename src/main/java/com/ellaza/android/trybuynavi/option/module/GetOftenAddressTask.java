/*
 * Returns the stored frequent addresses through FavoriteProviderUtil.queryOfenAddresses with its
 * flag set to false; the FuncPara argument is not read.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.module.SyncTask;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.Vector;

public class GetOftenAddressTask extends SyncTask {
	
	
	public GetOftenAddressTask(ModuleAbs func, Context context) {
		super(func, context);
	}
	
	@Override
	public Object syncTask(FuncPara funcPara) {
		return getOftenAddressData();
	}
	/**
	 * 获取常用地址数据
	 */
	private Vector<POIObject> getOftenAddressData(){
		// The empty Vector is replaced by the query's return value, which reaches the caller
		// unchanged.
		Vector<POIObject> mOftenAddressList = new Vector<POIObject>();
		mOftenAddressList = FavoriteProviderUtil.queryOfenAddresses(context, false);
		return mOftenAddressList;
	}
	

}
