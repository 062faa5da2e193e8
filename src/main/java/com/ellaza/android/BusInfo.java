/*
 * A result list whose items each hold only a title string.
 */
package com.ellaza.android;

import java.util.Vector;

/** 公交线路查询结果. */
public class BusInfo {
	public Vector<InfoItem> vBusInfos = new Vector<InfoItem>();

	public static class InfoItem {
		public String title;
	}
}
