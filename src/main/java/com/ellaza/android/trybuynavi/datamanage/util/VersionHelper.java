package com.ellaza.android.trybuynavi.datamanage.util;

/**
 * Reads the data and licence version strings ("mapbar.13.2", "2013.02", a licence header line
 * "right ... 201302") as one number, year and month: yyyymm.
 */
public class VersionHelper {
	/** Data vendor of the advanced camera data, as the camera right and data version name it. */
	public static final String MAIPU_NAME = "maipu";

	/**
	 * The first two numeric parts are the year and month; a two-digit year is in this century.
	 * "mapbar.13.2" and "2013.02" both give 201302; a string with no number gives 0.
	 */
	public static int getVersionByVersionString(String version) {
		if (version == null) {
			return 0;
		}
		String[] parts = version.trim().split("\\.");
		int[] nums = new int[2];
		int found = 0;
		for (String part : parts) {
			if (found == 2) {
				break;
			}
			if (part.matches("\\d+")) {
				nums[found++] = Integer.parseInt(part);
			}
		}
		if (found == 0) {
			return 0;
		}
		int year = nums[0] < 100 ? 2000 + nums[0] : nums[0];
		return year * 100 + nums[1];
	}

	/**
	 * The date a licence header's "right" line grants to: its first run of digits, read as a
	 * version ("right:201312" gives 201312, "right:13.12" gives 201312), or 0.
	 */
	public static int getRightDateByString(String line) {
		if (line == null) {
			return 0;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(line);
		if (!m.find()) {
			return 0;
		}
		String s = m.group();
		if (s.indexOf('.') < 0 && s.length() >= 6) {
			return Integer.parseInt(s.substring(0, 6));
		}
		return getVersionByVersionString(s);
	}
}
