package com.unionpay.mobilepay.mpos.plugin.Activity.parser;

import com.unionpay.mobilepay.mpos.model.OrderInfo;
import com.unionpay.mobilepay.mpos.model.ResponseInfo;
import com.unionpay.mobilepay.mpos.plugin.Activity.helper.ResponseParser;

/** Reads the order XML the host app starts the plugin with (upomp XML, read as the back end's answers are). */
public class OrderXmlParser {
	public OrderInfo parse(String xml) {
		ResponseInfo fields = new ResponseParser().parse(xml);
		OrderInfo order = new OrderInfo();
		order.setMerchantId(fields.getMerchantId());
		order.setMerchantOrderId(fields.getMerchantOrderId());
		order.setMerchantOrderTime(fields.getMerchantOrderTime());
		order.setSign(fields.getSign());
		return order;
	}
}
