package com.ellaza.android.trybuynavi.datamanage.module.pojo;

import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;

/**
 * An order placed for a package whose payment answer is not known yet.
 */
public class OrderItem {
	private String mOrderNO;
	private PayConstants.PayType mType;

	public OrderItem(String orderNO, PayConstants.PayType type) {
		mOrderNO = orderNO == null ? "" : orderNO;
		mType = type;
	}

	public String getOrderNO() {
		return mOrderNO;
	}

	public PayConstants.PayType getType() {
		return mType;
	}
}
