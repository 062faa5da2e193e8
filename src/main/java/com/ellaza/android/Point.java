package com.ellaza.android;

/**
 * 引擎坐标点（经纬度×100000，或屏幕像素）. 它就是 android.graphics.Point（x、y 在那里），所以 POIObject 的
 * getPoint 也满足 MPoiObject 的声明.
 */
public class Point extends android.graphics.Point {

	public Point() {
	}

	public Point(int x, int y) {
		super(x, y);
	}
}
