/*
 * Stand-in for the engine's licence checker (com.ellaza.navi.License), stubs/ only.
 * A licence check stand-in: it ALWAYS REFUSES. There is no key that passes it.
 */
package com.ellaza.navi;

public class License {
	/** Returned for every check: no valid licence for this device. */
	public static final int REFUSED = 104;
	private static License instance;

	public static synchronized License getInstance() {
		if (instance == null)
			instance = new License();
		return instance;
	}

	/** Checks a device's licence file; refuses whatever it is given. */
	public int check(String deviceId, String model, String licenceFile) {
		return REFUSED;
	}

	/** The licence header text: empty, as no licence is ever loaded. */
	public String getHeader() {
		return "";
	}

	/** The provinces the loaded licence covers: none. */
	public int getProvinceNumber() {
		return 0;
	}

	/** Admin code of the covered province at that index: -1, as none is covered. */
	public int getProvinceAdminCode(int index) {
		return -1;
	}

	/** A province's state under the licence (bits: exists, valid, ...): 0, not authorised. */
	public int checkProvince(int adminCode) {
		return 0;
	}

	/** The rights granted: none. */
	public LicenseRight getRight(String name) {
		return null;
	}

	public void cleanupChecker() {
	}
}
