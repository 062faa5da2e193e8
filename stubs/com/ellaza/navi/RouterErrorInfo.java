/*
 * Stand-in for the engine's routing failure report (com.ellaza.navi.RouterErrorInfo), stubs/ only.
 * errCode: 1 start and end too close, 2 start not set, 3 end not set.
 */
package com.ellaza.navi;

public class RouterErrorInfo {
	public int errCode;
	public String additionalMessage = "";

	RouterErrorInfo(int errCode) {
		this.errCode = errCode;
	}
}
