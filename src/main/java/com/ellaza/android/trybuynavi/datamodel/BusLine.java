package com.ellaza.android.trybuynavi.datamodel;

import com.ellaza.android.Point;

import java.util.Vector;

/**
 * @brief 公交线路
 */
public class BusLine {
	public Vector<Point> drawPts;		//线路路线上的点（步行默认用白色，公交默认用红色）
	public String name;					//线路名称
	public String info;					//线路相关信息
	public Vector<BusStop> stops;		//线路途径的站点
}
