/*
 * Builds favorite requests for the server: add a place, delete one by id, list a user's favorites
 * by page, and look one up by id. Each method appends its parameters after Configs.SERVER_ADDRESS
 * and Configs.HOT_SEARCH, then starts a new HttpGetResult with its own request code and the
 * listener set at that moment. It also records a canceller. The shared cancelListener field holds
 * only the last canceller, so cancel() stops the newest request and does nothing before the first.
 */
package com.ellaza.android.search.favorite;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.CancelListener;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FavoriteSearcherImpl implements FavoriteSearcher {
	protected SearcherListener searcherListener;
	private Context context;

	public FavoriteSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	@Override
	public void favoriteAdd(String type, String name, String latlon,
			String dec, String address, String phone, String pid,
			String userid, String city) {
		// The free-text values are URL-encoded as UTF-8, so spaces, '&' or Chinese stay in their parameter.
		try {
			// String.valueOf turns a null argument into the text null, so a missing name, dec,
			// address, phone or city is sent as that word instead of throwing.
			name = URLEncoder.encode(String.valueOf(name), "utf-8");
			dec = URLEncoder.encode(String.valueOf(dec), "utf-8");
			address = URLEncoder.encode(String.valueOf(address), "utf-8");
			phone = URLEncoder.encode(String.valueOf(phone), "utf-8");
			city = URLEncoder.encode(String.valueOf(city), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder url = new StringBuilder();
		// type, latlon, pid and userid go in as given, without URL encoding, so they must already
		// be URL-safe.
		url.append(Configs.SERVER_ADDRESS).append(Configs.HOT_SEARCH)
				.append("").append("").append(
				"&type=").append(type).append(
				"&name=").append(name).append(
				"&latlon=").append(latlon).append(
				"&dec=").append(dec).append(
				"&address=").append(address).append(
				"&phone=").append(phone).append(
				"&pid=").append(pid).append(
				"&userid=").append(userid).append(
				"&city=").append(city);
		if (Configs.isPrintLog) {
			Log.i("searchFavoriteAdd", url.toString());
		}
		// Logged at error level on every call, whether or not Configs.isPrintLog is set.
		Log.e("tag", "searcherListener=" + searcherListener);
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(),
				231, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		// Overwrites the previous canceller; an earlier request can no longer be cancelled through
		// this object.
		setCancel(thisCancel);
	}

	@Override
	public void favoriteDel(String fid) {
		StringBuilder url = new StringBuilder();
		// fid is appended as given; a null fid becomes the text null.
		url.append(Configs.SERVER_ADDRESS).append(Configs.HOT_SEARCH)
				.append("").append("").append(
				"").append(fid);
		if (Configs.isPrintLog) {
			Log.i("searchFavoriteDel", url.toString());
		}
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(),
				232, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(thisCancel);

	}

	@Override
	public void favoriteSearchUserid(String userid, int pn, int rn) {
		StringBuilder url = new StringBuilder();
		// pn and rn are plain int values appended in decimal, e.g. pn 2 and rn 10 become 2 and 10;
		// nothing checks their range.
		url.append(Configs.SERVER_ADDRESS).append(Configs.HOT_SEARCH)
				.append("").append("")
				.append("&uid=").append(userid).append("").append(pn).append(
						"").append(rn);
		if (Configs.isPrintLog) {
			Log.i("searchFavoriteUserId", url.toString());
		}
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(),
				233, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(thisCancel);
	}

	@Override
	public void favoriteSerachFid(String fid) {
		StringBuilder url = new StringBuilder();
		url
				.append(Configs.SERVER_ADDRESS).append(Configs.HOT_SEARCH)
				.append("").append("").append("")
				.append(fid);
		if (Configs.isPrintLog) {
			Log.i("searchFavoriteFid", url.toString());
		}
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(),
				235, null, null);
		CancelListener thisCancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(thisCancel);
	}

	private CancelListener cancelListener;

	private void setCancel(CancelListener cancel) {
		cancelListener = cancel;
	}

	@Override
	public void cancel() {
		// The field is null until the first request, so cancel() before then is a no-op.
		if (cancelListener != null) {
			cancelListener.cancel();
		}
	}

}
