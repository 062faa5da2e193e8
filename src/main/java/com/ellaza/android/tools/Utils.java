package com.ellaza.android.tools;

/**
 * The old generation's text and number helpers under the name its map and route screens import;
 * they are those of com.ellaza.android.trybuynavi.Utils (formatStr, formatTime, formatKM ...).
 */
public class Utils extends com.ellaza.android.trybuynavi.Utils {
}
