package com.ellaza.android.trybuynavi.datamodel;

import java.util.Vector;

/**
 * @brief 用于封装POI单体
 */
public class POI_data {
	//POI名称 
	public String name = "";	
	//地址
	public String address = "";	
	//坐标
	public int[] location = new int[2];
	//电话 
	public String phone = "";		
	//备注 
	public String detail = "";	
	//网址 
	public String hyperlink = "";
	//营业时间 
	public String other = "";
	//location所在的城市名字	
	public String city =""; 	
	//poi图片数据 
	public byte[] image = null;
	//POI图片的地址
	public String imgURL = "";
	//网友点评
	public Vector<String> comments = new Vector<String>();
	public String type;
}
