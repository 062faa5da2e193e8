/*
 * Runs a keyword place search in a city and hands the places back as suggestions. getSuggests
 * creates a new searcher for each call. Its result listener keeps the first place for each
 * distinct non-null name, in result order, then calls the callback with the original key. When the
 * result is not a POISearchResult, the callback gets an empty list.
 */
package com.ellaza.android.trybuynavi.util.widget.suggest;

import android.content.Context;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.search.poi.POISearchResult;
import com.ellaza.android.search.poi.POISearcherImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 联网输入提示：按关键字在城市内检索，结果的名称作为提示
 */
public class SuggestionUtil {

	/** 提示的类型 */
	public static enum SuggestType {
		/** 关键字 */
		TYPE_KEYWORD
	}

	/** 提示结果：检索到的地点（名称不重复） */
	public interface Callback {
		void onSuggests(String key, List<POIObject> places);
	}

	public static void getSuggests(Context context, SuggestType type, String city, final String key,
			final Callback callback) {
		POISearcherImpl searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(new SearcherListener() {
			@Override
			public void onResult(Object result, int t, int state) {
				List<String> names = new ArrayList<String>();
				List<POIObject> places = new ArrayList<POIObject>();
				if (result instanceof POISearchResult) {
					for (POIObject poi : ((POISearchResult) result).getList()) {
						// For example, two results both named "Central Station" keep only the
						// first.
						if (poi.getName() != null && !names.contains(poi.getName())) {
							names.add(poi.getName());
							places.add(poi);
						}
					}
				}
				// Passing the key back lets the caller discard results for a key that is no longer
				// current.
				callback.onSuggests(key, places);
			}
		});
		searcher.searchPoiByKeyword(key, city, 0, 0, null, null, false);
	}
}
