/*
 * Syncs search keywords with the eliminating strategy, so keywords past the server limit are
 * trimmed. Keywords are read and written through SuggestionProviderUtil under category 5, and
 * limit, count and sync time use search-specific preference keys. Two records match when their
 * names are equal.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;

import java.util.List;

public class SearchSynchroTask extends EliminateSynchroTask {
	@Override
	public String getRequestKeyCategory() {
		return "search";
	}

	@Override
	public List<POIObject> loadData() {
		// Loads the local search keywords as POIObjects for the merge.
		return SuggestionProviderUtil.querySearchKeywords(NaviApplication.getInstance());
	}

	@Override
	protected void savePoi(POIObject p) {
		// Writes a merged keyword back under category 5, including ones marked none or delete.
		SuggestionProviderUtil.synchroData(NaviApplication.getInstance(), p, 5);
	}
	
	@Override
	public void saveLimit(int limitCount) {
		UserInfoStorage.saveSynchroCountLimit("userSharedPreferencesSynchroSearchCountLimit", limitCount);
	}

	@Override
	public int loadLimit() {
		return UserInfoStorage.loadSynchroCountLimit("userSharedPreferencesSynchroSearchCountLimit");
	}

	@Override
	public void saveSynchroTime(String synchroTime) {
		UserInfoStorage.saveSynchroTime("userSharedPreferencesSynchroSearchTime", synchroTime);
	}

	@Override
	public String loadSynchroTime() {
		return UserInfoStorage.loadSynchroTime("userSharedPreferencesSynchroSearchTime");
	}

	@Override
	protected boolean uniquenessConflict(POIObject cP, POIObject sP) {
		String cName = cP.getName();
		String sName = sP.getName();
		// A client record with a null name never matches; a null server name never equals a
		// non-null client name.
		return cName != null && cName.equals(sName);
	}

	@Override
	public void saveCount(int limitCount) {
		// Receives serverCount from updateData, despite the parameter name.
		UserInfoStorage.saveSynchroCount("userSharedPreferencesSynchroSearchCount",limitCount);
	}

	@Override
	public int loadCount() {
		return UserInfoStorage.loadSynchroCount("userSharedPreferencesSynchroSearchCount");
	}
}
