package com.ellaza.android.trybuynavi.datamanage.module.data;

/**
 * <ul>
 * <li>name: 权限模式</li>
 * <li>aliasname: 权限的中文名</li>
 * <li>right_id: 权限key</li>
 * <li>price: 价格</li>
 * <li>goods_number: 商品代码</li>
 * <li>x_type: 策略</li>
 * </ul>
 */
public class RightItems {

	/**
	 * Every field is a plain string stored and returned unchanged, with no checks; any of them may
	 * be null.
	 */
	private String name;// 权限名称
	private String aliasname;
	private String right_id;// 权限id
	/**
	 * Kept as a string here, while DataArea and DataItem hold price as a double. Nothing in this
	 * class parses or compares it.
	 */
	private String price;// 价格
	private String goods_number;// 商品代码
	private String x_type;// 策略

	/**
	 * 获取商品代码。
	 * 
	 * @return 商品代码。
	 */
	public String getGoods_number() {
		return goods_number;
	}

	/**
	 * 设置商品代码。
	 * 
	 * @param goods_number	商品代码。
	 */
	public void setGoods_number(final String goods_number) {
		this.goods_number = goods_number;
	}

	/**
	 * 获取策略。
	 * 
	 * @return 策略。
	 */
	public String getX_type() {
		return x_type;
	}

	/**
	 * 设置策略。
	 * 
	 * @param x_type  策略。
	 */
	public void setX_type(final String x_type) {
		this.x_type = x_type;
	}

	/**
	 * 设置服务名称。
	 * 
	 * @param name 服务名称。
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * 获取服务名称。
	 * 
	 * @return 服务名称。
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置别名。
	 * 
	 * @param aliasname 别名。
	 */
	public void setAliasname(final String aliasname) {
		this.aliasname = aliasname;
	}

	/**
	 * 获取别名。
	 * 
	 * @return 别名。
	 */
	public String getAliasname() {
		return aliasname;
	}

	/**
	 * 设置权限ID。
	 * 
	 * @param right_id 权限ID。
	 */
	public void setRightId(final String right_id) {
		this.right_id = right_id;
	}

	/**
	 * 获取权限ID。
	 * 
	 * @return 权限ID。
	 */
	public String getRightId() {
		return right_id;
	}

	/**
	 * 设置价格。
	 * 
	 * @param p 价格。
	 */
	public void setPrice(final String p) {
		this.price = p;
	}

	/**
	 * 获取价格。
	 * 
	 * @return 价格。
	 */
	public String getPrice() {
		return price;
	}

}
