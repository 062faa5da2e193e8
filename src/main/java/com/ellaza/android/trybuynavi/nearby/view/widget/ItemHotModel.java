/*
 * Plain holder for one hot nearby icon: which enumHotType it is, the drawable resource id to show
 * and its label. No field is checked or given a default beyond null and 0.
 */
package com.ellaza.android.trybuynavi.nearby.view.widget;

/**
 * 周边热门图标的数据：类型、图标、名称
 */
public class ItemHotModel {
	private enumHotType type;
	private int imageResId;
	private String name;

	public enumHotType getType() {
		return type;
	}

	public void setType(enumHotType type) {
		this.type = type;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
