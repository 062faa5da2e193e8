package com.unionpay.mobilepay.mpos.plugin.Activity.parser;

import android.util.Xml;

import com.unionpay.mobilepay.mpos.model.OrderInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** Reads the order XML the host app starts the plugin with. */
public class OrderXmlParser {
	public OrderInfo parse(String xml) {
		OrderInfo order = new OrderInfo();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			String tag = null;
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					tag = p.getName();
				} else if (ev == XmlPullParser.END_TAG) {
					tag = null;
				} else if (ev == XmlPullParser.TEXT && tag != null) {
					String v = p.getText().trim();
					if ("merchantId".equals(tag)) order.setMerchantId(v);
					else if ("merchantOrderId".equals(tag)) order.setMerchantOrderId(v);
					else if ("merchantOrderTime".equals(tag)) order.setMerchantOrderTime(v);
					else if ("sign".equals(tag)) order.setSign(v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
}
