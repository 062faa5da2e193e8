/*
 * Plain holder for one right's id, name and price, each kept as a string.
 */
package com.ellaza.android.trybuynavi;

class CMRRigthType 
{
	public String right_id;		// 权限编号
	public String right_name;	// 权限名字
	public String right_price;	// 权限价格
}
