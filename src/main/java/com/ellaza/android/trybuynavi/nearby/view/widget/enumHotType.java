/*
 * The kinds of hot nearby icon that an ItemHotModel can carry.
 */
package com.ellaza.android.trybuynavi.nearby.view.widget;

/**
 * 周边热门图标的类型
 */
public enum enumHotType {
	accompany, bus, oilstation, bank, supermarket, parking, hotel, restaurant
}
