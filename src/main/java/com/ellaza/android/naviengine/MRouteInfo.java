/*
 * Wraps one computed route from the navigation engine together with display data about it. Most
 * fields, such as distance, time, bounds, zoom, path points, the segment list and POI info, are
 * plain public holders that callers fill and read directly or through matching getters and
 * setters. Route-dependent queries forward to the RouteBase given to the constructor.
 * getActionInfos turns each route description item into an MActionInfo, and getRoutePlan fetches
 * the plan once and then keeps it. RouteSegInfo and MActionInfo are nested value types: the first
 * describes one guidance segment, the second one maneuver with its traffic sections.
 */
package com.ellaza.android.naviengine;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.navi.RoutePlan;
import com.ellaza.navi.TmcSections;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MRouteInfo {
	/**
	 * Source for every delegating query here: action infos, plan, TMC bar, toll and TMC support.
	 * Only the constructor sets it, so a null passed there makes each of those calls throw.
	 */
	private RouteBase mRouteBase;
	/**
	 * Filled by the first getRoutePlan call that gets a non-null plan, so read it through that
	 * method rather than directly.
	 */
	private RoutePlan mRoutePlan;
	public Vector<RouteSegInfo> mSegInfos;
	public double mDis;
	public int mTime;
	public int mZoomLevel;
	public Rect mRect;
	public int mLat;
	public int mLon;
	public int mRoadNum;
	public String description;
	public ArrayList<Point> mLinePath;
	public MRoutePoisInfo mRoutePoisInfo;

	/**
	 * Mutable record for one guidance segment. The constructor sets only action and info; every
	 * other field starts at zero or null, except mTmcPtIndex, which starts as an empty list.
	 * Because the fields are public, direct writes and the setters are interchangeable.
	 */
	public static class RouteSegInfo {
		public RouteSegInfo(int action, String info) {
			this.action = action;
			this.info = info;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public Point getActPoint() {
			return actPoint;
		}

		public void setActPoint(Point actPoint) {
			this.actPoint = actPoint;
		}

		public ArrayList<Point> getPath() {
			return path;
		}

		public void setPath(ArrayList<Point> path) {
			this.path = path;
		}

		public String getCurRoadName() {
			return curRoadName;
		}

		public void setCurRoadName(String curRoadName) {
			this.curRoadName = curRoadName;
		}

		public String getNextRoadName() {
			return nextRoadName;
		}

		public void setNextRoadName(String nextRoadName) {
			this.nextRoadName = nextRoadName;
		}

		public String getmSignRoad() {
			return mSignRoad;
		}

		public void setmSignRoad(String mSignRoad) {
			this.mSignRoad = mSignRoad;
		}

		public int getManeuverIndex() {
			return maneuverIndex;
		}

		public void setManeuverIndex(int maneuverIndex) {
			this.maneuverIndex = maneuverIndex;
		}

		public int getOrdinalIndex() {
			return ordinalIndex;
		}

		public void setOrdinalIndex(int ordinalIndex) {
			this.ordinalIndex = ordinalIndex;
		}

		public int getLeaveDis() {
			return leaveDis;
		}

		public void setLeaveDis(int leaveDis) {
			this.leaveDis = leaveDis;
		}

		public String getKey() {
			return mKey;
		}

		public void setKey(String mKey) {
			this.mKey = mKey;
		}

		public ArrayList<Integer> getTmcPtIndex() {
			return mTmcPtIndex;
		}

		public void setTmcPtIndex(ArrayList<Integer> mTmcPtIndex) {
			this.mTmcPtIndex = mTmcPtIndex;
		}

		public int getMsgType() {
			return mMsgType;
		}

		public void setMsgType(int mMsgType) {
			this.mMsgType = mMsgType;
		}

		public int getTurnType() {
			return mTurnType;
		}

		public void setTurnType(int mTurnType) {
			this.mTurnType = mTurnType;
		}

		public int getPlayLevel() {
			return mPlayLevel;
		}

		public void setPlayLevel(int mPlayLevel) {
			this.mPlayLevel = mPlayLevel;
		}

		public int getRoadType() {
			return mRoadType;
		}

		public void setRoadType(int mRoadType) {
			this.mRoadType = mRoadType;
		}

		public int getNextPlayIndex() {
			return mNextPlayIndex;
		}

		public void setNextPlayIndex(int mNextPlayIndex) {
			this.mNextPlayIndex = mNextPlayIndex;
		}

		public int getStartIndex() {
			return mStartIndex;
		}

		public void setStartIndex(int mStartIndex) {
			this.mStartIndex = mStartIndex;
		}

		public int getEndIndex() {
			return mEndIndex;
		}

		public void setEndIndex(int mEndIndex) {
			this.mEndIndex = mEndIndex;
		}

		public int getManuverIndex() {
			return mManuverIndex;
		}

		public void setManuverIndex(int mManuverIndex) {
			this.mManuverIndex = mManuverIndex;
		}

		public Rect getBounds() {
			return mBounds;
		}

		public void setBounds(Rect mBounds) {
			this.mBounds = mBounds;
		}

		public int distance;
		public int time;
		public int action;
		public String info;
		public Point actPoint;
		public ArrayList<Point> path;
		public String curRoadName;
		public String nextRoadName;
		public String mSignRoad;
		public int maneuverIndex;
		public int ordinalIndex;
		public int leaveDis;
		public String mKey;
		/**
		 * Starts empty, so getTmcPtIndex returns a non-null list until setTmcPtIndex stores
		 * another list in its place.
		 */
		public ArrayList<Integer> mTmcPtIndex = new ArrayList<Integer>();
		public int mMsgType;
		public int mTurnType;
		public int mPlayLevel;
		public int mRoadType;
		public int mNextPlayIndex;
		public int mStartIndex;
		public int mEndIndex;
		/**
		 * A field of its own, separate from maneuverIndex, so writing one leaves the other
		 * unchanged.
		 */
		public int mManuverIndex;
		public Rect mBounds;
	}

	/**
	 * One maneuver as shown to the driver: its text, distance, position, icon action, arrow
	 * position, car angle and the traffic sections for that stretch.
	 */
	public static class MActionInfo {
		@Override
		public String toString() {
			// Builds mTmcSection.length objects, each holding the section's states. It adds ends
			// when mode is 1 and pixels when mode is 2; any other mode gives states alone. A
			// JSONException is printed and the partly filled object is still appended, so the
			// array always has length entries.
			JSONArray ja = new JSONArray();
			for (int i = 0; i < mTmcSection.length; i++) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("states", mTmcSection.states);
					switch (mTmcSection.mode){
					case 1:
						jo.put("ends", mTmcSection.ends);
						break;

					case 2:
						jo.put("pixels", mTmcSection.pixels);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ja.put(jo);
			}
			return "{info=" + mInfo + ", tmc=" + ja + "}";
		}

		public MActionInfo(String info, int dis, Point actPt,int action, int arrowPosition, float angle,TmcSections section) {
			mInfo = info;
			mDis = dis;
			mActPoint = actPt;
			mAction = action;
			this.mArrowPosition = arrowPosition;
			this.mCarAngle = angle;
			this.mTmcSection = section;
		}

		public TmcSections getTmcSection() {
			return mTmcSection;
		}

		public void setTmcSection(TmcSections mTmcSection) {
			this.mTmcSection = mTmcSection;
		}

		/**
		 * The -1 default is always replaced, since the only constructor assigns arrowPosition.
		 */
		public int mArrowPosition = -1;
		public float mCarAngle;
		public String mInfo;
		public int mDis;
		public Point mActPoint;
		public int mAction;
		public TmcSections mTmcSection;

		public String getInfo() {
			return mInfo;
		}

		public void setInfo(String mInfo) {
			this.mInfo = mInfo;
		}

		public int getDis() {
			return mDis;
		}

		public void setDis(int mDis) {
			this.mDis = mDis;
		}

		public Point getActPoint() {
			return mActPoint;
		}

		public void setActPoint(Point mActPoint) {
			this.mActPoint = mActPoint;
		}

		public int getAction() {
			return mAction;
		}

		public void setAction(int mAction) {
			this.mAction = mAction;
		}

		public int getArrowPosition() {
			return mArrowPosition;
		}

		public void setArrowPosition(int mAction) {
			this.mArrowPosition = mAction;
		}

		public float getCarAngle() {
			return mCarAngle;
		}

		public void setCarAngle(float mAngle) {
			this.mCarAngle = mAngle;
		}
	}

	public double getDis() {
		return mDis;
	}

	public void setDis(double mDis) {
		this.mDis = mDis;
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		this.mTime = time;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public void setZoomLevel(int mZoomLevel) {
		this.mZoomLevel = mZoomLevel;
	}

	public Rect getRect() {
		return mRect;
	}

	public void setRect(Rect mRect) {
		this.mRect = mRect;
	}

	public int getLat() {
		return mLat;
	}

	public void setLat(int mLat) {
		this.mLat = mLat;
	}

	public int getLon() {
		return mLon;
	}

	public void setLon(int mLon) {
		this.mLon = mLon;
	}

	public int getRoadNum() {
		return mRoadNum;
	}

	public void setRoadNum(int mRoadNum) {
		this.mRoadNum = mRoadNum;
	}

	public ArrayList<Point> getLinePath() {
		return mLinePath;
	}

	public void setLinePath(ArrayList<Point> mLinePath) {
		this.mLinePath = mLinePath;
	}

	public MRoutePoisInfo getRoutePoisInfo() {
		return mRoutePoisInfo;
	}

	public void setRoutePoisInfo(MRoutePoisInfo mRoutePoisInfo) {
		this.mRoutePoisInfo = mRoutePoisInfo;
	}

	public Vector<RouteSegInfo> getSegInfos() {
		return mSegInfos;
	}

	public void setSegInfos(Vector<RouteSegInfo> mSegInfos) {
		this.mSegInfos = mSegInfos;
	}

	public Vector<MActionInfo> getActionInfos() {
		// Builds a new vector on each call, with one MActionInfo per description item in index
		// order. The item's title, distance, position and icon id fill the entry, the index i
		// becomes the arrow position and the car angle is fixed at -99. For a route with 3 items
		// the arrow positions are 0, 1 and 2; with no items the vector is empty.
		Vector<MActionInfo> v = new Vector<MActionInfo>();
		int length = mRouteBase.getDescriptionNumber();
		for (int i = 0; i < length; i++) {
			RouteDescriptionItem d = mRouteBase.getDescriptionItem(i,
					Integer.MAX_VALUE);
			MActionInfo ai = new MActionInfo(d.title, d.distance, d.position,
					d.iconId, i, -99, mRouteBase.getDescriptionItemTmcSection(i));
			v.add(ai);
		}
		return v;
	}

	/**
	 * Only the route base is set here; every public field stays null or zero until a caller fills
	 * it.
	 */
	public MRouteInfo(RouteBase rb) {
		mRouteBase = rb;
	}

	@Deprecated
	public RouteBase getRouteBase() {
		return mRouteBase;
	}

	public RoutePlan getRoutePlan() {
		// Lazy cache: the first call asks the route base and later calls return the same plan. If
		// getPlan returns null, the next call asks again. isAvoidCongestion reads the plan through
		// this method, so it sees the cached plan.
		if (mRoutePlan == null) {
			mRoutePlan = mRouteBase.getPlan();
		}
		return mRoutePlan;
	}

	public TmcSections getTmcBarPixelInfo(int widthOrHeightPixel) {
		// The pixel count goes to getTmcBar unchanged, and the returned sections come from the
		// route base on each call.
		return mRouteBase.getTmcBar(widthOrHeightPixel);
	}

	/**
	 * @Description:判断是否为躲避拥堵路线
	 * @return boolean
	 */

	public boolean isAvoidCongestion() {
		return getRoutePlan().getUseTmc();
	}

	/**
	 * @Description:TMC是否存在
	 * @return boolean
	 */
	public boolean isTmcSupported() {
		// Goes through the deprecated getRouteBase, which returns the same mRouteBase field, so
		// this behaves like a direct call.
		return getRouteBase().isTmcSupported();
	}

	/**
	 *
	 * @Description:getter方法
	 * @description：得到description
	 * @return String
	 */

	public String getDescription() {
		return description;
	}

	/**
	 *
	 * @Description:使用setter
	 * @param description
	 *            void
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public boolean hasToll() {
		// Asked of the route base on each call; the answer is not stored.
		return mRouteBase.hasToll();
	}
}
