package com.ellaza.android.trybuynavi.datamodel;

import com.ellaza.android.Point;

/**
 * @brief 公交站点
 */
public class BusStop {
	public String name;				//站点名称
	public String address;			//站点地址
	public String lines;			//站点所经过的线路
	public String phone;			//电话
	public String type;				//类型	
	public Point pt;				//站点位置
}
