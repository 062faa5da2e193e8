/*
 * Four public int edges of a rectangle, with no check on their order.
 */
package com.ellaza.android;

/** 引擎返回的矩形范围（经纬度×100000）. */
public class MRect {
	public int mLeft;
	public int mTop;
	public int mRight;
	public int mBottom;
}
