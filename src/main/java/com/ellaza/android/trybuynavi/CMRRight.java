package com.ellaza.android.trybuynavi;

/**
 * Plain holder with public fields. Every field is null until assigned, including the boxed
 * cmr_new_data_len.
 */
class CMRRight 
{
	public String error_id;		// 错误id
	public String message;		// 错误信息文字描述
	public String ret_code;		// 调用结果代码
	public String right_code;	// 权限码
	public String last_ver;		// 最后写入版本号
	public String old_data_url;	// 旧版本数据资料下载地址
	public String new_data_url;	// 新版本数据资料下载地址
	public String description;	// 新版本信息描述
	public Float  cmr_new_data_len;	// 新版本数据包大小
	public String cur_ver;		// 当前软件版本号
	public String license_url;	// 用户证书获取地址
}
