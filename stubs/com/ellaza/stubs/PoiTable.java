/*
 * The small POI table behind the stand-ins for the map engines and the search server (stubs/ only).
 * Fictional places in two cities; coordinates are degrees x 100000, as the engines and servers use them.
 * The stand-ins search it by keyword, initials, type and distance, and answer reverse geocoding from it.
 */
package com.ellaza.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiTable {
	public static final class Poi {
		public final int id;
		public final String name, initials, type, address, phone, province, city, area;
		public final int lon, lat;

		public Poi(int id, String name, String initials, String type, String address, String phone,
				String province, String city, String area, int lon, int lat) {
			this.id = id; this.name = name; this.initials = initials; this.type = type;
			this.address = address; this.phone = phone; this.province = province; this.city = city;
			this.area = area; this.lon = lon; this.lat = lat;
		}
	}

	public static final List<Poi> ROWS = Collections.unmodifiableList(java.util.Arrays.asList(
		new Poi(1, "天安门广场", "TAMGC", "景点", "东城区长安街", "010-65118888", "北京", "北京市", "东城区", 11639750, 3990350),
		new Poi(2, "王府井百货", "WFJBH", "超市", "东城区王府井大街255号", "010-65126677", "北京", "北京市", "东城区", 11641050, 3991450),
		new Poi(3, "东单加油站", "DDJYZ", "加油站", "东城区东单北大街1号", "010-65250001", "北京", "北京市", "东城区", 11641800, 3991250),
		new Poi(4, "长安街停车场", "CAJTCC", "停车场", "东城区东长安街9号", "010-65250002", "北京", "北京市", "东城区", 11640300, 3990650),
		new Poi(5, "工商银行王府井支行", "GSYHWFJZH", "银行", "东城区王府井大街200号", "010-65250003", "北京", "北京市", "东城区", 11641150, 3991050),
		new Poi(6, "北京饭店", "BJFD", "宾馆", "东城区东长安街33号", "010-65137766", "北京", "北京市", "东城区", 11640950, 3990800),
		new Poi(7, "全聚德烤鸭店", "QJDKYD", "餐饮", "东城区前门大街30号", "010-67011379", "北京", "北京市", "东城区", 11639800, 3989700),
		new Poi(8, "前门公交站", "QMGJZ", "公交站", "东城区前门大街", "", "北京", "北京市", "东城区", 11639700, 3989900),
		new Poi(9, "西单商场", "XDSC", "超市", "西城区西单北大街120号", "010-66065566", "北京", "北京市", "西城区", 11637400, 3991000),
		new Poi(10, "西单加油站", "XDJYZ", "加油站", "西城区宣武门内大街2号", "010-66065567", "北京", "北京市", "西城区", 11637200, 3990300),
		new Poi(11, "中关村停车场", "ZGCTCC", "停车场", "海淀区中关村大街27号", "010-62565566", "北京", "北京市", "海淀区", 11631600, 3998300),
		new Poi(12, "海淀公园", "HDGY", "景点", "海淀区新建宫门路2号", "010-62565567", "北京", "北京市", "海淀区", 11629300, 3999700),
		new Poi(13, "中关村餐厅", "ZGCCT", "餐饮", "海淀区中关村大街1号", "010-62565568", "北京", "北京市", "海淀区", 11631500, 3998100),
		new Poi(14, "北京西站", "BJXZ", "公交站", "丰台区莲花池东路118号", "010-51826273", "北京", "北京市", "丰台区", 11632100, 3989500),
		new Poi(15, "朝阳公园", "CYGY", "景点", "朝阳区朝阳公园南路1号", "010-65953615", "北京", "北京市", "朝阳区", 11648000, 3994300),
		new Poi(16, "国贸饭店", "GMFD", "宾馆", "朝阳区建国门外大街1号", "010-65052277", "北京", "北京市", "朝阳区", 11646000, 3990900),
		new Poi(17, "外滩", "WT", "景点", "黄浦区中山东一路", "", "上海", "上海市", "黄浦区", 12149000, 3124000),
		new Poi(18, "南京路步行街", "NJLBXJ", "超市", "黄浦区南京东路", "021-63223344", "上海", "上海市", "黄浦区", 12148000, 3123800),
		new Poi(19, "人民广场停车场", "RMGCTCC", "停车场", "黄浦区人民大道120号", "021-63223345", "上海", "上海市", "黄浦区", 12147500, 3123000),
		new Poi(20, "人民广场公交站", "RMGCGJZ", "公交站", "黄浦区人民大道", "", "上海", "上海市", "黄浦区", 12147300, 3123200),
		new Poi(21, "浦东加油站", "PDJYZ", "加油站", "浦东新区世纪大道100号", "021-58881234", "上海", "上海市", "浦东新区", 12150500, 3123900),
		new Poi(22, "陆家嘴饭店", "LJZFD", "宾馆", "浦东新区陆家嘴环路1000号", "021-58881235", "上海", "上海市", "浦东新区", 12150200, 3124100),
		new Poi(23, "城隍庙小吃", "CHMXC", "餐饮", "黄浦区方浜中路249号", "021-63559999", "上海", "上海市", "黄浦区", 12149200, 3122700),
		new Poi(24, "建设银行外滩支行", "JSYHWTZH", "银行", "黄浦区中山东一路22号", "021-63559998", "上海", "上海市", "黄浦区", 12149100, 3123900)));

	private PoiTable() {
	}

	/** Places whose name or address holds the keyword, or whose initials start with it, in one city (null: all). */
	public static List<Poi> byKeyword(String keyword, String city) {
		List<Poi> found = new ArrayList<Poi>();
		if (keyword == null || keyword.trim().length() == 0)
			return found;
		String k = keyword.trim();
		for (Poi p : ROWS)
			if ((city == null || city.length() == 0 || p.city.startsWith(city) || city.startsWith(p.province))
					&& (p.name.contains(k) || p.address.contains(k) || p.type.equals(k)
							|| p.initials.startsWith(k.toUpperCase())))
				found.add(p);
		return found;
	}

	/** Places of a type (null or "": any) within radius metres of a point, nearest first. */
	public static List<Poi> nearby(final int lon, final int lat, int radius, String type) {
		List<Poi> found = new ArrayList<Poi>();
		for (Poi p : ROWS)
			if ((type == null || type.length() == 0 || p.type.equals(type) || p.name.contains(type))
					&& distance(lon, lat, p.lon, p.lat) <= radius)
				found.add(p);
		Collections.sort(found, new Comparator<Poi>() {
			public int compare(Poi a, Poi b) {
				return distance(lon, lat, a.lon, a.lat) - distance(lon, lat, b.lon, b.lat);
			}
		});
		return found;
	}

	/** The place nearest to a point: its region answers reverse geocoding. */
	public static Poi nearest(int lon, int lat) {
		Poi best = null;
		for (Poi p : ROWS)
			if (best == null || distance(lon, lat, p.lon, p.lat) < distance(lon, lat, best.lon, best.lat))
				best = p;
		return best;
	}

	public static Poi byId(int id) {
		for (Poi p : ROWS)
			if (p.id == id)
				return p;
		return null;
	}

	/** Great-circle distance in metres between two points given in degrees x 100000. */
	public static int distance(int lon1, int lat1, int lon2, int lat2) {
		double f1 = Math.toRadians(lat1 / 100000.0), f2 = Math.toRadians(lat2 / 100000.0);
		double df = f2 - f1, dl = Math.toRadians((lon2 - lon1) / 100000.0);
		double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
