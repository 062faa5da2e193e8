/*
 * Each request is parsed into one flat map (tag name to trimmed text, attributes under "@" keys,
 * absent keys read as ""), dispatched on its upomp application attribute, and answered as XML
 * whose name turns ".Req" into ".Rsp", with respCode "0000" on success. All state is static and
 * the public methods are synchronized. Calls must come in order: Register needs the latest
 * GetValidateCode captcha and a GetMobileMac code for that number. The captcha is one global value
 * that any Login attempt clears. CheckOrder only finds orders that submitOrder stored earlier.
 */
package com.unionpay.mobilepay.mpos.http;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the payment plug-in's encrypted link to the UnionPay mobile payment back end, and
 * for that back end, which can't be had. It answers each upomp XML request from what it holds in
 * memory: orders merchants placed (submitOrder), registered users, captcha and SMS codes it issued,
 * bound cards. It is a billing back end, so every payment it is asked for stays UNPAID.
 */
public class CryptoUtil {
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private static final Map<String, StringBuilder> cards = new HashMap<String, StringBuilder>();
	/** SMS codes sent, by mobile number: what the user's handset received. */
	public static final Map<String, String> sentSms = new HashMap<String, String>();
	private static String captcha = "";

	/** A merchant's server places an order (the order XML it also hands the host app). */
	public static synchronized void submitOrder(String orderXml) {
		Map<String, String> o = parse(orderXml);
		orders.put(o.get("merchantId") + "|" + o.get("merchantOrderId"), o);
	}

	public static synchronized String request(String xml) {
		Map<String, String> q = parse(xml);
		String app = q.get("@application");
		q.remove("upomp");
		Map<String, String> r = new LinkedHashMap<String, String>();
		String code = "0000";
		if ("CheckOrder.Req".equals(app)) {
			Map<String, String> o = orders.get(q.get("merchantId") + "|" + q.get("merchantOrderId"));
			if (o == null || !o.get("merchantOrderTime").equals(q.get("merchantOrderTime")) || !o.get("sign").equals(q.get("sign"))) {
				code = "3001";
			} else {
				r.putAll(o);
			}
		} else if ("GetValidateCode.Req".equals(app)) {
			captcha = String.valueOf(1000 + random.nextInt(9000));
			r.put("validateCode", captcha);
		} else if ("GetMobileMac.Req".equals(app)) {
			String mac = String.valueOf(100000 + random.nextInt(900000));
			sentSms.put(q.get("mobileNumber"), mac);
			String suffix = String.valueOf(random.nextInt(1000000));
			r.put("macSuffix", suffix);
			r.put("mac", md5(mac + suffix));
		} else if ("CheckUser.Req".equals(app)) {
			code = users.containsKey(q.get("loginName")) ? "5301" : "0000";
		} else if ("Register.Req".equals(app)) {
			if (!captcha.equals(q.get("validateCode"))) {
				code = "5302";
			} else if (!q.get("mobileMac").equals(sentSms.get(q.get("mobileNumber")))) {
				code = "5303";
			} else if (users.containsKey(q.get("loginName"))) {
				code = "5301";
			} else {
				users.put(q.get("loginName"), q);
			}
		} else if ("Login.Req".equals(app)) {
			Map<String, String> u = users.get(q.get("loginName"));
			if (!captcha.equals(q.get("validateCode"))) {
				code = "5302";
			} else if (u == null || !u.get("password").equals(q.get("password"))) {
				code = "5304";
			} else {
				r.put("loginName", u.get("loginName"));
				r.put("userName", u.get("loginName"));
				r.put("mobileNumber", u.get("mobileNumber"));
				r.put("email", u.get("email"));
				r.put("welcomeText", u.get("welcome"));
			}
			captcha = "";
		} else if ("GetPanBankBindList.Req".equals(app)) {
			StringBuilder list = cards.get(q.get("loginName"));
			r.put("panBankBindList", list == null ? "" : list.toString());
		} else if ("BindCard.Req".equals(app)) {
			if (!q.get("mobileMac").equals(sentSms.get(q.get("mobileNumber")))) {
				code = "5303";
			} else {
				StringBuilder list = cards.get(q.get("loginName"));
				if (list == null) {
					cards.put(q.get("loginName"), list = new StringBuilder());
				}
				list.append(list.length() == 0 ? "" : ";").append(q.get("pan")).append(',').append(list.length())
						.append(",UnionPay,").append(q.get("mobileNumber")).append(',').append(q.get("panType"));
			}
		} else if ("PanDelete.Req".equals(app) || "DefaultPanSet.Req".equals(app)) {
			code = cards.containsKey(q.get("loginName")) ? "0000" : "5305";
		} else {
			// Payments, balance queries and account changes: the stand-in settles nothing.
			code = "6001";
			r.put("merchantId", q.get("merchantId"));
			r.put("merchantOrderId", q.get("merchantOrderId"));
			r.put("merchantOrderTime", q.get("merchantOrderTime"));
			r.put("merchantOrderAmt", q.get("merchantOrderAmt"));
			r.put("respDesc", "unpaid");
		}
		r.put("respCode", code);
		if (!r.containsKey("respDesc")) {
			r.put("respDesc", "0000".equals(code) ? "ok" : "refused");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"");
		sb.append(app.replace(".Req", ".Rsp")).append("\">");
		for (Map.Entry<String, String> e : r.entrySet()) {
			if (!e.getKey().startsWith("@") && !"upomp".equals(e.getKey())) {
				sb.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.append("</upomp>").toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static Map<String, String> parse(String xml) {
		Map<String, String> m = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			String tag = null;
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					tag = p.getName();
					m.put(tag, "");
					for (int i = 0; i < p.getAttributeCount(); i++) {
						m.put("@" + p.getAttributeName(i), p.getAttributeValue(i));
					}
				} else if (ev == XmlPullParser.END_TAG) {
					tag = null;
				} else if (ev == XmlPullParser.TEXT && tag != null) {
					m.put(tag, p.getText().trim());
				}
			}
		} catch (Exception e) {
			m.put("@application", "");
		}
		return m;
	}
}
