/*
 * Returns the POIs stored under favorites category 1 by querying FavoriteProviderUtil on the
 * calling thread; the FuncPara argument is not read.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.module.SyncTask;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.Vector;

public class GetFavoriteTask extends SyncTask {
	
	public GetFavoriteTask(ModuleAbs func, Context context) {
		super(func, context);
	}
	
	@Override
	public Object syncTask(FuncPara funcPara) {
		return getFavoriteData();
	}
	/**
	 * 获取收藏数据
	 */
	private Vector<POIObject> getFavoriteData(){
		// The empty Vector is discarded and replaced by the query's return value, which is passed
		// to the caller unchanged.
		Vector<POIObject> mFavoriteList = new Vector<POIObject>();
		//查询收藏夹对象
		mFavoriteList = FavoriteProviderUtil.queryDatasByCategory(context, 1);
		return mFavoriteList;
	}
	

}
