/*
 * Syncs history-target records with the eliminating strategy, so records beyond the server limit
 * are trimmed locally or deleted on the server rather than blocking the upload. Local rows of
 * category 4 are read and written, and limit, count and sync time use history-specific preference
 * keys. Matching uses POIObject's uniqueness check.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.List;

public class HistorySynchroTask extends EliminateSynchroTask {
    @Override
    public String getRequestKeyCategory() {
        return "history_target";
    }

    @Override
    public List<POIObject> loadData() {
        // Loads category 4 rows, matching the category savePoi writes to.
        return FavoriteProviderUtil.queryDatasByCategory(NaviApplication.getInstance(), 4, false);
    }

    @Override
    public void savePoi(POIObject p) {
        // Every merged record, including ones marked none or delete, is written back under
        // category 4.
        FavoriteProviderUtil.synchroData(NaviApplication.getInstance(), p, 4);
    }

    @Override
    public void saveLimit(int limitCount) {
        UserInfoStorage.saveSynchroCountLimit("userSharedPreferencesSynchroHistoryCountLimit", limitCount);
    }

    @Override
    public int loadLimit() {
        return UserInfoStorage.loadSynchroCountLimit("userSharedPreferencesSynchroHistoryCountLimit");
    }

    @Override
    public void saveSynchroTime(String synchroTime) {
        UserInfoStorage.saveSynchroTime("userSharedPreferencesSynchroHistoryTime", synchroTime);
    }

    @Override
    public String loadSynchroTime() {
        return UserInfoStorage.loadSynchroTime("userSharedPreferencesSynchroHistoryTime");
    }

    @Override
    protected boolean uniquenessConflict(POIObject cP, POIObject sP) {
        return POIObject.uniquenessConflict(cP, sP);
    }

    @Override
    public void saveCount(int limitCount) {
        // Receives serverCount from updateData, despite the parameter name.
        UserInfoStorage.saveSynchroCount("userSharedPreferencesSynchroHistoryCount", limitCount);
    }

    @Override
    public int loadCount() {
        return UserInfoStorage.loadSynchroCount("userSharedPreferencesSynchroHistoryCount");
    }
}
