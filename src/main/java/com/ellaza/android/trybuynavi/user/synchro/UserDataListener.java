/*
 * On login, compares the stored previous account with the account now logged in. When a previous
 * account exists and differs, it clears the local favorite and suggestion data and erases the
 * stored sync info, so the new user's data does not mix with the old user's.
 */
package com.ellaza.android.trybuynavi.user.synchro;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.user.model.UserListener;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;

/**
 * 用户数据监听器，在用户登录后判断其账号是否与此前的账号不一致，
 * 如果不一致清空本地数据库中收藏及预搜索历史的数据
 * 
 */
public class UserDataListener extends UserListener {
	@Override
	public void onLogin(UserInfoBean user) {
		String oldUserAccount = UserInfoStorage.loadOldUserAccount();
		String newUserAccount = UserCenter.getUserInfo().getAccount();
		// With no stored previous account, nothing is cleared, whatever local data exists.
		if (StringUtil.isNull(oldUserAccount) == false) {
			if (oldUserAccount.equals(newUserAccount) == false) {
				FavoriteProviderUtil.userChange(NaviApplication.getInstance());
				SuggestionProviderUtil.userChange(NaviApplication.getInstance());
				UserInfoStorage.eraseAllSynchroInfo();
			}
		}
	}
}
