package com.ellaza.android.trybuynavi;

/**
 * The tp=120 answer for a speed-camera data purchase: what can be bought (cmr_right_type), the
 * map rights, the payment notification address and the server's error id and description.
 */
class PayCMR
{
	public String description;			// 说明
	public String[] map_right_type;		// 地图权限
	public String error_id;				// 错误编号
	public String notify_url;			// 支付通知地址
	public CMRRigthType[] cmr_right_type;	// 可购买的电子眼权限
}
