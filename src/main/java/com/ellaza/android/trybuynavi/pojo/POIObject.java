package com.ellaza.android.trybuynavi.pojo;

import java.io.Serializable;
import java.util.List;

import android.graphics.Point;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.search.util.Tools;

/**
 * A place of the new generation: the old generation's place (its coordinates, names and contact
 * data) plus what the favourites store keeps with it (city, nid, category, custom name,
 * often-address slot, sync state). Its identity is latitude, longitude, name and nid (see {@link Key}).
 */
public class POIObject extends com.ellaza.android.POIObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String city = "";
	private String nid;

	/** 1 favourite, 3 often address, 4 history */
	private int category;
	private String customName;
	/** the often-address slot (from 1) */
	public int oftenAddressTrench = -1;
	private boolean station;
	private String synchroState = "";
	private String serverId = "";
	private long updateTime;
	private boolean serverToClient;

	private String direction = "";
	private List<String> imagePath;
	private String otherInfo = "";
	private boolean offline;

	/** the phone number a shared POI came from or went to, and when */
	public String number;
	public long date;

	public POIObject() {
	}

	/**
	 * The identity of a POI as the favourites store and the map's POI layer see it.
	 */
	public static class Key implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int lat;
		private final int lon;
		private final String name;
		private final String nid;

		public Key(int lat, int lon, String name, String nid) {
			this.lat = lat;
			this.lon = lon;
			this.name = name == null ? "" : name;
			this.nid = nid == null ? "" : nid;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Key)) {
				return false;
			}
			Key k = (Key) o;
			return lat == k.lat && lon == k.lon && name.equals(k.name) && nid.equals(k.nid);
		}

		@Override
		public int hashCode() {
			return ((lat * 31 + lon) * 31 + name.hashCode()) * 31 + nid.hashCode();
		}
	}

	public Key generateKey() {
		return new Key(getLat(), getLon(), getName(), nid);
	}

	/** True when both POIs are the same place by latitude, longitude, name and nid. */
	public static boolean uniquenessConflict(POIObject cP, POIObject sP) {
		if (cP == null || sP == null) {
			return false;
		}
		return cP.generateKey().equals(sP.generateKey());
	}

	/**
	 * Appends the where clause that picks the rows of the given POI (its stored latitude,
	 * longitude, name and nid) to sql, and its arguments to args. The coordinates are compared
	 * in the stored digit encoding.
	 */
	public static void uniquenessWhere(POIObject poi, StringBuilder sql, List<String> args) {
		sql.append("latitude").append(" = ?");
		args.add(Tools.getEncryptNum(poi.getLat()));
		sql.append(" AND ").append("longitude").append(" = ?");
		args.add(Tools.getEncryptNum(poi.getLon()));
		appendText(sql, args, "poiname", poi.getName());
		appendText(sql, args, "nid", poi.getNid());
	}

	private static void appendText(StringBuilder sql, List<String> args, String column, String value) {
		sql.append(" AND ");
		if (value == null || value.length() == 0) {
			// stored as NULL or as ""
			sql.append("(").append(column).append(" IS NULL OR ").append(column).append(" = '')");
		} else {
			sql.append(column).append(" = ?");
			args.add(value);
		}
	}

	/** A copy of the engine's POI (its coordinates, names and contact data). */
	public static POIObject valueOf(MPoiObject res) {
		POIObject poi = new POIObject();
		if (res == null) {
			return poi;
		}
		poi.setType(res.getType());
		poi.setFavID(res.getFavID());
		poi.setLon(res.getLon());
		poi.setLat(res.getLat());
		poi.setNaviLon(res.getNaviLon());
		poi.setNaviLat(res.getNaviLat());
		poi.setName(res.getName());
		poi.setAddress(res.getAddress());
		poi.setPhone(res.getPhone());
		poi.setRegionName(res.getRegionName());
		poi.setDetail(res.getDetail());
		poi.setLink(res.getLink());
		poi.setTypeName(res.getTypeName());
		poi.setDis(res.getDis());
		if (res instanceof POIObject) {
			copyOwn((POIObject) res, poi);
		}
		return poi;
	}

	/** A full copy. */
	public static POIObject clonePOI(POIObject res) {
		return valueOf(res);
	}

	private static void copyOwn(POIObject res, POIObject poi) {
		poi.city = res.city;
		poi.nid = res.nid;
		poi.zoom = res.zoom;
		poi.photoPath = res.photoPath;
		poi.teamName = res.teamName;
		poi.isShowTip = res.isShowTip;
		poi.couponDetail = res.couponDetail;
		poi.validInterval = res.validInterval;
		poi.couponPhone = res.couponPhone;
		poi.couponContent = res.couponContent;
		poi.couponTitle = res.couponTitle;
		poi.couponStart = res.couponStart;
		poi.couponEnd = res.couponEnd;
		poi.category = res.category;
		poi.customName = res.customName;
		poi.oftenAddressTrench = res.oftenAddressTrench;
		poi.station = res.station;
		poi.synchroState = res.synchroState;
		poi.serverId = res.serverId;
		poi.updateTime = res.updateTime;
		poi.serverToClient = res.serverToClient;
		poi.direction = res.direction;
		poi.imagePath = res.imagePath;
		poi.otherInfo = res.otherInfo;
		poi.offline = res.offline;
		poi.number = res.number;
		poi.date = res.date;
	}

	/** Has a position (both coordinates above 0). */
	public boolean isAvailable() {
		return getLon() > 0 && getLat() > 0;
	}

	/** The custom name (often-address or favourite name) when one is set, else the POI's name. */
	public String getFitName() {
		if (customName != null && customName.trim().length() > 0) {
			return customName;
		}
		return getName();
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getOftenAddressName() {
		return customName;
	}

	/** Drops the custom name. */
	public void revertCustomName() {
		customName = null;
	}


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getOftenAddressTrench() {
		return oftenAddressTrench;
	}

	public void setOftenAddressTrench(int oftenAddressTrench) {
		this.oftenAddressTrench = oftenAddressTrench;
	}

	public boolean isStation() {
		return station;
	}

	public void setStation(boolean station) {
		this.station = station;
	}

	public String getSynchroState() {
		return synchroState;
	}

	public void setSynchroState(String synchroState) {
		this.synchroState = synchroState;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isServerToClient() {
		return serverToClient;
	}

	public void setServerToClient(boolean serverToClient) {
		this.serverToClient = serverToClient;
	}

	/** Sets the display position. */
	public void setPoint(Point point) {
		setLon(point.x);
		setLat(point.y);
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public List<String> getImagePath() {
		return imagePath;
	}

	public void setImagePath(List<String> imagePath) {
		this.imagePath = imagePath;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
}
