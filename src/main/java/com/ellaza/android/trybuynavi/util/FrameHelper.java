/*
 * Static helpers used across the app. They turn two map points into a Chinese compass word plus a
 * distance string, page POI lists, highlight text, show or hide views inside a cached common_area
 * container, wrap SharedPreferences reads and writes, and run a one-time shutdown. Points are
 * integers in hundred-thousandths of a degree, with x as longitude and y as latitude, and
 * distances in metres come from NaviCoreUtil. State is shared by every caller: the cached
 * container, the km-per-degree scratch values written by the direction methods, the cached display
 * metrics, a serial counter and the exit flag. setAppContext must run before setExit, which passes
 * the stored context on.
 */
package com.ellaza.android.trybuynavi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataNotificationManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LoadSerailManager;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardUtil;
import com.ellaza.mapdal.NaviCoreUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

public class FrameHelper {

	private static int mLastSerial = 0;
	private static boolean mExit = false;
	private static Context mAppContext = null;
	private static DisplayMetrics mDisplayMetrics;

	/**
	 * Stays 1 in the shown code. Both km-per-degree values are divided by it, so it cancels out of
	 * the direction ratio.
	 */
	private static double cosineElevation = 1;
	/**
	 * Mean Earth radius in kilometres, so distanceOfSphere returns kilometres.
	 */
	public static double RADIUS = 6371.004;

	// 引擎使用的距离单位取值
	public static enum DistanceUnit{
		CN{int toEngineValue(){return 1;}}, 
		EN{int toEngineValue(){return 3;}};
		
		abstract int toEngineValue();
	}
	
	/**
	 * 以系统当前位置将指定的点转换为方位说明和距离 <地址>位于你的<方位><距离>
	 * 
	 * @param designatedP
	 *            传入的指定点
	 * @param distanceUnit
	 *            距离单位,公制，或者英制 
	 * @return 方位距离说明
	 */
	public static String describeDirectionAndDistanceByMyLocation(Point designatedP, DistanceUnit distanceUnit) {
		// Falls back to the last origin when there is no current position. A null point yields an
		// empty string, and nearDistance 0 means only a zero distance reads as 附近.
		Point centerP = NaviApplication.getInstance().getMyPosPoiOrLastOrigPoint().getPoint();
		return centerP == null ? "" : describeDirectionAndDistance(centerP, designatedP, 0, distanceUnit);
	}

	/**
	 * 将指定的点转换为方位说明和距离 <地址>位于你的<方位><距离>
	 * 
	 * @param centerP
	 *            中心点
	 * @param designatedP
	 *            传入的指定点
	 * @param nearDistance
	 *            附近的距离
	 * @param distanceUnit
	 *            距离单位
	 * @return 方位距离说明
	 */
	public static String  describeDirectionAndDistance(Point centerP, Point designatedP, int nearDistance, DistanceUnit distanceUnit) {
		int distance = calculateDistance(designatedP, centerP);//两点之间的空间距离，单位:米。
		
		String distanceStr;
		// At or under nearDistance metres the direction is skipped and only 附近 is returned.
		// Otherwise the compass word is put in front of the formatted distance.
		if (distance <= nearDistance) {
			distanceStr = "附近";
		} else {
			String directionStr = calculateDirection(centerP, designatedP);
			distanceStr = directionStr + formatDistance(distance, distanceUnit);
		}
		return distanceStr;
	}

	/**
	 * 计算距离格式:123m or 1.2km
	 * 
	 * @param distance 距离
	 * @param distanceUnit 距离单位
	 * @return 距离String
	 */
	public static String formatDistance(int distance, DistanceUnit distanceUnit) {
		// The engine formats the metres using the unit code of the chosen enum constant and
		// returns an object whose distanceString is taken.
		return NaviCoreUtil.distance2String(distance, distanceUnit.toEngineValue(), true).distanceString;
	}

	/**
	 * 计算方位. 
	 * 
	 * @param centerP
	 *            点P1
	 * @param designatedP
	 *            点P2
	 * @return 返回P2相对于P1的方向。
	 */
	public static String calculateDirection(Point centerP, Point designatedP) {
		
		// Dividing by 100000.0 turns the integer coordinates into degrees.
		double startLon = centerP.x / 100000.0;
		double startLat = centerP.y / 100000.0;
		double endLon = designatedP.x / 100000.0;
		double endLat = designatedP.y / 100000.0;
		String direction = "";
		if ((startLon == endLon) && (startLat == endLat)) {
			direction = "正中";
		} else {
			// agl is a bearing clockwise from north: 90 is east, 180 south and 270 west. Due north
			// is set to 360, which the sector test below also reads as 北.
			double agl = 0;
			if (endLon == startLon) {
				if (endLat > startLat) {
					agl = 360;
				} else {
					agl = 180;
				}
			} else if (endLat == startLat) {
				if (endLon > startLon) {
					agl = 90;
				} else {
					agl = 270;
				}
			} else {
				// Scaling each degree difference by its kilometre length accounts for longitude
				// degrees shrinking away from the equator. Example: centre (11600000, 4000000) and
				// target (11601000, 4001000) are 0.01° apart each way. At 40° latitude, about 85.2
				// km per longitude degree and 111.2 km per latitude degree give atan(0.766) ≈
				// 37.5°, which maps to 东北.
				kmPerDegreeX = distanceOfSphere(startLon, startLat, startLon + 1, startLat) / cosineElevation;
				kmPerDegreeY = distanceOfSphere(startLon, startLat, startLon, startLat + 1) / cosineElevation;
				 agl = Math.toDegrees(Math.atan(Math.abs(endLon - startLon) *
				 kmPerDegreeX / (Math.abs(endLat - startLat) * kmPerDegreeY)));
				// atan of the absolute ratio gives 0..90. The branches fold it into its quadrant:
				// north-east stays as is, north-west becomes 360 − a, south-west 180 + a and
				// south-east 180 − a.
				if (endLon > startLon && endLat > startLat) {
				} else if (endLon < startLon && endLat > startLat) {
					agl = 360 - agl;
				} else if (endLon < startLon && endLat < startLat) {
					agl = 180 + agl;
				} else if (endLon > startLon && endLat < startLat) {
					agl = 180 - agl;
				}
			}
			// Each of the eight sectors spans 45° centred on its compass point, so 22.5 is the
			// half-width around north.
			if ((agl < 22.5) || (agl > 337.5)) {
				direction = "北";
			} else if ((agl >= 22.5) && (agl <= 67.5)) {
				direction = "东北";
			} else if ((agl > 67.5) && (agl < 112.5)) {
				direction = "东";
			} else if ((agl >= 112.5) && (agl <= 157.5)) {
				direction = "东南";
			} else if ((agl > 157.5) && (agl < 202.5)) {
				direction = "南";
			} else if ((agl >= 202.5) && (agl <= 247.5)) {
				direction = "西南";
			} else if ((agl > 247.5) && (agl < 292.5)) {
				direction = "西";
			} else {
				direction = "西北";
			}
		}
		return direction;
	}

	/**
	 * 计算两点之间的空间距离，单位:米。
	 * 
	 * @param firstPoint
	 *            点1
	 * @param secondPoint
	 *            点2
	 * @return int 距离
	 */
	public static int calculateDistance(Point firstPoint, Point secondPoint) {
		return NaviCoreUtil.distance(firstPoint, secondPoint);
	}

	/**
	 * setExit reads the stored context when it saves load serials, so this must be called before
	 * any shutdown.
	 */
	public static void setAppContext(Context context) {
		mAppContext = context;
	}


	public static Context getAppContext() {
		return mAppContext;
	}

	/**
	 * Pre-increments the shared counter, so the first value is 1 and each later call returns one
	 * more.
	 */
	public static int getSerial() {
		++mLastSerial;
		return mLastSerial;
	}

	/**
	 * Replaces whatever the container held with the child, stretched to fill it, and makes it
	 * visible. Nothing happens when no container is found.
	 */
	public static void showView(IActivityProxy proxy, View child) {		
		if (getLayoutParent(proxy) != null) {
			getLayoutParent(proxy).removeAllViews();
			getLayoutParent(proxy).addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			getLayoutParent(proxy).setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Clears the container and makes its background transparent. Both the common_area layout and
	 * the child are sized to their content, and the layout is centred in its parent.
	 */
	public static void showView(IActivityProxy proxy, View child,boolean isCallService) {
		if (getLayoutParent(proxy) != null) {
			getLayoutParent(proxy).removeAllViews();
			getLayoutParent(proxy).setBackgroundResource(R.color.transparent);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout layout = (RelativeLayout) proxy.findViewById(R.id.common_area);
			layout.setLayoutParams(layoutParams);
			getLayoutParent(proxy).addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			getLayoutParent(proxy).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Once a container is cached, parentView is not searched, so the child lands in whichever
	 * container was cached first.
	 */
	public static void showView(View parentView, View child) {
		getLayoutParent(parentView).removeAllViews();
		getLayoutParent(parentView).addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getLayoutParent(parentView).setVisibility(View.VISIBLE);
	}

	/**
	 * Only changes visibility; the current children stay.
	 */
	public static void showView(Context context) {
		 getLayoutParent(context).setVisibility(View.VISIBLE);
	}
	
	public static void hideViewWithoutRemove(IActivityProxy proxy) {
		getLayoutParent(proxy).setVisibility(View.GONE);
	}

	public static void hideViewWithoutRemove(Context context) {
		getLayoutParent(context).setVisibility(View.GONE);
	}


	/**
	 * Removes the children before hiding, unlike hideViewWithoutRemove, so a later
	 * showView(Context) shows an empty container.
	 */
	public static void hideView(IActivityProxy proxy) {
		getLayoutParent(proxy).removeAllViews();
		getLayoutParent(proxy).setVisibility(View.GONE);
	}

	public static void hideView(View parentView) {
		getLayoutParent(parentView).removeAllViews();
		getLayoutParent(parentView).setVisibility(View.GONE);
	}

	public static void removeView(IActivityProxy proxy) {
		getLayoutParent(proxy).removeAllViews();
	}
	
	// 缓存的 common_area 容器，首次获取后复用
	private static ViewGroup mLayoutParent;	
	
	/**
	 * Each successful lookup is cached for later calls. The context and view variants reuse it
	 * whatever they pass; this variant looks again and replaces it when the proxy has one. A null
	 * result is not cached, so the next call looks again.
	 */
	public static ViewGroup getLayoutParent(IActivityProxy proxy) {	
		ViewGroup found = (RelativeLayout) proxy.findViewById(R.id.common_area);
		if (found != null) {
			mLayoutParent = found;
		}
		return mLayoutParent;
	}
	/**
	 * Looks the container up only while nothing is cached. The Context must be an Activity for the
	 * cast to succeed.
	 */
	public static ViewGroup getLayoutParent(Context proxy) {
		
		if (mLayoutParent == null) {
			mLayoutParent = (RelativeLayout) ((Activity)proxy).findViewById(R.id.common_area);
		}
		return mLayoutParent;
	}
	
	/**
	 * Also searches only while the cache is empty, starting from parentView.
	 */
	public static ViewGroup getLayoutParent(View parentView) {
		if (mLayoutParent == null) {
			mLayoutParent = (RelativeLayout) parentView.findViewById(R.id.common_area);
		}
		return mLayoutParent;
	}

	public static void hideSoftKeyword(Context context, View v) {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null view is skipped, since its window token is what identifies the window to hide the
		// keyboard from.
		if ((im != null) && (v != null)) {
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

	public static void showSoftKeyword(Context context, EditText edit) {
		// Focus is requested first so that the toggled keyboard targets this field.
		edit.requestFocus();
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static List<POIObject> getSubPageList(List<POIObject> srcList, int PageSize, int currentIndex) {
		List<POIObject> retList = new LinkedList<POIObject>();
		int count = srcList.size();
		// Integer division rounds currentIndex down to the start of its page. With PageSize 10 and
		// currentIndex 23 the page is 20..29, so a list of 25 returns items 20 to 24. A PageSize
		// of 0 throws ArithmeticException, and a start past the end returns an empty list.
		int startIndex = currentIndex / PageSize * PageSize;
		int endIndex = startIndex + PageSize;
		int index = 0;
		for (index = startIndex; index < count; ++index) {
			if (index >= endIndex) {
				break;
			}
			retList.add(srcList.get(index));
		}
		return retList;
	}

	public static String getPOIPlaceMessage(Context context, POIObject poi1,POIObject poi2) {
		String dis = "";
		// The direction runs from poi1 towards poi2. Distances under 5 metres give an empty
		// string.
		String direction = getDirection(poi1,poi2);
		int distance = getDistance(poi2, poi1);
		if (distance >= 5) {
			if (distance < 1000) {
				dis += direction + formatStringLength("" + distance, 8) + "米";
			} else if (distance < 1000000) {
				// Kilometres are truncated by integer division, so 1999 m becomes 1 padded to six
				// characters before 千米.
				dis += direction + formatStringLength("" + distance / 1000, 6) + "千米";
			} else if (distance < 1000000000) {
				dis += direction + formatStringLength("" + distance / 1000 / 1000, 4) + "千公里";
			} else {
				dis += direction + formatStringLength("" + distance, 8) + "米";
			}
		}
		return dis;
	}
	
	public static String getPOIPlaceMessage(Context context,POIObject fet) {
		
		String dis = "";
		//获取中心点
		POIObject centerPoint = ((NaviApplication)((Activity)context).getApplication()).getMyPosPoi();
		if(centerPoint!=null){
			int angle = getAngle(centerPoint, fet);
			int distance = getDistance(centerPoint, fet);
			dis = formatPlace(angle, distance);
		}
		return dis;
	}

	/**
	 * Four tiers: under 1000 in metres padded to 8, under a million in whole kilometres padded to
	 * 6, and under a billion in thousands of kilometres padded to 4. Anything larger falls back to
	 * metres.
	 */
	public static String formatDistance(int distance) {
		String dis = "";
		if (distance < 1000) {
			dis += formatStringLength("" + distance, 8) + "米";
		}
		else if (distance < 1000000) {
			dis += formatStringLength("" + distance / 1000, 6) + "千米";
		}
		else if (distance < 1000000000) {
			dis += formatStringLength("" + distance / 1000 / 1000, 4) + "千公里";
		}
		else {
			dis += formatStringLength("" + distance, 8) + "米";
		}
		return dis;
	}
		
	/**
	 * Expects the angle from getAngle, counterclockwise from east, so 0 is 正东, 90 is 正北, 180 is 正西
	 * and 270 is 正南. Because angle is an int it never equals a .5 boundary.
	 */
	private static String formatPlace(int angle, int distance) {
		String dis = "";
		if (distance < 1000) {
			dis += formatStringLength("" + distance, 8) + "米";
		} else if (distance < 1000000) {
			dis += formatStringLength("" + distance / 1000, 6) + "千米";
		} else if (distance < 1000000000) {
			dis += formatStringLength("" + distance / 1000 / 1000, 4) + "千公里";
		} else {
			dis += formatStringLength("" + distance, 8) + "米";
		}

		if ((angle < 22.5) || (angle > 337.5)) {
			dis = "正东" + dis;
		} else if ((angle > 22.5) && (angle < 67.5)) {
			dis = "东北" + dis;
		} else if ((angle > 67.5) && (angle < 112.5)) {
			dis = "正北" + dis;
		} else if ((angle > 112.5) && (angle < 157.5)) {
			dis = "西北" + dis;
		} else if ((angle > 157.5) && (angle < 202.5)) {
			dis = "正西" + dis;
		} else if ((angle > 202.5) && (angle < 247.5)) {
			dis = "西南" + dis;
		} else if ((angle > 247.5) && (angle < 292.5)) {
			dis = "正南" + dis;
		} else if ((angle > 292.5) && (angle < 337.5)) {
			dis = "东南" + dis;
		}
		return dis;
	}

	// 左侧补空格后截取末尾 len 个字符
	private static String formatStringLength(String srcString, int len) {
		// Shorter text ends up right-aligned, and longer text loses its leading characters. "42"
		// with len 8 gives six spaces then 42, while "1234567890" with len 8 gives "34567890".
		String retStr = "          ";
		retStr = retStr + srcString;
		retStr = retStr.substring(retStr.length() - len);
		return retStr;
	}

	/**
	 * Works on raw coordinate differences rather than kilometres and returns truncated degrees
	 * counterclockwise from east. For example, dx 1 and dy 1 give 45. A negative dy mirrors the
	 * acos result to 360 minus it. Coincident points make cos NaN, which the int cast turns into
	 * 0.
	 */
	private static int getAngle(POIObject firstFet, POIObject secondFet) {
		int deg = 0;
		int x = (secondFet.getLon() - firstFet.getLon());
		int y = (secondFet.getLat() - firstFet.getLat());
		double hyp = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		double cos = x / hyp;
		deg = (int) Math.toDegrees(Math.acos(cos));
		if (y < 0) {
			deg = 360 - deg;
		} else if ((y == 0) && (x < 0)) {
			deg = 180;
		}
		return deg;
	}
	
	/**
	 * Same bearing logic as calculateDirection, with coordinates taken from the two POIs. It also
	 * writes the shared km-per-degree fields.
	 */
	public static String getDirection(POIObject firstPoi, POIObject secondPoi) {
		double startLon = firstPoi.getLon() / 100000.0;
		double startLat = firstPoi.getLat() / 100000.0;
		double endLon = secondPoi.getLon() / 100000.0;
		double endLat = secondPoi.getLat() / 100000.0;
		String direction = "";
		if ((startLon == endLon) && (startLat == endLat)) {
			direction = "正中";
		} else {
			double agl = 0;
			if (endLon == startLon) {
				if (endLat > startLat) {
					agl = 360;
				} else {
					agl = 180;
				}
			} else if (endLat == startLat) {
				if (endLon > startLon) {
					agl = 90;
				} else {
					agl = 270;
				}
			} else {
				kmPerDegreeX = distanceOfSphere(startLon, startLat, startLon + 1, startLat) / cosineElevation;
				kmPerDegreeY = distanceOfSphere(startLon, startLat, startLon, startLat + 1) / cosineElevation;
				agl = Math.toDegrees(Math.atan(Math.abs(endLon - startLon) * kmPerDegreeX
						/ (Math.abs(endLat - startLat) * kmPerDegreeY)));
				if (endLon > startLon && endLat > startLat) {
				} else if (endLon < startLon && endLat > startLat) {
					agl = 360 - agl;
				} else if (endLon < startLon && endLat < startLat) {
					agl = 180 + agl;
				} else if (endLon > startLon && endLat < startLat) {
					agl = 180 - agl;
				}
			}
			if ((agl < 22.5) || (agl > 337.5)) {
				direction = "北";
			} else if ((agl >= 22.5) && (agl <= 67.5)) {
				direction = "东北";
			} else if ((agl > 67.5) && (agl < 112.5)) {
				direction = "东";
			} else if ((agl >= 112.5) && (agl <= 157.5)) {
				direction = "东南";
			} else if ((agl > 157.5) && (agl < 202.5)) {
				direction = "南";
			} else if ((agl >= 202.5) && (agl <= 247.5)) {
				direction = "西南";
			} else if ((agl > 247.5) && (agl < 292.5)) {
				direction = "西";
			} else {
				direction = "西北";
			}
		}
		return direction;
	}
	
	/**
	 * Scratch values overwritten on every off-axis call of either direction method and read right
	 * afterwards.
	 */
	private static double kmPerDegreeX = 0;
	private static double kmPerDegreeY = 0;

	/**
	 * Spherical law of cosines: the central angle between the two points times RADIUS, in
	 * kilometres. One degree of latitude comes to about 111.2 km, and one degree of longitude at
	 * 40° latitude to about 85.2 km.
	 */
	public static double distanceOfSphere(double lon1, double lat1, double lon2, double lat2) {
		double rlon1 = Math.toRadians(lon1);
		double rlat1 = Math.toRadians(lat1);
		double rlon2 = Math.toRadians(lon2);
		double rlat2 = Math.toRadians(lat2);
		double data = Math.acos(Math.cos(rlat2) * Math.cos(rlat1) * Math.cos(rlon2 - rlon1) + Math.sin(rlat2)
				* Math.sin(rlat1))
				* RADIUS;
		return data;
	}
	
	public static int getDistance(POIObject firstFet, POIObject secondFet) {
		return NaviCoreUtil.distance(firstFet.getPoint(), secondFet.getPoint());
	}

	/**
	 * A blank source gives an empty Spanned, and a blank highlight renders the source as HTML
	 * unchanged. Otherwise every occurrence of hightStr is wrapped in a font tag. The colour keeps
	 * its last six hex digits, dropping alpha: 0xFFFF0000 becomes ff0000.
	 */
	public static CharSequence getHtmlString(String srcStr, String hightStr, int color) {
		CharSequence retSeq = null;
		if (srcStr == null || "".equals(srcStr) || "".equals(srcStr.trim())) {
			retSeq = Html.fromHtml("");
		} else {
			if ((hightStr == null) || ("".equals(hightStr)) || ("".equals(hightStr.trim()))) {
				retSeq = Html.fromHtml(srcStr);
			} else {
				String colorString = formatStringLength(Integer.toHexString(color), 6);
				String tempStr = hightStr;
				hightStr = "<font color='#" + colorString + "'>" + hightStr + "</font>";

				retSeq = Html.fromHtml(srcStr.replace(tempStr, hightStr));
			}
		}
		return retSeq;
	}

	/*
	 * 返回一个指定颜色的高亮字符串
	 */
	public static CharSequence getHtmlString(String srcStr, String[] items, int color) {
		CharSequence retSeq = null;
		if (srcStr == null || "".equals(srcStr) || "".equals(srcStr.trim())) {
			retSeq = Html.fromHtml("");
		} else {
			if ((items == null) || (items.length == 0)) {
				retSeq = Html.fromHtml(srcStr);
			} else {
				String retStr = srcStr;
				String colorString = formatStringLength(Integer.toHexString(color), 6);
				int count = items.length;
				// Items are applied in order to the growing string, so later items are matched
				// against text that already contains the earlier font tags.
				for (int i = 0; i < count; ++i) {
					retStr = retStr.replace(items[i], "<font color='#" + colorString + "'>" + items[i] + "</font>");
				}
				retSeq = Html.fromHtml(retStr);

			}
		}
		return retSeq;
	}

	public static String ConvertNumberToString(double src, int fractionDigits) {
		// Uses the default locale's number format, so grouping and decimal separators follow it.
		// For example, 1234.567 with 2 digits gives 1,234.57 in an English locale.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(fractionDigits);
		return df.format(src);
	}

	public static String ConvertSizeToString(double size, int inUnit, int outUnit, int fractionDigits, String unitExt) {
		double tempSize = 0.0f;
		if (inUnit > outUnit) {
			// The units are integer sizes in a common base, and their ratio uses integer division.
			// 2048 with inUnit 1 and outUnit 1024 gives 2048 / 1024 = 2, and equal units divide by
			// 1.
			tempSize = size * (inUnit / outUnit);
		} else {
			tempSize = size / (outUnit / inUnit);
		}
		return FrameHelper.ConvertNumberToString(tempSize, fractionDigits) + unitExt;
	}

	/**
	 * Only the first call with true runs the teardown. It closes notifications, saves load serials
	 * with the app context, then releases the sdcard, network and license helpers. Later calls,
	 * and any call with false, change nothing.
	 */
	public synchronized static void setExit(boolean exit) {
		if (!mExit) {
			if (exit) {
				mExit = exit;
				DataNotificationManager.tryCloseSoft();
				LoadSerailManager.saveLoadSerialManager(getAppContext());
				SdcardUtil.unInitInstance();
				NetInfoUtil.uninitInstance();
				LicenseCheck.unInit(false);
			}
		}
	}

	public static void saveSharedTime(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, System.currentTimeMillis());
		// commit writes synchronously, and the stored value is milliseconds since the epoch.
		// readSharedTime returns 0 for a missing key.
		editor.commit();
	}

	public static long readSharedTime(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(key, 0);
	}

	public static void saveSharedData(Context context, String key,String content) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, content);
		editor.commit();
	}

	public static String readSharedData(Context context, String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as an empty string.
		return preferences.getString(key, "");
	}
	
	public static void saveSharedInt32(Context context, String key,int content) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, content);
		editor.commit();
	}

	public static int readSharedInt32(Context context, String key, int defValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(key, defValue);
	}
	

	public synchronized static boolean getExit() {
		return mExit;
	}

	
	public static double getDensity(Context context) {
		// Measured once from the first Activity passed in and then cached, so later calls ignore
		// the context.
		if (mDisplayMetrics == null) {
			mDisplayMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			Log.d("TEST", "density:" + mDisplayMetrics.density);
		}
		return mDisplayMetrics.density;
	}
	
	/**
	 * Returns null when no NaviManager or map view exists yet, so callers must check.
	 */
	public static MapController getMapController() {
		NaviMapView naviMapView = getMapView();
		if (naviMapView != null) {
			return naviMapView.getController();
		}
		return null;
	}

	public static NaviMapView getMapView() {
		NaviManager naviManager = NaviManager.getNaviManager();
		if (naviManager != null) {
			return naviManager.getNaviMapView();
		}
		return null;
	}

	public static NaviController getNaviController() {
		NaviManager naviManager = NaviManager.getNaviManager();
		if (naviManager != null) {
			return naviManager.getNaviController();
		}
		return null;
	}
	
}
