/*
 * Sends comment requests to the server: list a target's comments, post a comment with a score, and
 * fetch the comment count and score. Each request method appends its query to
 * Configs.SERVER_ADDRESS plus Configs.HOT_SEARCH, then hands the URL and its own request code to a
 * new HttpGetResult bound to the current listener and context. It then stores a canceller for that
 * request. Results arrive only through the SearcherListener, so setOnResultListener should be
 * called before any request.
 */
package com.ellaza.android.search.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.search.CancelListener;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 点评检索
 */
public class CommentSearcherImpl implements CommentSearcher {
	/**
	 * Read when each request starts and passed to that request's HttpGetResult, so changing it
	 * later does not redirect requests already started.
	 */
	protected SearcherListener searcherListener;
	private Context context;

	/**
	 * 点评检索构造
	 * 
	 * @param context
	 */
	public CommentSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	/**
	 * 获得点评
	 */
	@Override
	public void getCommentList(String nid, int pageNumber, int pageSize) {
		try {
			StringBuffer url = new StringBuffer();
			url.append(Configs.SERVER_ADDRESS).append(
					Configs.HOT_SEARCH)
					.append("").append("").append(nid);
			// Page values are sent only for a nonzero pageSize; with 0, neither pageSize nor
			// pageNumber goes into the URL.
			if (pageSize != 0) {// 此参数 不依赖服务器默认值
				url.append("").append(pageSize).append("").append(pageNumber);
			} else {
				// 当pageSize为0时给服务端默认值
				url.append("").append("");
			}
			if (Configs.isPrintLog) {
				Log.i("getCommentList", url.toString());
			}
			// Any exception while building or starting this request is printed and swallowed, so
			// in that case the listener hears nothing from this method.
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(),
					202, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			// Replaces any earlier canceller, so cancel() stops only the most recent request from
			// this instance.
			setCancel(thisCancel);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 添加点评
	 */
	@Override
	public void addComment(String nid, String uid, float cent, String imei,
			String userName, String content) {
		// Content is filtered by Tools.characterFilter and then UTF-8 URL-encoded; if encoding
		// throws, the filtered but unencoded text is sent.
		String s = Tools.characterFilter(content);
		try {
			s = URLEncoder.encode(s, "utf-8");
			if (!TextUtils.isEmpty(userName))
				userName = URLEncoder.encode(userName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer url = new StringBuffer();
		url.append(Configs.SERVER_ADDRESS).append(Configs.HOT_SEARCH).append("");

		if (!TextUtils.isEmpty(nid)) {
			url.append("").append(nid);
		} 
		// The score is always sent as Java's float text, e.g. 4.5f becomes 4.5; uid and imei below
		// are appended without encoding.
		url.append("").append(cent);
		if (!TextUtils.isEmpty(uid)) {
			url.append("&uid=").append(uid);
		}
		if (!TextUtils.isEmpty(imei)) {
			url.append("&imei=").append(imei);
		}
		if (!TextUtils.isEmpty(userName)) {
			url.append("").append(userName);
		}
		if (!TextUtils.isEmpty(s)) {
			url.append("").append(s);
		}

		if (Configs.isPrintLog) {
			Log.i("addComment", url.toString());
		}
		// Unlike the other request methods here, this part has no catch, so its exceptions reach
		// the caller.
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(),
				203, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(thisCancel);
	}

	/**
	 * 获取计算和点评的个数
	 */
	@Override
	public void getCommentCountAndCentByNid(String nid) {
		try {
			StringBuffer url = new StringBuffer();
			url.append(Configs.SERVER_ADDRESS).append(
					Configs.HOT_SEARCH).append("").append(
					"").append(nid);

			if (Configs.isPrintLog) {
				Log.i("getCommentCountAndCentByNid", url.toString());
			}
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(url.toString(),
					209, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private CancelListener cancelListener;

	private void setCancel(CancelListener cancel) {
		cancelListener = cancel;
	}

	@Override
	public void cancel() {
		if (cancelListener != null) {
			cancelListener.cancel();
		}
	}
}
