package com.ellaza.android.trybuynavi.map;

import java.util.ArrayList;
import java.util.List;

import com.ellaza.android.maps.MapController;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * A layer of point markers on the map (search results, destinations, start/end/via pins, the
 * user's own points). Each marker's annotation is on the map exactly while the marker is in
 * the list. The layer reaches the map through NaviManager's map view.
 */
public class OverLayPoints {

	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
	/** true for the layer of the user's own points (favourites, often addresses, history) */
	private boolean myPoints = false;
	private MMarker mFocus;

	public OverLayPoints() {
	}

	private MapController getController() {
		return NaviManager.getNaviManager().getNaviMapView().getController();
	}

	public void setMyPoints(boolean myPoints) {
		this.myPoints = myPoints;
	}

	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(MMarker marker) {
		if (marker == null) {
			return;
		}
		mOverlays.add(marker);
		getController().addAnnotation(marker.getAnnot());
	}

	public void addOverlays(List<MMarker> markers) {
		for (MMarker marker : markers) {
			addOverlay(marker);
		}
	}

	/** Out-of-range indices wrap to the other end; an empty layer gives null. */
	public MMarker createItem(int index) {
		if (size() == 0)
			return null;
		int i = index;
		if (i >= size())
			i = 0;
		else if (i < 0)
			i = size() - 1;
		return mOverlays.get(i);
	}

	/** The focused marker shows its callout; the one focused before closes its own. */
	public void setFocus(MMarker marker) {
		if (mFocus != null && mFocus != marker && mFocus.getAnnot() != null) {
			mFocus.getAnnot().setSelected(false);
			mFocus.getAnnot().showCallout(false);
		}
		mFocus = marker;
		if (marker != null && marker.getAnnot() != null) {
			marker.getAnnot().setSelected(true);
			marker.getAnnot().showCallout(marker.mIsDetailTip);
		}
	}

	public MMarker getFocus() {
		return mFocus;
	}

	private void remove(int i) {
		MMarker marker = mOverlays.remove(i);
		getController().removeAnnotation(marker.getAnnot());
		if (marker == mFocus) {
			mFocus = null;
		}
	}

	/** Removes the user's points of one category (1 favourite, 3 often address, 4 history). */
	public void removeAllOverlayByCategory(int category) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			POIObject poi = mOverlays.get(i).mPoi;
			if (poi != null && poi.getCategory() == category) {
				remove(i);
			}
		}
	}

	/** Removes the markers of the point with this identity. */
	public void removeOverlay(POIObject.Key key) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			POIObject poi = mOverlays.get(i).mPoi;
			if (poi != null && poi.generateKey().equals(key)) {
				remove(i);
			}
		}
	}

	public void clean() {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			remove(i);
		}
	}
}
