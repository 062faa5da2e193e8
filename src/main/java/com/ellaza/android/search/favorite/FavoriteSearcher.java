/*
 * Declares requests for server-side favourites, answered through the listener: add with place
 * details, delete or look up by fid, and list a user's favourites paged by pn and rn.
 */
package com.ellaza.android.search.favorite;

import com.ellaza.android.search.SearcherListener;

/**
 * 收藏检索器：服务器端收藏的增删查
 */
public interface FavoriteSearcher {
	void setOnResultListener(SearcherListener searcherListener);

	void favoriteAdd(String type, String name, String latlon, String dec, String address, String phone, String pid, String userid, String city);

	void favoriteDel(String fid);

	void favoriteSearchUserid(String userid, int pn, int rn);

	void favoriteSerachFid(String fid);

	/** 取消当前请求 */
	void cancel();
}
