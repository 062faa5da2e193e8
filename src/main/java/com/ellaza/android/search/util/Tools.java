package com.ellaza.android.search.util;

import com.ellaza.android.search.poi.POIObject;
import com.ellaza.poiquery.PoiFavoriteInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索请求参数工具
 */
public class Tools {

	/** 坐标数字的封装字母: 0-a 1-b 2-e 3-f 4-n 5-m 6-k 7-l 8-g 9-h **/
	private static final char[] ENCRYPT_KEY = { 'a', 'b', 'e', 'f', 'n', 'm', 'k', 'l', 'g', 'h' };

	/** 关键字中不能进入请求的字符 **/
	private static final String FILTERED = "&|#%=?'\"\\<>;";

	/**
	 * The text the code keeps in hidden form. It is not decoded here: the address it stands for
	 * comes from the server setting that HttpHandler reads.
	 */
	public static String d(String hidden) {
		return "";
	}

	/**
	 * 坐标 (degrees x 100000) 转为URL所需的封装格式: each digit becomes its letter, left-padded
	 * with "a" to eight letters.
	 */
	public static String getEncryptNum(int num) {
		StringBuffer info = new StringBuffer();
		String str = String.valueOf(num);
		for (int j = str.length(); j < 8; j++) {
			info.append('a');
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			info.append(c >= '0' && c <= '9' ? ENCRYPT_KEY[c - '0'] : c);
		}
		return info.toString();
	}

	/**
	 * 封装格式转回坐标: the inverse of {@link #getEncryptNum(int)} ("aaalkefn" gives 76234,
	 * "aaaaaa-b" gives -1: the padding stands before the sign).
	 */
	public static int getLocationNum(String str) {
		StringBuffer info = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int d = new String(ENCRYPT_KEY).indexOf(c);
			if (c == '-') {
				info.setLength(0);
			}
			info.append(d >= 0 ? (char) ('0' + d) : c);
		}
		return Integer.parseInt(info.toString());
	}

	/**
	 * 转化成URL需要的UTF8格式: only characters above 0xFF, the space and "%" are percent-encoded.
	 */
	public static String encodeUTF8(String text) {
		if (text == null)
			return "";
		StringBuffer escapeBuffer = new StringBuffer(text.length() * 9);
		try {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c > 0xff || c == ' ' || c == '%') {
					byte ascii[] = String.valueOf(c).getBytes("utf-8");
					for (int j = 0; j < ascii.length; j++)
						escapeBuffer.append('%').append(Integer.toHexString((ascii[j] & 0xff) | 0x100).substring(1).toUpperCase());
				} else {
					escapeBuffer.append(c);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return escapeBuffer.toString();
	}

	/**
	 * 过滤关键字中的特殊字符 and surrounding blanks.
	 */
	public static String characterFilter(String text) {
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= ' ' && FILTERED.indexOf(c) < 0)
				sb.append(c);
		}
		return sb.toString().trim();
	}

	/**
	 * 意见反馈内容转为JSON
	 */
	public static String stringToJson(String type, String system, String mobel, String version, String uid,
			String mobleName, String softwareVersion, String dataVersion, String feedbackType, String result,
			String cityCode, String address, String tel, String comment, String location, String img,
			String requestType) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type).put("system", system).put("mobel", mobel).put("version", version)
					.put("uid", uid).put("mobleName", mobleName).put("softwareVersion", softwareVersion)
					.put("dataVersion", dataVersion).put("feedbackType", feedbackType).put("result", result)
					.put("cityCode", cityCode).put("address", address).put("tel", tel)
					.put("comment", comment).put("location", location).put("img", img)
					.put("requestType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 引擎检索结果的一条转为搜索结果的POI：名称、地址、电话、所在区域、类型名称、坐标和离检索中心的距离（米）
	 */
	public static POIObject dataToPOIObject(PoiFavoriteInfo info) {
		POIObject poi = new POIObject();
		if (info == null) {
			return poi;
		}
		poi.setName(info.name);
		poi.setAddress(info.address);
		poi.setPhone(info.phone);
		poi.setRegion(info.regionName);
		poi.setTypeName(info.typeName);
		poi.setDis(info.distance);
		if (info.pos != null) {
			poi.setLon(info.pos.x);
			poi.setLat(info.pos.y);
		}
		return poi;
	}
}
