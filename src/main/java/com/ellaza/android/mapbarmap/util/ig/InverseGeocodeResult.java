/*
 * Wraps a queried point and a possibly null inverse-geocode object, and derives display strings
 * and a POI from them. Each string method returns an empty string when the geocode object is null,
 * except toLocationDescription, which then falls back to the point's region name from
 * WorldManager. toPOI combines these derivations into one POIObject.
 */
package com.ellaza.android.mapbarmap.util.ig;

import android.graphics.Point;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.mapdal.WorldManager;

/**
 * 反查结果。
 */
public class InverseGeocodeResult {

	/**
	 * 当前点。
	 */
	private final Point p;
	/**
	 * 反查结果。
	 */
	private final InverseGeocodeObject igo;
	
	public InverseGeocodeResult(Point p, InverseGeocodeObject igo) {
		this.p = p;
		this.igo = igo;
	}
	
	/**
	 * 获取当前点。
	 * 
	 * @return 当前点。
	 */
	public Point getPoint() {
		return this.p;
	}

	/**
	 * 获取反查结果。
	 * 
	 * @return 反查结果。
	 */
	public InverseGeocodeObject getInverseGeocodeObject() {
		return this.igo;
	}
	
	/**
	 * 获取描述该附近的方向距离字符串。
	 * 
	 * @return 描述该附近的方向距离字符串。
	 */
	public String toDirectionAndDistance() {
		String result = "";
		if (this.igo != null) {
			// The geocode place, built with lon as x and lat as y, is passed first and the queried
			// point second. The result therefore describes one relative to the other in that
			// order.
			result = FrameHelper.describeDirectionAndDistance(
					new Point(this.igo.getLon(), this.igo.getLat()), 
					this.getPoint(),
					5,
					FrameHelper.DistanceUnit.EN);
		}
		return result;
	}
	
	/**
	 * 获取该反查点的名称。
	 * 
	 * @return 该反查点的名称。
	 */
	public String toName() {
		String result = "";
		if (this.igo != null) {
			result = igo.getPoiName();
		}
		return result;
	}
	
	/**
	 * 获取该附近点的名称+该点附近的方向距离字符串。
	 * 
	 * @return 该附近点的名称+该点附近的方向距离字符串。
	 */
	public String toNameWithNearby() {
		String result = "";
		if (this.igo != null) {
			// The two strings are joined with no separator: a name "A" and a direction string "B"
			// give "AB".
			result = this.toName() + this.toDirectionAndDistance();
		}
		return result;
	}

	/**
	 * 获取该反查点的地址。
	 * 
	 * @return 该反查点的地址。
	 */
	public String toAddress() {
		String result = "";
		if (this.igo != null) {
			// The POI address is used if it is non-empty. Otherwise city plus road name is used,
			// but only when both are present. Otherwise the result stays empty.
			if(!StringUtil.isNull(igo.getPoiAddress())) {
				result = igo.getPoiAddress();
			}else if(!StringUtil.isNull(igo.getPoiCity()) && !StringUtil.isNull(igo.getRoadName())) {
				result = igo.getPoiCity() + igo.getRoadName();
			}
		}
		return result;
	}
	
	/**
	 * 获取该反查点的城市。
	 * 
	 * @return 该反查点的城市。
	 */
	public String toCity() {
		String result = "";
		if (this.igo != null) {
			result = igo.getPoiCity();
		}
		return result;
	}
	
	/**
	 * 获取该位置的描述：有地址时为地址，否则为该点所属的完整行政区名称。
	 * @return 该位置的描述。
	 */
	public String toLocationDescription() {
		String description = "";
		String address = this.toAddress();
		// When toAddress yields nothing, including when the geocode object is null, the complete
		// region name for the queried point is used instead.
		if (!StringUtil.isNull(address)) {
			description = address;
		} else {
			description = WorldManager.getInstance().getCompleteRegionName(this.getPoint(), 1);
		}
		return description;
	}
	
	/**
	 * 转换为POI对象，使用 附近的名称+方向距离 作为名称。
	 * 
	 * @return POI对象。
	 */
	public POIObject toPOI() {
		POIObject poi = new POIObject();
		// The name is empty when there is no geocode object, but the queried point is still set on
		// the POI.
		poi.setName(this.toNameWithNearby());
		poi.setAddress(this.toAddress());
		poi.setCity(this.toCity());
		poi.setPoint(this.getPoint());
		return poi;
	}
	
}
