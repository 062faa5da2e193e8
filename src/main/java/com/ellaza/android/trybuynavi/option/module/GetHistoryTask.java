/*
 * Returns the history records stored under category 4, capped at MOST_HISTORY_NUMBER. When the
 * query returns more than 30 records, each one from index 30 onward is deleted through
 * FavoriteProviderUtil, then the category is queried again.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.module.SyncTask;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.Vector;

public class GetHistoryTask extends SyncTask {
		
	/*** 最多历史记录保留条数 */
	private static final int MOST_HISTORY_NUMBER = 30;
	
	public GetHistoryTask(ModuleAbs func, Context context) {
		super(func, context);
	}
	
	@Override
	public Object syncTask(FuncPara funcPara) {
		Vector<POIObject> obj = FavoriteProviderUtil.queryDatasByCategory(context, 4);
		Vector<POIObject> oftenObject = obj;
		// Trace: with 34 records, indices 30 to 33 are deleted and the second query returns 30. A
		// null or short result is returned as is.
		if(oftenObject != null && oftenObject.size() > MOST_HISTORY_NUMBER) {//超过历史记录之后，删除之前记录
			for(int j = MOST_HISTORY_NUMBER ; j < oftenObject.size(); j ++) {
				POIObject mPoi = new POIObject();
				mPoi = oftenObject.get(j);
				FavoriteProviderUtil.deleteDataByUniquenessAndCategory(context,mPoi,4);
			}
			obj = FavoriteProviderUtil.queryDatasByCategory(context, 4);
		}
		
		return obj;
	}
	

}
