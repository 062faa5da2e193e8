package com.ellaza.android.trybuynavi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import com.ellaza.android.maps.MapController;
import com.ellaza.android.overlay.GLAnnotIconInfo;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.map.PolylineOverlay;

/**
 * A bus or walking route on the map: its line through the segments' action points, and a
 * current segment that the bottom bar steps through (its point centred, its description in the
 * bubble).
 */
public class LineViewController {

	private Context mContext;
	private RouteObject mRouteObject;
	private PolylineOverlay mLine;
	/** the segments that have an action point, in route order */
	private List<RouteObject.SegInfo> mSegs = new ArrayList<RouteObject.SegInfo>();
	private int mPosition = 0;

	public LineViewController(Context context) {
		mContext = context;
	}

	private MapController getController() {
		return NaviManager.getNaviManager().getNaviMapView().getController();
	}

	public void setRouteObject(RouteObject routeObject) {
		mRouteObject = routeObject;
	}

	public RouteObject getRouteObject() {
		return mRouteObject;
	}

	/** Draws the route's line and shows the segment at index. */
	public void showLineUI(int index) {
		removeLine();
		mSegs.clear();
		if (mRouteObject == null) {
			return;
		}
		for (RouteObject.SegInfo seg : mRouteObject.getSegInfos()) {
			if (seg != null && seg.getActPoint() != null) {
				mSegs.add(seg);
			}
		}
		if (mSegs.size() > 1) {
			Point[] points = new Point[mSegs.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = mSegs.get(i).getActPoint();
			}
			mLine = new PolylineOverlay(points, false);
			mLine.setColor(mContext.getResources().getColor(R.color.line_cursor_color));
			mLine.setWidth(6);
			getController().addOverlay(mLine);
		}
		showRouteAtIndex(index);
	}

	public int getLineSize() {
		return mSegs.size();
	}

	/** Moves to position (kept inside the route); true when it is the first or the last one. */
	public boolean setRoutePosition(int position) {
		if (mSegs.isEmpty()) {
			return true;
		}
		if (position < 0) {
			position = 0;
		}
		if (position > mSegs.size() - 1) {
			position = mSegs.size() - 1;
		}
		mPosition = position;
		return mPosition == 0 || mPosition == mSegs.size() - 1;
	}

	/** Steps by delta and shows the segment reached; true at either end of the route. */
	public boolean dealRoutePosition(int delta) {
		boolean end = setRoutePosition(mPosition + delta);
		showRouteAtIndex(mPosition);
		return end;
	}

	/** Centres the segment at position and shows its description in the bubble. */
	public boolean showRouteAtIndex(int position) {
		boolean end = setRoutePosition(position);
		if (mSegs.isEmpty()) {
			return end;
		}
		RouteObject.SegInfo seg = mSegs.get(mPosition);
		Point point = seg.getActPoint();
		POIObject poi = new POIObject();
		poi.setLon(point.x);
		poi.setLat(point.y);
		poi.setStation(true);
		poi.setName(seg.getInfo());
		GLAnnotIconInfo iconInfo = new GLAnnotIconInfo();
		iconInfo.iconId = 1101;
		iconInfo.iconPvoit = new PointF(0.5f, 0.98f);
		MMarker marker = new MMarker(poi, iconInfo);
		marker.mIsDetailTip = false;
		OverlayBubble bubble = NaviManager.getNaviManager().getBubbleOverlay();
		bubble.clean();
		bubble.addOverlay(marker);
		getController().setMapCenter(point);
		return end;
	}

	private void removeLine() {
		if (mLine != null) {
			getController().removeOverlay(mLine);
			mLine = null;
		}
	}

	public void clearLineView() {
		removeLine();
		mSegs.clear();
		mPosition = 0;
		mRouteObject = null;
	}
}
