/*
 * Runs one synchronisation of a category of POI items with the server in three asynchronous steps.
 * queryData reads local items into clientList. downloadData fetches the server items changed since
 * the stored sync time into serverList. uploadData posts whatever addList, modifyList and
 * deleteList hold. Each step records its result in its own state field and then calls nextStep, on
 * success and failure alike. Subclasses supply the category, the local items, storage for sync
 * time, count and limit, and the callbacks that learn which uploads the server accepted.
 */
package com.ellaza.android.mapbarmap.user.synchro.favorite;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.core.JsonUtils;
import com.ellaza.android.trybuynavi.user.net.UserHttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据同步任务：下载服务器数据、读取本地数据，合并后上传增删改并保存
 * 状态：0 未完成；下载 1 有数据、2 上次同步后服务器无变化、-3 令牌失效、-1 失败；
 * 读取 1 完成、-1 失败；上传 1 完成、-4 令牌失效、-1 失败
 */
public abstract class DataSynchroTaskAbs extends SynchroTaskAbs {

	/**
	 * The category is appended to this base URL. A first download for category "favorite" requests
	 * ".../user/synchro/favorite?time=0", and the upload posts to
	 * ".../user/synchro/favorite/upload".
	 */
	private static final String SYNCHRO_URL = "https://" + UserHttpHandler.DOMAIN_HTTPS + "/user/synchro/";

	/**
	 * HTTP 401 maps to the token-expired states: -3 for the download and -4 for the upload.
	 */
	private static final int CODE_TOKEN = 401;

	/**
	 * Each state starts at 0 and is set by its step. A positive value means the data is usable,
	 * which is what isClientDataReady and isServerDataReady test.
	 */
	protected int queryDataState = 0;
	protected int downloadDataState = 0;
	protected int uploadDataState = 0;

	/** 服务器上的条数、上传后预计的条数、服务器允许的上限 */
	protected int serverCount = 0;
	protected int currentCount = 0;
	protected int limitCount = 0;
	/** 服务器数据时间，"0"为未同步过 */
	protected String serverTime = "0";

	/**
	 * queryData appends to this list rather than replacing it.
	 */
	protected List<POIObject> clientList = new ArrayList<POIObject>();
	/** 服务器无变化时为null */
	protected List<POIObject> serverList = null;
	protected List<POIObject> mergeList = new ArrayList<POIObject>();
	protected List<POIObject> addList = new ArrayList<POIObject>();
	protected List<POIObject> modifyList = new ArrayList<POIObject>();
	protected List<POIObject> deleteList = new ArrayList<POIObject>();

	public abstract String getRequestKeyCategory();

	public abstract List<POIObject> loadData();

	public abstract void saveLimit(int limitCount);

	public abstract int loadLimit();

	public abstract void saveSynchroTime(String synchroTime);

	public abstract String loadSynchroTime();

	public abstract void saveCount(int count);

	public abstract int loadCount();

	public abstract void uploadDeleteSucceed();

	public abstract void uploadModifySucceed(String modifyId);

	public abstract void uploadAddSucceed(String addIndex, String addId);

	/**
	 * State 2 (server unchanged) also counts as ready, even though serverList then stays null.
	 */
	protected boolean isServerDataReady() {
		return downloadDataState > 0;
	}

	protected boolean isClientDataReady() {
		return queryDataState > 0;
	}

	/**
	 * 读取本地数据
	 */
	protected void queryData() {
		// A RuntimeException from loadData gives state -1. nextStep still runs, so the sequence
		// goes on and sees the failure.
		try {
			List<POIObject> list = loadData();
			if (list != null) {
				clientList.addAll(list);
			}
			queryDataState = 1;
		} catch (RuntimeException e) {
			e.printStackTrace();
			queryDataState = -1;
		}
		nextStep();
	}

	/**
	 * 下载服务器数据（带上次同步时间）
	 */
	protected void downloadData() {
		// The stored time, count and limit are loaded first because they are the fallback values
		// handed to the JsonUtils readers when the response lacks a field.
		serverTime = loadSynchroTime();
		serverCount = loadCount();
		limitCount = loadLimit();
		UserHttpHandler http = new UserHttpHandler(NaviApplication.getInstance());
		http.setRequest(SYNCHRO_URL + getRequestKeyCategory() + "?time=" + serverTime,
				HttpHandler.HttpRequestType.GET);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String info, byte[] data) {
				// Only a 200 response with a body is parsed. Any exception while decoding or
				// reading the JSON turns the result into state -1.
				if (responseCode == 200 && data != null) {
					try {
						JSONObject root = new JSONObject(new String(data, "UTF-8"));
						serverTime = JsonUtils.convertString(root, "time", serverTime);
						serverCount = JsonUtils.convertInteger(root, "count", serverCount);
						limitCount = JsonUtils.convertInteger(root, "limit", limitCount);
						JSONArray array = JsonUtils.convertArray(root, "data");
						// When convertArray yields no "data" array, the server reports no change
						// since serverTime, and serverList keeps its null.
						if (array == null) {
							downloadDataState = 2;
						} else {
							// A fresh list is built on each download. An empty array gives state 1
							// with an empty list, which differs from state 2.
							serverList = new ArrayList<POIObject>();
							for (int i = 0; i < array.length(); i++) {
								serverList.add(toPoi(array.getJSONObject(i)));
							}
							downloadDataState = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						downloadDataState = -1;
					}
				} else if (responseCode == CODE_TOKEN) {
					downloadDataState = -3;
				} else {
					downloadDataState = -1;
				}
				nextStep();
			}
		});
		http.execute();
	}

	/**
	 * 上传新增、修改、删除的数据；没有要上传的数据时直接进入下一步
	 */
	protected void uploadData() {
		// With nothing to send, no request is made and the state is 1 at once, so serverTime and
		// serverCount keep their downloaded values.
		if (addList.isEmpty() && modifyList.isEmpty() && deleteList.isEmpty()) {
			uploadDataState = 1;
			nextStep();
			return;
		}
		JSONArray adds = new JSONArray();
		JSONArray modifies = new JSONArray();
		JSONArray deletes = new JSONArray();
		// Only the add and modify conversions sit in the try, because JSONArray.put(Object) for
		// the delete ids declares no exception.
		try {
			for (POIObject p : addList) {
				adds.put(toJson(p));
			}
			for (POIObject p : modifyList) {
				modifies.put(toJson(p));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			uploadDataState = -1;
			nextStep();
			return;
		}
		for (POIObject p : deleteList) {
			deletes.put(p.getServerId());
		}
		UserHttpHandler http = new UserHttpHandler(NaviApplication.getInstance());
		http.setRequest(SYNCHRO_URL + getRequestKeyCategory() + "/upload", HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		// Each list goes as one form parameter holding JSON text, so an empty list is sent as
		// "[]".
		http.addPostParamete("add", adds.toString());
		http.addPostParamete("modify", modifies.toString());
		http.addPostParamete("delete", deletes.toString());
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String info, byte[] data) {
				if (responseCode == 200 && data != null) {
					try {
						JSONObject root = new JSONObject(new String(data, "UTF-8"));
						// Each "add" entry pairs the client's "index" with the new server "id".
						// "modify" is a plain array of ids.
						JSONArray added = JsonUtils.convertArray(root, "add");
						for (int i = 0; added != null && i < added.length(); i++) {
							JSONObject a = added.getJSONObject(i);
							uploadAddSucceed(a.getString("index"), a.getString("id"));
						}
						JSONArray modified = JsonUtils.convertArray(root, "modify");
						for (int i = 0; modified != null && i < modified.length(); i++) {
							uploadModifySucceed(modified.getString(i));
						}
						// Deletions are confirmed with a single call for the whole list, and only
						// when something was deleted. The response carries no per-item delete ids.
						if (!deleteList.isEmpty()) {
							uploadDeleteSucceed();
						}
						// When present, the upload response's time and count replace the values
						// from the download.
						serverTime = JsonUtils.convertString(root, "time", serverTime);
						serverCount = JsonUtils.convertInteger(root, "count", serverCount);
						uploadDataState = 1;
					} catch (Exception e) {
						e.printStackTrace();
						uploadDataState = -1;
					}
				} else if (responseCode == CODE_TOKEN) {
					uploadDataState = -4;
				} else {
					uploadDataState = -1;
				}
				nextStep();
			}
		});
		http.execute();
	}

	/**
	 * Writes each POIObject field under the server's field name. lat, lon and their navi variants
	 * go out as the getters return them.
	 */
	private static JSONObject toJson(POIObject p) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", p.getServerId());
		o.put("nid", p.getNid());
		o.put("name", p.getName());
		o.put("custom_name", p.getOftenAddressName());
		o.put("lat", p.getLat());
		o.put("lon", p.getLon());
		o.put("navi_lat", p.getNaviLat());
		o.put("navi_lon", p.getNaviLon());
		o.put("address", p.getAddress());
		o.put("phone", p.getPhone());
		o.put("region_name", p.getRegionName());
		o.put("type_name", p.getTypeName());
		o.put("station", p.isStation());
		o.put("trench", p.getOftenAddressTrench());
		o.put("update_time", p.getUpdateTime());
		return o;
	}

	/**
	 * Missing fields fall back to defaults: strings to "", nid and custom_name to null,
	 * coordinates and trench to -1, station to false (optBoolean), and update_time to 0 (optLong).
	 */
	private static POIObject toPoi(JSONObject o) {
		POIObject p = new POIObject();
		p.setServerId(JsonUtils.convertString(o, "id", ""));
		p.setNid(JsonUtils.convertString(o, "nid", null));
		p.setName(JsonUtils.convertString(o, "name", ""));
		p.setCustomName(JsonUtils.convertString(o, "custom_name", null));
		p.setLat(JsonUtils.convertInteger(o, "lat", -1));
		p.setLon(JsonUtils.convertInteger(o, "lon", -1));
		p.setNaviLat(JsonUtils.convertInteger(o, "navi_lat", -1));
		p.setNaviLon(JsonUtils.convertInteger(o, "navi_lon", -1));
		p.setAddress(JsonUtils.convertString(o, "address", ""));
		p.setPhone(JsonUtils.convertString(o, "phone", ""));
		p.setRegionName(JsonUtils.convertString(o, "region_name", ""));
		p.setTypeName(JsonUtils.convertString(o, "type_name", ""));
		p.setStation(o.optBoolean("station"));
		p.setOftenAddressTrench(JsonUtils.convertInteger(o, "trench", -1));
		p.setUpdateTime(o.optLong("update_time"));
		return p;
	}
}
