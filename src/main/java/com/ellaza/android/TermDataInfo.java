/*
 * An entry with a name, three int arguments set by the constructor and an effective flag that
 * starts false.
 */
package com.ellaza.android;

/** 城市/类型等条目：名称及其编号. */
public class TermDataInfo {
	public String name;
	public int arg1;
	public int arg2;
	public int arg3;
	public boolean bEffective;

	public TermDataInfo(int arg1, int arg2, int arg3, String name) {
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.name = name;
	}
}
