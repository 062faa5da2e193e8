/*
 * Runs the limit-checked sync for favorite records. Local rows of category 1 are loaded and
 * written back, and limit, count and sync time are kept under favorite-specific preference keys.
 * Matching defers to POIObject's own uniqueness check.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.List;

/**
 * 标准任务 FavoriteSynchroTask 收藏任务
 * @see DataSynchroTaskAbs 
 * @see SynchroTaskAbs
 */
public class FavoriteSynchroTask extends LimitSynchroTask {
    @Override
    public String getRequestKeyCategory() {
        return "favorite";
    }

    @Override
    public List<POIObject> loadData() {
        // Loads local rows of category 1, the same category savePoi writes, so reads and writes
        // stay in one table slice.
        return FavoriteProviderUtil.queryDatasByCategory(NaviApplication.getInstance(), 1, false);
    }

    @Override
    public void savePoi(POIObject p) {
        // Writes a merged record back under category 1, whatever its synchro state, including none
        // or delete.
        FavoriteProviderUtil.synchroData(NaviApplication.getInstance(), p, 1);
    }

    @Override
    public void saveLimit(int limitCount) {
        UserInfoStorage.saveSynchroCountLimit("userSharedPreferencesSynchroFavoriteCountLimit", limitCount);
    }

    @Override
    public int loadLimit() {
        return UserInfoStorage.loadSynchroCountLimit("userSharedPreferencesSynchroFavoriteCountLimit");
    }

    @Override
    public void saveSynchroTime(String synchroTime) {
        UserInfoStorage.saveSynchroTime("userSharedPreferencesSynchroFavoriteTime", synchroTime);
    }

    @Override
    public String loadSynchroTime() {
        return UserInfoStorage.loadSynchroTime("userSharedPreferencesSynchroFavoriteTime");
    }

    @Override
    protected boolean uniquenessConflict(POIObject cP, POIObject sP) {
        // Two favorites are the same entry when POIObject.uniquenessConflict says so.
        return POIObject.uniquenessConflict(cP, sP);
    }

    @Override
    public void saveCount(int limitCount) {
        // Despite the parameter name, updateData passes serverCount here, not the limit.
        UserInfoStorage.saveSynchroCount("userSharedPreferencesSynchroFavoriteCount",limitCount);
    }

    @Override
    public int loadCount() {
        return UserInfoStorage.loadSynchroCount("userSharedPreferencesSynchroFavoriteCount");
    }
}
