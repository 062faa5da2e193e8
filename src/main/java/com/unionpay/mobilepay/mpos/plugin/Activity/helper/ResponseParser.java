/*
 * Turns an XML reply into a flat ResponseInfo. Each text node is stored, trimmed, under the name
 * of the element opened last and not yet closed.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity.helper;

import android.util.Xml;

import com.unionpay.mobilepay.mpos.model.ResponseInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** Reads a back-end answer (upomp XML) into a ResponseInfo. */
public class ResponseParser {
	public ResponseInfo parse(String xml) {
		ResponseInfo info = new ResponseInfo();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			String tag = null;
			// For example, with <a><b>x</b> y</a>, b gets "x" and the " y" is dropped, because
			// END_TAG clears tag until another element opens.
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					tag = p.getName();
				} else if (ev == XmlPullParser.END_TAG) {
					tag = null;
				} else if (ev == XmlPullParser.TEXT && tag != null) {
					info.set(tag, p.getText().trim());
				}
			}
		} catch (Exception e) {
			// Any parse error, null input included, overwrites respCode so that a "0000" check
			// fails; fields read before the error stay.
			info.set("respCode", "");
		}
		return info;
	}
}
