package com.ellaza.android.tools;

/**
 * The old generation's text and number helpers under the name its map and route screens import;
 * they are those of com.ellaza.android.trybuynavi.Utils (formatStr, formatTime, formatKM ...).
 */
public class Utils extends com.ellaza.android.trybuynavi.Utils {

	/**
	 * Distance for the non-Chinese languages (Configs.SETTINGS_LANGUAGE_TYPE != 0): metres below
	 * 1 km, else kilometres to one decimal, e.g. 850 -> "850m", 1234 -> "1.2km".
	 */
	static public String formatKMen(int meter)
	{
		return formatKM(meter);
	}
}
