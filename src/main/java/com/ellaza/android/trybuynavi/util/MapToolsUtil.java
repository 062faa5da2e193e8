/*
 * Computes the zoom level and centre that fit a set of points on screen, using Mercator latitude
 * so heights compare with longitude widths.
 */
package com.ellaza.android.trybuynavi.util;

/**
 * 让一组点完整显示在屏幕上时的缩放级别与中心点。级别按每级比例尺翻倍、0级时全球宽256像素计算。
 */
public class MapToolsUtil {
	private static final int MAX_LEVEL = 18;

	/**
	 * 在w×h像素的屏幕上放下经纬度范围（度）的最大级别，范围为0到18。
	 */
	public static int getLevel(int w, int h, double minLat, double minLon, double maxLat, double maxLon) {
		double lonSpan = Math.abs(maxLon - minLon);
		double latSpan = Math.abs(mercatorY(maxLat) - mercatorY(minLat));
		double byWidth = lonSpan <= 0 ? Double.MAX_VALUE : w * 360.0 / (256.0 * lonSpan);
		double byHeight = latSpan <= 0 ? Double.MAX_VALUE : h * 360.0 / (256.0 * latSpan);
		// The tighter axis decides; e.g. w=512 over a 90° longitude span gives 512*360/(256*90)=8,
		// so level 3 if the height allows it.
		double scale = Math.min(byWidth, byHeight);
		// Both spans zero, as for a single point, leaves MAX_VALUE and gives the closest level.
		if (scale == Double.MAX_VALUE) {
			return MAX_LEVEL;
		}
		int level = (int) Math.floor(Math.log(scale) / Math.log(2));
		if (level < 0) {
			level = 0;
		} else if (level > MAX_LEVEL) {
			level = MAX_LEVEL;
		}
		return level;
	}

	/**
	 * 范围的中心点：[0]经度，[1]纬度，与输入同单位。
	 */
	public static int[] getCenter(int minLat, int minLon, int maxLat, int maxLon) {
		return new int[] { (minLon + maxLon) / 2, (minLat + maxLat) / 2 };
	}

	/** 纬度换算为与经度同尺度的墨卡托纵坐标（度）。 */
	private static double mercatorY(double lat) {
		double rad = Math.toRadians(lat);
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + rad / 2)));
	}
}
