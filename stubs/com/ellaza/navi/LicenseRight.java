/*
 * Stand-in for a right granted by an engine licence (com.ellaza.navi.LicenseRight), stubs/ only.
 */
package com.ellaza.navi;

public class LicenseRight {
	public String dataVendor = "";
	public int year;
	public int month;
}
