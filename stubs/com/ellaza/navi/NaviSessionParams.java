/*
 * Stand-in for the engine's session start-up parameters (com.ellaza.navi.NaviSessionParams), stubs/ only.
 */
package com.ellaza.navi;

public class NaviSessionParams {
	public boolean usePacketInApk;
	public boolean useNaviCoreGPS;
	public boolean allowManualStartMode;
	public boolean debugGPSMode;
	/** Take the first computed route at once instead of waiting for takeRoute. */
	public boolean autoTakeRoute = true;
	public int modules;
	public int expandViewWidth, expandViewHeight;
	public int expandViewSmallFontSize, expandViewBigFontSize, expandViewSuperDigitFont;
}
