/*
 * Stand-in for the navigation engine's offline search helper (com.ellaza.android.search.offline.MPoiSearcher),
 * stubs/ only: the region tree of the engine's world manager as city lists, the engine's POI type
 * catalogue as search categories, and the result page size of its POI query.
 */
package com.ellaza.android.search.offline;

import android.content.Context;
import android.view.Display;

import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.PoiCityObj;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.poiquery.PoiQuery;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MPoiSearcher {
	/** results per page of the POI query */
	public static int pageSize = 10;

	/** The hot categories by the names the screens show, each with the catalogue type it searches. */
	private static final String[][] HOT = { { "停车场", "停车场" }, { "加油站", "加油站" }, { "汽车服务", "汽车服务" },
			{ "餐饮美食", "餐饮" }, { "宾馆住宿", "宾馆" }, { "ATM/银行", "银行" }, { "商场超市", "超市" } };

	/** Points the search at its data and sets the page size (and the most results a query keeps). */
	public static void initSearchPath(String path, Context context, String name, Display display, boolean online,
			int pageSize, int maxResults) {
		MPoiSearcher.pageSize = pageSize;
		PoiQuery.getInstance().setQueryParams(PoiQuery.PARAM_PAGE_SIZE, pageSize);
	}

	private static PoiCityObj city(int id) {
		WmrObject w = new WmrObject(id);
		PoiCityObj c = new PoiCityObj();
		c.setCityCode(w.getId());
		c.setName(w.chsName);
		c.setPoint(w.pos);
		c.setSpecialAdmin(w.specialAdmin);
		return c;
	}

	/** Provinces and cities by name, to their region ids. */
	public static HashMap<String, Integer> getCityMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		WorldManager wm = WorldManager.getInstance();
		for (int prov : wm.getChildren(wm.getRoot())) {
			map.put(new WmrObject(prov).chsName, prov);
			for (int c : wm.getChildren(prov)) {
				map.put(new WmrObject(c).chsName, c);
			}
		}
		return map;
	}

	/** The cities under a region (for the root: every city of the country). */
	public static List<PoiCityObj> getCity(int id) {
		List<PoiCityObj> list = new ArrayList<PoiCityObj>();
		WorldManager wm = WorldManager.getInstance();
		for (int prov : wm.getChildren(id)) {
			int[] cities = wm.getChildren(prov);
			if (id != wm.getRoot() || cities.length == 0) {
				list.add(city(prov));
				continue;
			}
			for (int c : cities) {
				list.add(city(c));
			}
		}
		return list;
	}

	public static PoiCityObj getCityDetail(int cityCode) {
		return city(cityCode);
	}

	/** Every city, in the order of their names' spelling. */
	public static List<PoiCityObj> getAlphabetCityList() {
		List<PoiCityObj> list = getCity(WorldManager.getInstance().getRoot());
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(list, new Comparator<PoiCityObj>() {
			public int compare(PoiCityObj a, PoiCityObj b) {
				return collator.compare(a.getName(), b.getName());
			}
		});
		return list;
	}

	private static String code(String type) {
		int i = PoiQuery.typeNames().indexOf(type);
		return String.valueOf(i + 1);
	}

	/** The categories, one group per catalogue type holding that type. */
	public static List<InfoTypeObject> getTypeList() {
		List<InfoTypeObject> list = new ArrayList<InfoTypeObject>();
		for (String type : PoiQuery.typeNames()) {
			InfoTypeObject group = new InfoTypeObject(type, code(type));
			group.getChildren().add(new InfoTypeObject(type, code(type)));
			list.add(group);
		}
		return list;
	}

	/** The hot categories; one the catalogue lacks has type code "0" (finds nothing). */
	public static List<InfoTypeObject> getNaviTypeHot() {
		List<InfoTypeObject> list = new ArrayList<InfoTypeObject>();
		for (String[] hot : HOT) {
			list.add(new InfoTypeObject(hot[0], code(hot[1])));
		}
		return list;
	}
}
