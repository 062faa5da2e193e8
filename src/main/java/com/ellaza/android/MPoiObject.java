package com.ellaza.android;

import java.io.Serializable;

import android.content.Context;
import android.graphics.Point;

/**
 * A place as the navigation side sees it: display and routing coordinates (degrees x 100000),
 * names and contact data. Subclasses keep the data; the coupon parts are only meaningful for
 * places that carry coupons. Serializable, so that a place put in an Intent carries the fields its
 * subclasses keep.
 */
public abstract class MPoiObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void setFavID(int favID);

	public abstract int getFavID();

	public abstract void setType(int type);

	public abstract int getType();

	public abstract void setLon(int lon);

	public abstract int getLon();

	public abstract void setLat(int lat);

	public abstract int getLat();

	public abstract void setNaviLon(int naviLon);

	public abstract int getNaviLon();

	public abstract void setNaviLat(int naviLat);

	public abstract int getNaviLat();

	public abstract void setName(String name);

	public abstract String getName();

	public abstract void setAddress(String address);

	public abstract String getAddress();

	public abstract void setPhone(String phone);

	public abstract String getPhone();

	public abstract void setRegionName(String regionName);

	public abstract String getRegionName();

	public abstract String getDetail();

	public abstract void setDetail(String detail);

	public abstract String getLink();

	public abstract void setLink(String link);

	public abstract void setTypeName(String typeName);

	public abstract String getTypeName();

	public abstract boolean isEmpty();

	public abstract Point getPoint();

	public abstract Point getNaviPoint();

	public abstract void setDis(int n);

	public abstract int getDis();

	/** Splits name, address and phone packed into the address; a plain place has nothing packed. */
	public void setInfoFormAddress(Context context) {
	}

	/** The coupon text; a place without a coupon has none. */
	public String getCouponDetail(Context context) {
		return "";
	}

	public void setCouponPhone(String p) {
	}

	public void setCouponContent(String c) {
	}
}
