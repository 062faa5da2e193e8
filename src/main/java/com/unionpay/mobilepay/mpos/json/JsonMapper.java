package com.unionpay.mobilepay.mpos.json;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes the plugin's messages: an upomp XML document whose attributes come from one map (the
 * application name) and whose elements come from the other, in the maps' order.
 */
public class JsonMapper {
	public String buildRequest(Map fields, Map attributes) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp");
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		}
		sb.append('>');
		for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</upomp>").toString();
	}

	public String toJson(Map fields, Map attributes) {
		return buildRequest(fields, attributes);
	}

	public String toJson(Map fields) {
		return buildRequest(fields, new java.util.HashMap());
	}

	private static String escape(Object value) {
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
