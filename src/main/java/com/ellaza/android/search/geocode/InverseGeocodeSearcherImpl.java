/*
 * Passes the listener and each reverse-geocode request on to a POISearcherImpl that it creates and
 * owns.
 */
package com.ellaza.android.search.geocode;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POISearcherImpl;

/**
 * 逆地址编码检索器实现：交给 POI 检索器的逆地址编码（离线失败时转在线）
 */
public class InverseGeocodeSearcherImpl implements InverseGeocodeSearcher {
	private final POISearcherImpl searcher;

	public InverseGeocodeSearcherImpl(Context context) {
		searcher = new POISearcherImpl(context);
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		searcher.setOnResultListener(searcherListener);
	}

	@Override
	public void getInverseGeocding(int lat, int lon) {
		// The interface takes lat before lon, while Point is (x = lon, y = lat), so the order is
		// swapped here. SearchManager.OFFLINE is read on every call, so changing it affects the
		// requests that follow.
		searcher.getInverseGeocoding(new Point(lon, lat), SearchManager.OFFLINE);
	}
}
