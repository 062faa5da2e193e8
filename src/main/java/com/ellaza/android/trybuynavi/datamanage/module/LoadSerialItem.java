package com.ellaza.android.trybuynavi.datamanage.module;

/**
 * A province's place in the download queue, kept across runs by LoadSerailManager.
 */
public class LoadSerialItem {
	private String provinceName;
	private int serial;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String name) {
		provinceName = name;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerail(int serial) {
		this.serial = serial;
	}
}
