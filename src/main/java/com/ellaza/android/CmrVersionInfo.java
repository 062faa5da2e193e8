/*
 * Two public strings, an info text and a GUID, with no behaviour.
 */
package com.ellaza.android;

/** 漫游（电子眼）数据版本信息. */
public class CmrVersionInfo {
	public String cmrInfo;
	public String cmrGUID;
}
