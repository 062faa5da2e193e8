/*
 * Syncs often-used addresses with the limit-checked strategy. Records are loaded through
 * queryOfenAddresses and saved under category 3, and limit, count and sync time use often-address
 * preference keys. Two records count as the same entry when they occupy the same trench value.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.List;

public class OftenAddressSynchroTask extends LimitSynchroTask {
	@Override
	public String getRequestKeyCategory() {
		return "often_use";
	}

	@Override
	public List<POIObject> loadData() {
		// Loads the local often-used addresses that the merge compares with server records.
		return FavoriteProviderUtil.queryOfenAddresses(NaviApplication.getInstance(), false, true);
	}

	@Override
	protected void savePoi(POIObject p) {
		// Writes a merged address back under category 3.
		FavoriteProviderUtil.synchroData(NaviApplication.getInstance(), p, 3);
	}
	
	@Override
	public void saveLimit(int limitCount) {
		UserInfoStorage.saveSynchroCountLimit("userSharedPreferencesSynchroOftenCountLimit", limitCount);
	}

	@Override
	public int loadLimit() {
		return UserInfoStorage.loadSynchroCountLimit("userSharedPreferencesSynchroOftenCountLimit");
	}

	@Override
	public void saveSynchroTime(String synchroTime) {
		UserInfoStorage.saveSynchroTime("userSharedPreferencesSynchroOftenAddressTime", synchroTime);
	}

	@Override
	public String loadSynchroTime() {
		return UserInfoStorage.loadSynchroTime("userSharedPreferencesSynchroOftenAddressTime");
	}

	@Override
	protected boolean uniquenessConflict(POIObject cP, POIObject sP) {
		// Trench values are compared with ==, so any two records in the same trench match
		// regardless of name or position.
		return cP.getOftenAddressTrench() == sP.getOftenAddressTrench();
	}

    @Override
    public void saveCount(int limitCount) {
        // Receives serverCount from updateData, despite the parameter name.
        UserInfoStorage.saveSynchroCount("userSharedPreferencesSynchroOftenCount",limitCount);
    }

    @Override
    public int loadCount() {
        return UserInfoStorage.loadSynchroCount("userSharedPreferencesSynchroOftenCount");
    }
}
