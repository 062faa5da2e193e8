package com.ellaza.android.mapbarmap.util.ig;

/**
 * 反查结果监听器。
 */
public interface OnInverseGeocodeListener {

	/**
	 * 反查结果。
	 * 
	 * @param result 反查结果。
	 */
	public void onInverseGeocode(InverseGeocodeResult result);
	
}
