/*
 * Builds, from the offline administrative tree, a flat list of all cities and a city-to-province
 * map, and answers province and authorisation questions from them. getDataFromLocal fills both
 * static fields together. getProvinceByCity loads them on first use, while the list is still null.
 * isCityAuthorized matches that province against the packages in DataManager.dataCache.
 */
package com.ellaza.android.trybuynavi.city.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.poi.PoiCityObj;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市数据：全部城市（不含省），城市所在的省，城市的数据是否在授权范围内
 */
public class CityUtil {
	/** 全部城市（不含省），读入前为 null */
	private static List<CityInfo> allNoPCityList;
	/** 城市名 → 省名 */
	private static HashMap<String, String> cityToProvince = new HashMap<String, String>();

	public static List<CityInfo> getAllNoPCityList() {
		return allNoPCityList;
	}

	/**
	 * 从本地（离线数据的行政区划）读入城市列表；读完后若有 handler 则发出消息 0
	 */
	public static synchronized void getDataFromLocal(Context context, Handler handler) {
		// Both results are built in locals and put into the static fields only after the whole
		// tree has been read.
		List<CityInfo> list = new ArrayList<CityInfo>();
		HashMap<String, String> map = new HashMap<String, String>();
		WorldManager wm = WorldManager.getInstance();
		// Each child of the root is taken as a province; its Chinese name becomes the map value
		// for every city MPoiSearcher lists under it.
		for (int prov : wm.getChildren(wm.getRoot())) {
			String provName = new WmrObject(prov).chsName;
			for (PoiCityObj c : MPoiSearcher.getCity(prov)) {
				Point p = c.getPoint();
				String location = p == null ? null : Double.toString((double) p.y / 100000) + ","
						+ Double.toString((double) p.x / 100000);
				CityInfo info = new CityInfo(c.getName(), location);
				info.setCityCode(c.getCityCode());
				list.add(info);
				// A city name that appears under two provinces keeps the province read last.
				map.put(c.getName(), provName);
			}
		}
		cityToProvince = map;
		allNoPCityList = list;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/** 城市所在的省；未知的城市为 null */
	public static String getProvinceByCity(String cityName) {
		if (cityName == null) {
			return null;
		}
		if (allNoPCityList == null) {
			// Loads on the calling thread with no handler. A load that finds nothing still leaves
			// a non-null empty list, so it is not tried again.
			getDataFromLocal(null, null);
		}
		// Only the query is trimmed: "Nanjing " finds the key "Nanjing", but map keys are stored
		// exactly as MPoiSearcher returns them.
		return cityToProvince.get(cityName.trim());
	}

	/**
	 * 城市所在省的导航数据是否可用于离线导航：该省数据包已授权（试用或授权时 LicenseCheck.updateDataState
	 * 所设的 verify 标志），且其导航数据已下载（状态 4），同 ProvinceItem.isUsed；数据包按省名前缀对应，
	 * 同 DataManager.checkNaviData
	 */
	public static boolean isCityAuthorized(String cityName) {
		String province = getProvinceByCity(cityName);
		if (province == null) {
			return false;
		}
		for (Object value : DataManager.dataCache.values()) {
			if (value instanceof BaseDataPackage) {
				BaseDataPackage bdp = (BaseDataPackage) value;
				// This is a prefix match, so a package whose province name is a shorter form of
				// the full name still counts. The first matching package that is verified and
				// loaded decides.
				if (province.startsWith(bdp.getProvinceName()) && bdp.isVerify()
						&& bdp.getNaviDataItem().getState() == 4) {
					return true;
				}
			}
		}
		return false;
	}
}
