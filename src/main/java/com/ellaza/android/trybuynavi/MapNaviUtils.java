/*
 * Formats a distance in meters as a short label, rounding more coarsely as the distance grows.
 */
package com.ellaza.android.trybuynavi;

public class MapNaviUtils {
    public static String formatKM(int d) {
        String strLength = "";
        // Zero gives an empty label.
        if (d == 0) return "";
        if (d < 100) {
        	strLength = Math.round(d) + "m";
        } else if (100 <= d && d < 1000) {
            // Integer division truncates before rounding, so 456 gives 45, then 450m.
            strLength = Math.round(d / 10) * 10 + "m";
        } else if (1000 <= d && d < 10000) {
        	// 1234 gives 1230 divided by 1000.0, which is 1.23km.
        	strLength = (Math.round(d / 10) * 10 / 1000.0) + "km";
        } else if (10000 <= d && d < 100000) {
        	strLength = (Math.round(d / 100) * 100 / 1000.0) + "km";
        } else {
        	strLength = (Math.round(d / 1000)) + "km";
        }
        return strLength;
    }
}
