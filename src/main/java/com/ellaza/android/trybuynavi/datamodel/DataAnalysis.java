/*
 * Turns the server's text responses into the app's POI, search-result, weather, bus, coupon and
 * service objects. Responses are fields separated by '|'. A marker field is followed by a record
 * count at a fixed offset and a field count at another. After that comes a row of fieldCount
 * cells, then one row of fieldCount cells per record. Two parsing paths share that layout. The
 * first is the String.split-based parsers, where a leading separator leaves an empty element 0, so
 * the marker sits at index 1. The second is getInfos feeding getResultList(Vector), where the
 * marker is element 0. Coordinates arrive either as letter-encoded strings, read with
 * getLocationNum, or as delta-encoded integer lists, read with getPoints. Most parsers catch every
 * exception and return null.
 */
package com.ellaza.android.trybuynavi.datamodel;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.BusLineInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.ServiceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataAnalysis {
	/**
	 * None of the static parsing methods below reads these request codes or reqType.
	 */
	public static final int REQ_POI_SIMPLE = 101;
	public static final int REQ_POI_DETAIL = 102;
	public static final int REQ_BUSSTOP_LIST = 107;
	public static final int REQ_BUSCHANGE_LIST = 108;
	public static final int REQ_BUSCHANGE_PT_LIST = 109;
	public static final int REQ_BUSLINE_LIST = 110;
	public static final int REQ_BUSLINE_PT_LIST = 111;
	public static final int REQ_NAVROUTE = 112;
	public static final int REQ_HOTELLIST = 115;
	public static final int REQ_MAPBARHOT = 116;
	public static final int REQ_POIIMAGE = 117;
	public static final int REQ_COMMENT = 118;
	public static final int REQ_POI_DETAIL_IMG = 119;
	public static final int REQ_WEATHER_DETAIL = 120;
	public static final int REQ_WEATHERIMAGE = 121;
	public static final int REQ_SCENERY_DETAIL = 122;
	public static final int REQ_SCENERY_SIMPLE = 123;
	public static final int REQ_CURRENTROUTE = 124;
	public static final int REQ_HUOCHEZHANZHAN = 125;
	public static final int REQ_HUOCHEXIANLU = 126;
	public static final int REQ_TMC = 127;
	public static final int REQ_SELECTONEPOI = 128;
	public static final int REQ_ZHOUBIAN_DETAIL = 129;
	public static final int REQ_SELECT_QUYU = 130;
	public static final int REQ_TAXI = 131;
	public static final int REQ_POSITION = 132;
	/**
	 * The head field every response must carry before its count fields.
	 */
	private static final String TEXT_HEAD = "$#";
	/**
	 * Set by the constructor and read by nothing else in this class.
	 */
	public int reqType = -1;
	/**
	 * locationKey maps each letter of an encoded coordinate to one digit. decryptionKey is its
	 * inverse over the same ten pairs, so for a non-negative number
	 * getLocationNum(getEncryptNum(n)) gives back n.
	 */
	private static Hashtable<String,String> locationKey = new Hashtable<String, String>();
	private static Hashtable<String,String> decryptionKey = new Hashtable<String, String>();
	
	static{	
		locationKey.put("a", "0");
		locationKey.put("b", "1");
		locationKey.put("e", "2");
		locationKey.put("f", "3");
		locationKey.put("n", "4");
		locationKey.put("m", "5");
		locationKey.put("k", "6");
		locationKey.put("l", "7");
		locationKey.put("g", "8");
		locationKey.put("h", "9");
		
		decryptionKey.put("0", "a");
		decryptionKey.put("1", "b");
		decryptionKey.put("2", "e");
		decryptionKey.put("3", "f");
		decryptionKey.put("4", "n");
		decryptionKey.put("5", "m");
		decryptionKey.put("6", "k");
		decryptionKey.put("7", "l");
		decryptionKey.put("8", "g");
		decryptionKey.put("9", "h");

	}
	public DataAnalysis(int type)
	{
		this.reqType = type;
	}
	
	/**
	 * Builds a SearchResult of name/link POIs from a regex-split response, or returns null when
	 * the header is missing or malformed.
	 */
	public static SearchResult getResult(final String res, String as) {
		SearchResult result = null;
		final String[] infos = res.split(as);
		// Fewer than ten elements cannot hold the marker, the count fields and one row, so such
		// input is rejected before any index is read.
		if(infos == null || infos.length < 10 || !infos[1].equals(TEXT_HEAD))
			return result;
		int state = 0;
		int fieldCount = 0;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if(state <= 0 || fieldCount < 2)
				return result;
		}catch(NumberFormatException e) {
			return result;
		}
		Vector<POIObject> vPois = new Vector<POIObject>();
		// Skips the cell row that follows the field count. With fieldCount 3, cells sit at 6..8,
		// startIndex starts at 8, and record 0 reads name at 9 and link at 10. The next record
		// starts at 8+3=11.
		int startIndex = 5+fieldCount;
		for (int i = 0; i < state; i++) {
			final POIObject mPoi = new POIObject();
			final String name = infos[(startIndex + 1)];
			String link;
			// Records with fewer than six fields carry the link second; wider records carry it
			// sixth.
			if (fieldCount < 6)
				link = infos[(startIndex + 2)];
			else
				link = infos[(startIndex + 6)];
			mPoi.setName(name);
			mPoi.setLink(link);
			vPois.addElement(mPoi);
			startIndex += fieldCount;
		}
		result = new SearchResult(state,vPois);
		return result;
	}
	/**
	 * Reads the row layout from getInfos output, where element 0 is the marker, element 1 the
	 * count and element 4 the field count. It returns state+1 rows of fieldCount strings.
	 */
	public static Vector<String[]> getResultList(final Vector<String> infos) {
		Vector<String[]> infoList = new Vector<String[]>();
		if (!infos.elementAt(0).equals(TEXT_HEAD))
			return infoList;
		int state = 0;
		try {
			state = Integer.parseInt(infos.elementAt(1));
		}catch(NumberFormatException e) {}
		if(state < 0)
			return infoList;
		// This parse is unguarded, so a bad field count throws NumberFormatException to the
		// caller. Each caller in this class catches it.
		final int fieldCount = Integer.parseInt(infos.elementAt(4));
		int startIndex = 5;
		// The loop runs to state inclusive because row 0 is the cell row. Callers therefore start
		// at index 1. Running out of elements throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i <= state; i++) {
			final String[] info = new String[fieldCount];
			for (int j = 0; j < fieldCount; j++)
				info[j] = infos.elementAt(startIndex++);
			infoList.addElement(info);
		}
		return infoList;
	}
	
	/**
	 * Splits on a literal one-character separator (not a regex) and keeps empty fields. For
	 * example "$#|1|x" becomes "|$#|1|x|", which yields ["$#", "1", "x"].
	 */
	public static Vector<String> getInfos(String res, final String as) {
		final Vector<String> infos = new Vector<String>();
		res = res.trim();
		// Bracketing the text with the separator makes the first and last fields sit between two
		// separators like every other field.
		if (!res.startsWith(as))
			res = as + res;
		if (!res.endsWith(as))
			res = res + as;
		int startind = res.indexOf(as);
		int endind = 0;
		while (true) {
			// Searching from startind+1 and taking substring(startind+1) both assume the separator
			// is one character long.
			endind = res.indexOf(as, startind + 1);
			if (endind == -1)
				break;
			infos.addElement(res.substring(startind + 1, endind));
			startind = endind;
		}
		return infos;
	}
	
	/**
	 * Decodes the bytes as UTF-8 and parses them with getResult. Any exception gives null.
	 */
	public static SearchResult getREQ_POI_SIMPLES(byte[] res) {
		SearchResult result = null;
		try {
			String info = new String(res, "utf-8");
			result = getResult(info, "\\|");
		}catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Parses through getResultList(String, String), which always takes the link from the second
	 * field.
	 */
	public static SearchResult getREQ_POI_LIST(String info) {
		SearchResult result = null;
		try {
			result = getResultList(info, "\\|");
		}catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Follows the same header checks and row stepping as getResult, but always reads the link from
	 * the record's second field regardless of field count.
	 */
	public static SearchResult getResultList(final String res, String as) {
		SearchResult result = null;
		final String[] infos = res.split(as);
		if(infos == null || infos.length < 10 || !infos[1].equals(TEXT_HEAD))
			return result;
		int state = 0;
		int fieldCount = 0;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if(state <= 0 || fieldCount < 2)
				return result;
		}catch(NumberFormatException e) {
			return result;
		}
		Vector<POIObject> vPois = new Vector<POIObject>();
		int startIndex = 5+fieldCount;
		for (int i = 0; i < state; i++) {
			final POIObject mPoi = new POIObject();
			final String name = infos[(startIndex + 1)];
			final String link = infos[(startIndex + 2)];
			mPoi.setName(name);
			mPoi.setLink(link);
			vPois.addElement(mPoi);
			startIndex += fieldCount;
		}
		result = new SearchResult(state,vPois);
		return result;
	}

	/**
	 * String form of the byte-array overload above, using the same getResult parsing.
	 */
	public static SearchResult getREQ_POI_SIMPLES(String info) {
		SearchResult result = null;
		try {
			result = getResult(info, "\\|");
		}catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns the raw rows, cell row included, only when at least one data row exists; otherwise
	 * it returns null.
	 */
	public static Vector<String[]> getREQ_City_List(String info) {
		Vector resultList = null;
		try {
			resultList = getResultList(getInfos(info, "|"));
			if(resultList != null && resultList.size() > 1) {
				return resultList;
			}
			resultList = null;
		}catch(Exception e) {
			e.printStackTrace();
			resultList = null;
		}
		return resultList;
	}
	/**
	 * 读取返回POI
	 */

	public static Vector<POIObject> getREQ_POI_SIMPLE(byte[] res) {
		Vector<POIObject> req_POI_SIMPLE = null;
		try {
			String info = new String(res, "utf-8");
			req_POI_SIMPLE = getREQ_POI_SIMPLE(info);
		}catch(Exception e) {
			e.printStackTrace();
			req_POI_SIMPLE = null;
		}
		return req_POI_SIMPLE;
	}
	
	/**
	 * Maps each data row's first two fields to name and link. It returns null instead of an empty
	 * vector when no rows exist.
	 */
	public static Vector<POIObject> getREQ_POI_SIMPLE(String info) {
		try {
			Vector<POIObject> vector = new Vector<POIObject>();
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			// Index 0 is the cell row returned by getResultList.
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				final POIObject poi = new POIObject();
				poi.setName(fields[0]);
				poi.setLink(fields[1]);
				vector.add(poi);
			}
			if(vector.size() > 0) {
				return vector;
			}
			return null;
		}catch(Exception e) {
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
				e = e2;
			}
		}
		return null;
	}
	public static Weather_data getREQ_WEATHER_DETAIL(byte[] res) {
		Weather_data req_WEATHER_DETAIL = null;
		try {
			String info = new String(res, "utf-8");
			req_WEATHER_DETAIL = getREQ_WEATHER_DETAIL(info);
		}catch(Exception e) {
			e.printStackTrace();
			req_WEATHER_DETAIL = null;
		}
		return req_WEATHER_DETAIL;
	}

	/**
	 * Fills one Weather_data from a split response. Each value is prefixed with a label taken from
	 * the part after the comma in cells 7 to 10.
	 */
	public static Weather_data getREQ_WEATHER_DETAIL(String info) {
		try {
			String[] infos = info.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;
			
			Weather_data weather_data = new Weather_data();
			int startIndex = 5+fieldCount ;
			// Each pass overwrites the same four fields, so with several records the last one
			// wins. For example a cell "x,label" and a value "v" produce "label:v".
			for (int i = 0; i < state; i++) {
				weather_data.state = infos[7].split(",")[1] + ":"
						+ infos[startIndex + 2];
				weather_data.qiwen = infos[8].split(",")[1] + ":"
						+ infos[startIndex + 3];
				weather_data.fengli = infos[9].split(",")[1] + ":"
						+ infos[startIndex + 4];
				weather_data.ziwaixian = infos[10].split(",")[1] + ":"
						+ infos[startIndex + 5];
				startIndex += fieldCount ;
			}
			return weather_data;
		}catch(Exception e) {
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
				e = e2;
			}
		}
		return null;
	}
	
	/**
	 * Returns the comma-separated values of field 7, or null for empty input or when fewer than
	 * eight fields exist.
	 */
	public static String[] getREQ_COUPON_ALL_TYPES(String info) {
		if(info == null || info.trim().length() == 0)
			return null;
		String[] tmpArray = info.split("\\|");
		int len = tmpArray.length;
		if(len > 7) {
			return tmpArray[7].split(",");
		}
		return null;
	}

	/**
	 * Returns two parallel arrays, cities then types, taken from the first two fields of each data
	 * row.
	 */
	public static String[][] getREQ_COUPON_CITY(byte[] res) {
		try {
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			if(infos == null || infos.size() == 0)
				return null;
			// The arrays are one shorter than the row list because row 0 is the cell row.
			String[] citys = new String[infos.size() - 1];
			String[] types = new String[infos.size() - 1];
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				citys[i-1] = fields[0];
				types[i-1] = fields[1];
			}
			// A response with only the cell row yields zero-length arrays, which become null here.
			return citys.length == 0 ? null : new String[][] {citys,types};
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Unlike the other list parsers, a response with only the cell row returns an empty vector,
	 * not null.
	 */
	public static Vector<POIObject> getREQ_COUPON_LIST(byte[] res) {
		Vector<POIObject> coupons = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			if(infos == null || infos.size() == 0)
				return null;
			coupons = new Vector<POIObject>();
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				final POIObject poi = new POIObject();
				poi.setName(fields[0]);
				poi.setLink(fields[1]);
				coupons.addElement(poi);
			}
		}catch(Exception e) {
			e.printStackTrace();
			coupons = null;
		}
		return coupons;
	}

	/**
	 * Fills a single POI from the detail fields. Field 8 holds the letter-encoded "lon,lat" pair.
	 */
	public static POIObject getREQ_COUPON_DETAIL(byte[] res) {
		POIObject poi = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			// Only the cell row present means there is no detail.
			if (infos.size() <= 1) {
				return null;
			} else {
				poi = new POIObject();
				// Every data row writes into the same POI, so the last row's values are the ones
				// kept.
				for (int i = 1; i < infos.size(); i++) {
					final String[] fields = infos.elementAt(i);
					poi.setName(fields[1]);
					poi.setTypeName(fields[2]);
					poi.setAddress(fields[3]);
					poi.setPhone(fields[4]);
					poi.setDetail(fields[5]);
					poi.couponTitle = fields[6];
					poi.validInterval = fields[7];
					String location = fields[8];
					// The text before the first comma is longitude and the text after it is
					// latitude. A missing comma makes substring throw, which the catch turns into
					// null.
					int d = location.indexOf(",");
					poi.setLon(getLocationNum(location.substring(0, d)));
					poi.setLat(getLocationNum(location.substring(d + 1)));
					poi.couponPhone = fields[9];
					poi.couponContent = fields[10];
					poi.couponStart = fields[11];
					poi.couponEnd = fields[12];
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			poi = null;
		}
		return poi;
	}
	/**
	 * Like getREQ_POI_SIMPLE but also reads a distance from the third field.
	 */
	public static Vector<POIObject> getREQ_CouponRoundList(byte[] res) {
		try {
			Vector<POIObject> vector = new Vector<POIObject>();
			String info = new String(res, "utf-8");
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				final POIObject poi = new POIObject();
				poi.setName(fields[0]);
				poi.setLink(fields[1]);
				// A non-numeric distance throws NumberFormatException and the whole list becomes
				// null.
				poi.setDis(Integer.parseInt(fields[2]));
				vector.add(poi);
			}
			if(vector.size() > 0) {
				return vector;
			}
			return null;
		}catch(Exception e) {
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
				e = e2;
			}
		}
		return null;
	}

	/**
	 * Returns getInfos element 10, or null if there are fewer than eleven fields.
	 */
	public static String getURLFromMMS(byte[] res) {
		String s = null;
		try {
			String info = new String(res, "utf-8");
			Vector<String> infos = getInfos(info, "|");
			s = infos.size() >= 11 ? infos.elementAt(10) : null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 读取返回POI and返回
	 */

	public static Vector<POIObject> getREQ_POI_DETAIL(byte[] res) {
		Vector<POIObject> req_POI_DETAIL = null;
		try {
			String info = new String(res, "utf-8");
			req_POI_DETAIL = getREQ_POI_DETAIL(info);
		}catch(Exception e) {
			e.printStackTrace();
			req_POI_DETAIL = null;
		}
		return req_POI_DETAIL;
	}
	
	/**
	 * Builds full POIs with a fixed type of 10000. One record with a bad location makes the whole
	 * result null.
	 */
	public static Vector<POIObject> getREQ_POI_DETAIL(String info) {
		try {
			Vector<POIObject> vector = new Vector<POIObject>();
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				final POIObject poi = new POIObject();
				poi.setName(fields[1]);
				poi.setType(10000);
				poi.setTypeName(fields[2]);
				poi.setAddress(fields[3]);
				poi.setPhone(fields[4]);
				poi.setDetail(fields[5]);
				String location = fields[6];
				int d = location.indexOf(",");
				// A comma that is missing (-1) or at the start (0) leaves no longitude part.
				if (d <= 0)
					return null;
				poi.setLon(getLocationNum(location.substring(0, d)));
				poi.setLat(getLocationNum(location.substring(d + 1)));
				// The link field is optional; records with only seven fields keep no link.
				if (fields.length >= 8)
					poi.setLink(fields[7]);
				vector.addElement(poi);
			}
			if(vector.size() > 0) {
				return vector;
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
				e = e2;
			}
		}
		return null;
	}
	/**
	 * Splits at the first occurrence and skips exactly one character after it. If split is absent,
	 * k is -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public static String[] getSplit(String s, String split) {
		int k = s.indexOf(split);
		String s1 = s.substring(0, k);
		String s2 = s.substring(k + 1);
		String[] rStr = { s1, s2 };
		return rStr;
	}
	/**
	 * 读取符合条件的结果集
	 */

	public static Vector<MapBarHot_data> getREQ_MAPBARHOT(byte[] res) {
		Vector<MapBarHot_data> req_MAPBARHOT = null;
		try {
			String info = new String(res, "utf-8");
			req_MAPBARHOT = getREQ_MAPBARHOT(info);
		}catch(Exception e) {
			e.printStackTrace();
			req_MAPBARHOT = null;
		}
		return req_MAPBARHOT;
	}
	
	/**
	 * Copies the first four fields of each data row into MapBarHot_data, or returns null when
	 * there are no rows.
	 */
	public static Vector<MapBarHot_data> getREQ_MAPBARHOT(String info) {
		try {
			Vector<MapBarHot_data> vector = new Vector<MapBarHot_data>();
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				MapBarHot_data mbhd = new MapBarHot_data();
				mbhd.name = fields[0];
				mbhd.code = fields[1];
				mbhd.hasMore = fields[2];
				mbhd.detail = fields[3];
				vector.addElement(mbhd);
			}
			if(vector.size() > 0) {
				return vector;
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
				e = e2;
			}
		}
		return null;
	}
	/**
	 * 接封装数据转为经纬度
	 */
	public static int getLocationNum(String str) {		
		// Looks up each character in locationKey. A character outside the table appends "null",
		// which makes parseInt throw NumberFormatException.
		StringBuffer info = new StringBuffer();
		for(int i=0; i<str.length(); i++) {
			info.append(locationKey.get(String.valueOf(str.charAt(i))));
		}
		return Integer.parseInt(info.toString());
	}

	/**
	 * 转化成坐标所需的ＵＲＬ格式
	 */
	public static String getEncryptNum(int num) {		
		// Left-pads to eight characters with "a", which locationKey maps back to 0. For example
		// the seven-digit 1234567 becomes one "a" followed by seven mapped letters.
		StringBuffer info = new StringBuffer();
		String str = String.valueOf(num);
		if(str.length() < 8) {
			int dif = 8-str.length();
			for(int j=0; j<dif; j++) {
				info.append("a");
			}
		}
		for(int i=0; i<str.length(); i++) {
			info.append(decryptionKey.get(String.valueOf(str.charAt(i))));
		}
		return info.toString();
	}
	/**
	 * 转化成URL需要的UTF8格式
	 */
	public static String encodeUTF8(String text) {
		// Percent-encodes characters above 0xFF, spaces and '%' as their UTF-8 bytes. Every other
		// character, including the 0x80–0xFF range, is copied as is. A space becomes "%20".
		if (text == null)
			return "";
		// A char encodes to at most three UTF-8 bytes, each written as three characters "%XX",
		// hence nine times the length.
		StringBuffer escapeBuffer = new StringBuffer(text.length() * 9);
		try {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c > 0xff || c == ' ' || c == '%')
					try {
						byte ascii[] = String.valueOf(c).getBytes("utf-8");
						// Masking with 0xff turns the signed byte into 0–255 before the hex
						// conversion, so multi-byte characters do not produce negative hex.
						for (int j = 0; j < ascii.length; j++)
							escapeBuffer.append('%').append(
									Integer.toHexString(ascii[j] & 0xff)
											.toUpperCase());

					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				else
					escapeBuffer.append(c);
			}
		} catch (Exception e) {
			return null;
		}
		return escapeBuffer.toString();
	}
	
	/**
	 * Wraps getResultList1, turning any exception into null.
	 */
	public static Vector<ArrayList<Object>> getREQ_POI_LIST1(String info) {
		Vector<ArrayList<Object>> result = null;
		try {
			result = getResultList1(info, "\\|");
		}catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Applies the header checks and row stepping of getResultList(String, String), but each record
	 * becomes a two-element list of name and link.
	 */
	public static Vector<ArrayList<Object>> getResultList1(final String res, String as) {
		Vector<ArrayList<Object>> vPois = null;
		final String[] infos = res.split(as);
		if(infos == null || infos.length < 10 || !infos[1].equals(TEXT_HEAD))
			return vPois;
		int state = 0;
		int fieldCount = 0;
		try {
			state = Integer.parseInt(infos[2]);
			fieldCount = Integer.parseInt(infos[5]);
			if(state <= 0 || fieldCount < 2)
				return vPois;
		}catch(NumberFormatException e) {
			return vPois;
		}
		vPois = new Vector<ArrayList<Object>>();
		int startIndex = 5+fieldCount;
		for (int i = 0; i < state; i++) {
			final ArrayList<Object> mPoi = new ArrayList<Object>();
			final String name = infos[(startIndex + 1)];
			final String link = infos[(startIndex + 2)];
			mPoi.add(name);
			mPoi.add(link);
			
			vPois.addElement(mPoi);
			startIndex += fieldCount;
		}
		return vPois;
	}

	/**
	 * Flattens every field of every data row into one list in row order, dropping the row
	 * boundaries.
	 */
	public static ArrayList<Object> getREQ_MAPBARHOT1(String info) {
		try {
			Vector<String[]> infos = getResultList(getInfos(info, "|"));
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 1; i < infos.size(); i++) {
				final String[] fields = infos.elementAt(i);
				int len = fields.length;
				for(int j=0; j< len  ; j++ ){
					list.add(fields[j]);
				}
			}

			return list;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	
	/*--公交--*/
	public static BusLineInfo getREQ_BUSLINE_DETAIL(String data) {
		// Reads the line detail and the point list from each record. Each record overwrites the
		// previous one, so the last record's values are kept.
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			BusLineInfo info = new BusLineInfo();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				info.setDetail(infos[startIndex + 1]);
				info.setLatlons(getPoints(infos[startIndex + 2]));
				startIndex += fieldCount;
			}

			return info;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * Reads station name, letter-encoded "lon,lat" and link from each record.
	 */
	public static Vector<POIObject> getREQ_BUSLINE_STATION(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<POIObject> vector = new Vector<POIObject>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				POIObject poi = new POIObject();
				poi.setName(infos[startIndex + 1]);
				// Station coordinates are letter-encoded, unlike the delta-encoded point lists
				// read by getPoints.
				String[] latlon =  infos[startIndex + 2].split(",");
				poi.setLon(getLocationNum(latlon[0]));
				poi.setLat(getLocationNum(latlon[1]));
				poi.setLink(infos[startIndex + 3]);
				vector.add(poi);
				startIndex += fieldCount;
			}
			return vector;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	// 检索字符串 是否匹配：^+任意字符+(上行或下行或内环或外环)+（+任意字符
	private static String getShortName(String name, String split){
		// For each separator-delimited segment, keeps only the text before an optional direction
		// word and the first "(". A segment with no "(" does not match and is kept whole. For
		// example "12路上行(A-B)" becomes "12路".
		StringBuffer result = new StringBuffer();
		Pattern ShortNamePattern =Pattern.compile("^(.*?)(上行|下行|内环|外环)?(\\(.*?)$");
		
		String[] s = name.split(split);
		for(String n:s){
			Matcher m = ShortNamePattern.matcher(n);
			String s1 = m.find() ? m.group(1) : n; 
			result.append(split+s1);
		}

		// Each segment was prefixed with the separator, so removing the first occurrence drops the
		// leading one.
		return result.toString().replaceFirst(split,"");
	}
	
	/**
	 * Builds one transfer plan per record from the full route text, a distance and a link.
	 */
	public static Vector<BusChangeInfo> getREQ_BUSCHANGE(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<BusChangeInfo> vector = new Vector<BusChangeInfo>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				BusChangeInfo bus = new BusChangeInfo();
				bus.setTransferInfo(infos[startIndex + 1]);
				// The shortened text keeps "->" here for counting, and it is then shown with "→".
				// "A->B->C" has three segments, so two transfers.
				String shortName = getShortName(bus.getTransferInfo(),"->"); 
				bus.setShortInfo(shortName.replaceAll("->","→"));
				bus.setTransferNum(shortName.split("->").length-1);
				// A non-numeric distance throws, and the catch turns the whole result into null.
				bus.setDistance(Double.parseDouble(infos[startIndex + 2]));
				bus.setLink(infos[startIndex + 3]);
				vector.add(bus);
				startIndex += fieldCount;
			}
			return vector;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * Fills the given bus plan with step texts, per-segment point lists and one point per step. It
	 * reads bus's origin and destination, so both must be set beforehand.
	 */
	public static BusChangeInfo getREQ_BUSCHANGE_DETAIL(String data, BusChangeInfo bus) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			int startIndex = fieldCount + 5;
			Vector<String> stepInfo = new Vector<String>();
			
			// Commas, both ASCII and full-width, are removed so that each step's text contains
			// none except those inserted below.
			String detail = infos[startIndex + 1].replaceAll(",","").replaceAll("，","");
			// Captures the lead-in, the boarding verb and line, the "坐" count, the "在" stop, then
			// whether the rider alights (下车) or transfers (换乘), plus the rest.
			Pattern pattern = Pattern.compile("^(.*?)(乘坐|换乘)(.*?)(坐)(.*?)(在)(.*?)(下车|换乘)(.*?)$");		
			Matcher m = pattern.matcher(detail);
			// Example: "步行100米在A站乘坐1路坐3站在B站下车步行至C" yields "步行100米,至A站", "乘坐1路", "坐3站,至B站", then
			// the remainder "步行至C".
			while(m.find()){
				String next = m.group(1).replaceFirst("在", ",至");
				if(next.length()>0){
					if(next.startsWith(",")) next = next.replaceFirst(",", "");
					stepInfo.add(next);
				}
				next = m.group(2)+m.group(3);
				if(next.length()>0){
					stepInfo.add(next);
				}
				next = m.group(4)+m.group(5)+m.group(6)+m.group(7);
				next = next.replaceFirst("在", ",至");
				if(next.length()>0){
					if(next.startsWith(",")) next = next.replaceFirst(",", "");
					stepInfo.add(next);
				}
				next = m.group(8);
				if(next.equals("换乘")){
					next +=m.group(9);
				}else{
					next = m.group(9);
				}
				// After a transfer the remainder begins with "换乘", so it can match again. A fresh
				// matcher is needed because this find has already consumed it. The continue lets
				// the while condition parse it.
				m = pattern.matcher(next);
				if(m.find()){
					m = pattern.matcher(next);
					continue;
				}
				// remaining text after the last matched segment
				if(next.length()>0){
					stepInfo.add(next);
				}
			}
			
			// Step points begin with the origin, so index i here pairs with stepInfo index i
			// below.
			Vector<Point> stepLatlon = new Vector<Point>();
			stepLatlon.add(bus.getOrig().getPoint());
			
			Vector<Vector<Point>> latlon = new Vector<Vector<Point>>();
			// Segments are separated by '@'. Each holds a delta-encoded point list, and its first
			// and last points are added as step points.
			String[] latlons = infos[startIndex + 2].split("@");
			for(String ll : latlons) {
				Vector<Point> points = getPoints(ll);
				latlon.add(points);
				stepLatlon.add(points.elementAt(0));
				// The step text at the index just filled decides whether a walking step or a "至"
				// step needs the segment's start point added twice.
				String str = stepInfo.elementAt(stepLatlon.size()-1);
				if(str.startsWith("步行") || str.startsWith("至")){
					stepLatlon.add(points.elementAt(0));
				}
				stepLatlon.add(points.elementAt(points.size()-1));
			}
			bus.setLatlon(latlon);
			// Having fewer step points than step texts makes elementAt throw below, and the catch
			// returns null.
			stepLatlon.add(bus.getDecs().getPoint());
			
			Vector<POIObject> transferStep = new Vector<POIObject>();
			for(int i=0; i<stepInfo.size(); i++){
				POIObject poi = new POIObject();
				poi.setName(stepInfo.elementAt(i));
				poi.setLon(stepLatlon.elementAt(i).x);
				poi.setLat(stepLatlon.elementAt(i).y);
				transferStep.add(poi);
			}

			bus.setTransferStep(transferStep);
			bus.setLink(infos[startIndex + 3]);
			return bus;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * The first "lon,lat" pair is absolute; each later pair is an offset from the previous point.
	 * For example "100,200;5,-3" yields (100,200) and (105,197).
	 */
	private static Vector<Point> getPoints(String data) {
		Vector<Point> vPoints = new Vector<Point>();
		String[] latlons = data.split(";");
		for (int j = 0; j < latlons.length; j++) {
			String[] latlon = latlons[j].split(",");
			int lon = Integer.parseInt(latlon[0]);
			int lat = Integer.parseInt(latlon[1]);
			if (j == 0) {
				vPoints.add(new Point(lon, lat));
			} else {
				int prlon = vPoints.get(j - 1).x;
				int prlat = vPoints.get(j - 1).y;
				vPoints.add(new Point(lon + prlon, lat + prlat));
			}
		}
		return vPoints;
	}
	
	/**
	 * Reads service records; field 8 is a tariff table whose rows are separated by ';' and whose
	 * columns are separated by '@'.
	 */
	public static Vector<ServiceInfo> getREQ_CALLCENTER_DETAIL(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<ServiceInfo> vector = new Vector<ServiceInfo>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				ServiceInfo service = new ServiceInfo();
				service.setId(infos[startIndex + 1]);
				service.setName(infos[startIndex + 2]);
				service.setServiceType(infos[startIndex + 4]);
				service.setPhoneNum(infos[startIndex + 5]);
				service.setIntroduction(infos[startIndex + 6]);
				service.setRates(infos[startIndex + 7]);
				// Each tariff row holds up to three columns. A fourth column indexes past the
				// array and the catch returns null. Missing columns stay null.
				String[][] s = new String[infos[startIndex + 8].split(";").length][3];
				for(int j=0;j<infos[startIndex + 8].split(";").length;j++){
					for(int k=0;k<infos[startIndex + 8].split(";")[j].split("@").length;k++){
						s[j][k] = infos[startIndex + 8].split(";")[j].split("@")[k];
					}
				}
				service.setTariffRate(s);
				service.setCompetence(infos[startIndex + 9]);
				service.setType(infos[startIndex + 10]);
				service.setSendPosition(infos[startIndex + 11]);
				service.setGetPosition(infos[startIndex + 12]);
				service.setCompetenceType(infos[startIndex + 13]);
				vector.addElement(service);
				startIndex += fieldCount;
			}
			if(vector.isEmpty()) return null;
			return vector;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * Returns 1 on any failure or non-positive count; otherwise it returns the id in field 2 of
	 * the last record.
	 */
	public static int getREQ_CALLCENTER_UPLOAD(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return 1;

			int id = 1;
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				// Each record replaces id, so only the last record's value is returned.
				id = Integer.parseInt(infos[startIndex + 2]);
				startIndex += fieldCount;
			}
			return id;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return 1;
			}catch(Exception e2) {
			}
		}
		return 1;
	}
	
	/**
	 * Has no count check, so a non-positive count yields an empty vector, not null.
	 */
	public static Vector<POIObject> getREQ_CALLCENTER_GETPOSITION(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);

			Vector<POIObject> vector = new Vector<POIObject>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				// Via points are separated by ';' and each is "lon,lat@name". Entries without
				// exactly one '@' are skipped.
				String[] via = infos[startIndex + 3].trim().split(";");
				for(int j=0; j <via.length; j++) {
					String[] info = via[j].split("@");
					if (info.length == 2){
						POIObject viaPoi = new POIObject();
						String[] latlon = info[0].split(",");
						viaPoi.setLon(getLocationNum(latlon[0]));
						viaPoi.setLat(getLocationNum(latlon[1]));
						viaPoi.setName(info[1]);
						vector.add(viaPoi);
					}
				}
				POIObject decsPoi = new POIObject();
				String[] decs = infos[startIndex + 4].trim().split("@");
				// The destination is added after its record's via points, and only when it has the
				// "lon,lat@name" form.
				if (decs.length == 2){
					String[] latlon = decs[0].split(",");
					decsPoi.setLon(getLocationNum(latlon[0]));
					decsPoi.setLat(getLocationNum(latlon[1]));
					decsPoi.setName(decs[1]);
					vector.add(decsPoi);
				}
				startIndex += fieldCount;
			}
			return vector;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * Copies three service fields from each record into one ServiceInfo, so the last record's
	 * values are kept.
	 */
	public static ServiceInfo getREQ_CALLCENTER_UPDATESERVICE(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			ServiceInfo info = new ServiceInfo();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				info.setCompetence(infos[startIndex + 5]);
				info.setRates(infos[startIndex + 6]);
				info.setCompetenceType(infos[startIndex + 7]);
				startIndex += fieldCount;
			}

			return info;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/*--联系人--*/
	public static Vector<POIObject> getREQ_CONTACTS_SEARCH(String data) {
		// Reads full contact POIs with the same fixed type 10000 and location encoding as the POI
		// detail parser. The link here is required.
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<POIObject> vector = new Vector<POIObject>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				POIObject poi = new POIObject();
				poi.setName(infos[startIndex + 1]);
				poi.setType(10000);
				poi.setTypeName(infos[startIndex + 2]);
				poi.setAddress(infos[startIndex + 3]);
				poi.setPhone(infos[startIndex + 4]);
				poi.setDetail(infos[startIndex + 5]);
				String location = infos[startIndex + 6];
				// A missing comma makes substring throw, and the whole list becomes null.
				int d = location.indexOf(",");
				poi.setLon(getLocationNum(location.substring(0, d)));
				poi.setLat(getLocationNum(location.substring(d + 1)));
				poi.setLink(infos[startIndex + 7]);
				vector.addElement(poi);
				startIndex += fieldCount;
			}
			return vector;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	/**
	 * Builds station POIs whose address combines field 4 with field 2 and the given route text in
	 * parentheses. It returns null on any failure.
	 */
	public static SearchResult getREQ_POI_STATION(String data, String text_routes) {
		SearchResult result = null;
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<POIObject> pois = new Vector<POIObject>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				POIObject poi = new POIObject();
				poi.setName(infos[startIndex + 1]);
				String location = infos[startIndex + 3];
				int d = location.indexOf(",");
				poi.setLon(getLocationNum(location.substring(0, d)));
				poi.setLat(getLocationNum(location.substring(d + 1)));
				// Example: address "X", field 2 "3" and text_routes "条线路" give "X(3条线路)".
				poi.setAddress(infos[startIndex + 4] + "(" + infos[startIndex + 2] + text_routes+")");
				poi.setLink(infos[startIndex + 5]);
				pois.addElement(poi);
				startIndex += fieldCount;
			}
			result = new SearchResult(state, pois);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Keeps only the name of each record.
	 */
	public static Vector<POIObject> getREQ_POI_STATION_DETAIL(String data) {
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<POIObject> vector = new Vector<POIObject>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				POIObject poi = new POIObject();
				poi.setName(infos[startIndex + 1]);
				vector.addElement(poi);
				startIndex += fieldCount;
			}
			return vector;
		}catch(Exception e){
			e.printStackTrace();
			try {
				return null;
			}catch(Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * Same station-style layout, but the address falls back to "暂无" when blank. The location is
	 * field 6 and the link field 7.
	 */
	public static SearchResult getREQ_POILIST(String data) {
		SearchResult result = null;
		try {
			String[] infos = data.split("\\|");
			int state = Integer.parseInt(infos[2]);
			int fieldCount = Integer.parseInt(infos[5]);
			if (state <= 0)
				return null;

			Vector<POIObject> pois = new Vector<POIObject>();
			int startIndex = fieldCount + 5;
			for (int i = 0; i < state; i++) {
				POIObject poi = new POIObject();
				poi.setName(infos[startIndex + 1]);
				String addr = infos[startIndex + 3];
				// An address of only whitespace counts as blank too.
				if(addr.trim().length() == 0){
					addr = "暂无";
				}
				poi.setAddress(addr);
				poi.setPhone(infos[startIndex + 4]);
				String location = infos[startIndex + 6];
				int d = location.indexOf(",");
				poi.setLon(getLocationNum(location.substring(0, d)));
				poi.setLat(getLocationNum(location.substring(d + 1)));
				poi.setLink(infos[startIndex + 7]);
				pois.addElement(poi);
				startIndex += fieldCount;
			}
			result = new SearchResult(state, pois);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies search-package POIs into this package's POIObject. A non-List argument throws
	 * ClassCastException to the caller, since nothing here catches it.
	 */
	public static SearchResult getREQ_POILIST(Object result) {
		Vector<POIObject> pois = new Vector<POIObject>();
		List<com.ellaza.android.search.poi.POIObject> poiList = (List<com.ellaza.android.search.poi.POIObject>) result;
		for(com.ellaza.android.search.poi.POIObject poiTmp : poiList){
			POIObject poi = new POIObject();
			poi.setName(poiTmp.getName());
			// Applies the same blank-address fallback as the String overload.
			poi.setAddress(poiTmp.getAddress().trim().length()==0 ? "暂无" : poiTmp.getAddress());
			poi.setPhone(poiTmp.getTelephone());
			poi.setLon(poiTmp.getLon());
			poi.setLat(poiTmp.getLat());
			poi.setLink(poiTmp.getLink());
			pois.addElement(poi);
		}
		return new SearchResult(pois);
	}
}
