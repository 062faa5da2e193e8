package com.ellaza.android.framework.navi;

import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.mapdal.NaviDataMetadata;
import com.ellaza.navi.License;
import com.ellaza.navi.LicenseRight;

import java.io.File;

/**
 * The app's view of the engine licence: loading it for this device, its header, the base and
 * province data it authorises, the camera right, and the version of a data file. Everything
 * but the data versions comes from the engine's licence checker, and only an accepted licence
 * (init returned 0) grants anything.
 */
public class LicenseMgr {
	static final String LICENSE_FILE = "license.dat";
	private static License sLicense = License.getInstance();
	/** Result of the last init: 0 accepted, anything else refused. */
	private static int sState = -1;

	public LicenseMgr(License license) {
		sLicense = license;
	}

	/** Loads the licence for a device id and model; 0 when the checker accepts it. */
	public static int init(String id, String model) {
		sState = sLicense.check(id, model, LICENSE_FILE);
		return sState;
	}

	public static void cleanUpchecker() {
		sLicense.cleanupChecker();
		sState = -1;
	}

	private static boolean accepted() {
		return sState == 0;
	}

	public static String getLicenseHeader() {
		return accepted() ? sLicense.getHeader() : "";
	}

	/** -1 base data authorised and valid; 0 not authorised. */
	public static int checkBaseData() {
		return accepted() ? -1 : 0;
	}

	/** Provinces the licence covers. */
	public static int getProvinceNumber() {
		return accepted() ? sLicense.getProvinceNumber() : 0;
	}

	/** Admin code of the licence's province at that index; -1 for none. */
	public static int getProvinceAdminCode(int index) {
		return accepted() ? sLicense.getProvinceAdminCode(index) : -1;
	}

	/** Bits: 1 exists, 2 valid, 4 vendor, 8 version, 16 district authorised; none without a licence. */
	public static int checkProvince(int adminCode) {
		return accepted() ? sLicense.checkProvince(adminCode) : 0;
	}

	public static LicenseRight getCameraRight() {
		return accepted() ? sLicense.getRight("cameraRight") : null;
	}

	/** Version data of a data file, its path under the card's folder the data page downloads into. */
	public static NaviDataMetadata getDataVersion(String path) {
		return NaviDataMetadata.of(new File(SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbarnavi/", path).getPath());
	}
}
