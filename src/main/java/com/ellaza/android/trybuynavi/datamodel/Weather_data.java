package com.ellaza.android.trybuynavi.datamodel;

/**
 * @brief 存储天气的详细数据
 * @details 用于封装天气的详细数据
 */
public class Weather_data {
	public String city ; //城市
	public String qiwen ; //气温
	public String fengli; //风力
	public String state; //天气
	public String ziwaixian; //紫外线(几级)
	public String imgName; //图片名称(url)
	public String getTime; //获取时间
	public String img; //天气图片
}
