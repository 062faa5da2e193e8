/*
 * Converts navigation engine data into the app's own models. Session2NaviData copies a session
 * snapshot into NaviData. RouteBase2MRoute builds an MRouteInfo whose centre and zoom level come
 * from the route's bounding box: intToDouble turns the box edges into decimals, getCenter averages
 * them, and getLevel picks steps via getFitLevel. toAngle gives the direction between two screen
 * points.
 */
package com.ellaza.android.framework.navi;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.RouteBase;

import java.util.ArrayList;

public class MUtil {
	private static double[] LON_STEPS = new double[] { 90, 40, 20, 10, 5, 2,
			1, 0.5, 0.2,
			0.1, 0.05,
			0.02, 0.01, 0.005 };

	private static double[] LAT_STEPS = new double[] { 90, 32, 16, 8, 4, 1.6,
			0.8, 0.4, 0.16, 0.08000000000000002, 0.04000000000000001, 0.016, 0.008, 0.004 };

	private static int IMAGE_WIDTH = 300;// 图片宽
	private static int IMAGE_HEIGHT = 300;

	static void Session2NaviData(NaviSessionData sessionData, NaviData naviData) {
		naviData.mCarPoint = sessionData.carPos;
		naviData.mCarRotate = 90 - sessionData.carOri;
		naviData.mDistanceToNextTurn = sessionData.distanceToTurn;
		naviData.mTurnIconDistance = sessionData.turnIconDistance;
		naviData.mHasTurn = sessionData.hasTurn;
		naviData.mSuggestedMapScale = sessionData.suggestedMapScale;
		naviData.mCarDrifting = sessionData.drifting;
		naviData.mTurnDistanceStr = sessionData.turnDistanceStr;
		naviData.mCurSpeed = sessionData.speed;
		naviData.mPoisitionForDetail = sessionData.curManeuverLength;
		naviData.mCurrentRoadName = sessionData.roadName;
		naviData.mNextRoadName = sessionData.nextRoadName;
		naviData.mRemainTime = sessionData.remainingTime;
		naviData.mTurnImgIndex = sessionData.turnIcon;
		naviData.mTotalDistance = sessionData.routeLength;
		naviData.mDistanceToEnd = sessionData.routeLength
				- sessionData.travelledDistance;
		// Together with the earlier assignment, this gives 360 minus carOri, wrapped into 0..359
		// for carOri from 0 to 359: carOri 30 gives 60 and then 330, while carOri 0 gives 90 and
		// then 0.
		naviData.mCarRotate = naviData.mCarRotate < 90 ? naviData.mCarRotate + 270
				: naviData.mCarRotate - 90;
		naviData.mMapScale = sessionData.suggestedMapScale;
		naviData.mTurnIconProgress = sessionData.turnIconProgress;
	}

	static MRouteInfo RouteBase2MRoute(RouteBase routeBase, int mWidth,
			int mHeight) {
		MRouteInfo routeInfo = new MRouteInfo(routeBase);
		ArrayList<Point> pathList = new ArrayList<Point>();
		ArrayList<Point> routePathList = new ArrayList<Point>();
		int segNum = routeBase.getSegmentNumber();
		// routePathList gathers the fine points of all segments, in order, into one polyline for
		// the route.
		for (int i = 0; i < segNum; i++) {
			Point[] point = routeBase.getSegmentFinePoints(i);
			pathList.clear();
			for (int j = 0; j < point.length; j++) {
				pathList.add(point[j]);
				routePathList.add(point[j]);
			}
		}
		Rect boundingBox = routeBase.getBoundingBox();
		routeInfo.setRect(boundingBox);
		routeInfo.mTime = routeBase.getEstimatedTime();
		routeInfo.mDis = routeBase.getLength();

		double maxLon = MUtil.intToDouble(boundingBox.right, 3);
		double maxLat = MUtil.intToDouble(boundingBox.bottom, 2);
		double minLon = MUtil.intToDouble(boundingBox.left, 3);
		double minLat = MUtil.intToDouble(boundingBox.top, 2);

		int level;
		// The view is squared to its shorter side, so 800 by 600 is treated as 600 by 600.
		if (mWidth > mHeight) {
			mWidth = mHeight;
		} else {
			mHeight = mWidth;
		}

		level = MUtil.getLevel(mWidth, mHeight, minLat, minLon, maxLat, maxLon);
		double[] center = MUtil.getCenter(minLat, minLon, maxLat, maxLon);
		// center[0] is longitude and center[1] is latitude; both are scaled by 100000 and
		// truncated to int.
		routeInfo.mLon = (int) (center[0] * 100000);
		routeInfo.mLat = (int) (center[1] * 100000);
		routeInfo.setZoomLevel(level - 1);
		routeInfo.setLinePath(routePathList);
		routeInfo.setDescription(routeBase.getDescription());
		return routeInfo;
	}

	private static int getLevel(int width, int height, double minLat,
			double minLon, double maxLat, double maxLon) {
		double tempLat = maxLat - minLat;
		double templon = maxLon - minLon;
		// Views wider than 480 scale the spans by width/500, for example 1.6 at 800; narrower
		// views use 1.1.
		double numFit = (width / 500.0);
		if (width <= 480) {
			numFit = 1.1;
		}
		double unitLat = numFit * tempLat * IMAGE_HEIGHT / height;
		double unitLon = numFit * templon * IMAGE_WIDTH / width;
		int zmLat = getFitLevel(unitLat, LAT_STEPS);
		int zmLon = getFitLevel(unitLon, LON_STEPS);
		// Taking the smaller index picks the larger step, so that both spans fit.
		int zmFit = Math.min(zmLat, zmLon);

		return zmFit;
	}

	/**
	 * 返回适合的level级别
	 */
	private static int getFitLevel(double dValue, double[] arrayLevels) {
		int iLevel;
		int levelLen;

		if (null == arrayLevels) {
			levelLen = 0;
		}

		else {
			levelLen = arrayLevels.length;
		}
		// Steps are descending, so the result is the index of the smallest step still at least
		// dValue. For example, 3 against LON_STEPS passes 40, 20, 10 and 5, stops at 2, and gives
		// 4. A value below every step gives the last index, and a null array gives 0.
		for (iLevel = 1; iLevel < levelLen; iLevel++) {
			if (dValue <= arrayLevels[iLevel]) {

			} else
				break;
		}
		return (iLevel - 1);

	}

	private static double intToDouble(int lonlat, int bit) {
		char[] digits = String.valueOf(lonlat).toCharArray();
		// Seven digits put the point after two digits and eight after three, so 11639750 becomes
		// 116.3975; other lengths use the bit passed in.
		if (digits != null && digits.length == 7) {
			bit = 2;
		} else if (digits.length == 8) {
			bit = 3;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length; i++) {
			if (i == bit) {
				sb.append('.');

			}
			sb.append(digits[i]);
		}
		return Double.parseDouble(sb.toString());
	}

	private static double[] getCenter(double minLat, double minLon,
			double maxLat, double maxLon) {
		double centerlat = 0;
		double centerlon = 0;
		// If any bound is not positive, the centre stays at 0, 0.
		if (minLat > 0 && minLon > 0 && maxLat > 0 && maxLon > 0) {
			centerlat = (minLat + maxLat) / 2;
			centerlon = (minLon + maxLon) / 2;
		}
		double[] center = { centerlon, centerlat };
		return center;
	}

	/**
	 * 角度
	 */
	public static float toAngle(int x1, int y1, int x2, int y2) {
		double ori = 0;
		// The horizontal difference is scaled by 0.8 before atan, and screen y grows downward:
		// from (0,0) to (10,-8), x and y are both 8, giving 45 degrees.
		if(x1 != x2){
	    	double x = Math.abs(x1 - x2)*0.8;
	    	double y = Math.abs(y1 - y2);	
	    	if(x2 >= x1){
	    		if(y2 < y1){
	    			ori = Math.atan(y/x) / Math.PI * 180;
	    		}else{
	    			ori = 360-Math.atan(y/x) / Math.PI * 180;
	    		}
	    	}else{
	    		if(y2 < y1){
	    			ori = 180-Math.atan(y/x) / Math.PI * 180;
	    		}else{
	    			ori = 180+Math.atan(y/x) / Math.PI * 180;
	    		}
	    	}
	    }else{
	    	// Vertically aligned or identical points give 90, or 270 when the second point is
	    	// lower on screen.
	    	ori = 90;
	    	if(y2 > y1){
	    		ori = 270;  	
	    	}
	    }
		return (float) ori;
	}

}
