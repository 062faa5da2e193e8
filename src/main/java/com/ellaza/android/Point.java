package com.ellaza.android;

/** 引擎坐标点（经纬度×100000，或屏幕像素）. */
public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
