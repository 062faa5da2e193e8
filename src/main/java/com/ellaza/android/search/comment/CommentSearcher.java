/*
 * Declares the comment requests for an nid: a paged list, adding a rated comment, and its count
 * and score, all answered through the listener that was set.
 */
package com.ellaza.android.search.comment;

import com.ellaza.android.search.SearcherListener;

/**
 * 评论检索器：评论列表、添加评论、评论数与评分
 */
public interface CommentSearcher {
	void setOnResultListener(SearcherListener searcherListener);

	void getCommentList(String nid, int pageNumber, int pageSize);

	void addComment(String nid, String uid, float cent, String imei, String userName, String content);

	void getCommentCountAndCentByNid(String nid);

	/** 取消当前请求 */
	void cancel();
}
