package com.ellaza.android.search.geocode;

import com.ellaza.android.search.SearcherListener;

/**
 * 逆地址编码检索器：结果以类型 201 回调 {@link InverseGeocodeObject}
 */
public interface InverseGeocodeSearcher {
	void setOnResultListener(SearcherListener searcherListener);

	/**
	 * @param lat
	 *            纬度×100000
	 * @param lon
	 *            经度×100000
	 */
	void getInverseGeocding(int lat, int lon);
}
