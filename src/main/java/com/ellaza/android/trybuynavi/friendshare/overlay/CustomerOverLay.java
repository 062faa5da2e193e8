/*
 * Keeps a list of markers in step with annotations on a MapController. Each add appends the marker
 * and adds its annotation, and clean removes every annotation before emptying the list. The pop
 * style chooses which left and right IDs are set on the marker before it is added. Annotation
 * clicks in areas 2, 3 and 4 go to the tab listener with the annotation title, and onTap passes an
 * index to the overlay click listener.
 */
package com.ellaza.android.trybuynavi.friendshare.overlay;

import android.util.Log;

import com.ellaza.android.maps.MapController;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.map.Annotation;

import java.util.ArrayList;

public class CustomerOverLay{

	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
	
	private OverLayClickListener mClickListener = null;
	
	/**
	 * Selects which side IDs addOverlay sets: L_M_R sets both, L_M the left, M_R the right, and M
	 * none.
	 */
	public enum POPStyle{
		L_M_R,
		L_M,
		M_R,
		M;
	}
	OnTabClickListener mOnTabClickListener = null;
	private MapController mMapController;
	public CustomerOverLay(MapController aMapController){
		mMapController = aMapController;
	}

	/**
	 * With size 3, index 3 gives 0 and -1 gives 2. Any index at or above size gives 0, so 5 also
	 * gives 0, and an empty list gives null.
	 */
	protected MMarker createItem(int index) {
		if (size() == 0)
			return null;
		int i = index;
		// 越界时循环取首尾
		if (i >= size())
			i = 0;
		else if (i < 0)
			i = -1 + size();
		return this.mOverlays.get(i);
	}

	public int size() {
		return this.mOverlays.size();
	}
	
	public void addOverlay(MMarker aMMarker){
		// Style M sets no side IDs.
		addOverlay(aMMarker,POPStyle.M);
	}
	
	/**
	 * Uses a different ID set from the two-argument overload, for example 2030/2031 rather than
	 * 101/101 for L_M_R.
	 */
	public void addOverlay(MMarker aMMarker,POPStyle aStyle,boolean isOnline){
		switch (aStyle) {
		case L_M_R:
			aMMarker.setMMarkerIDLeft(2030);
			aMMarker.setMMarkerIDRight(2031);
			
			break;
		case L_M:
			if(isOnline){
				aMMarker.setMMarkerIDLeft(2030);
			}else{
				aMMarker.setMMarkerIDLeft(2030);
			}
			break;
		case M_R:
			aMMarker.setMMarkerIDRight(101);
			break;
		case M:
			break;
		}
		mOverlays.add(aMMarker);
		this.mMapController.addAnnotation(aMMarker.getAnnot());
	}
	
	public void addOverlay(MMarker aMMarker,POPStyle aStyle){
		switch (aStyle) {
		case L_M_R:
			aMMarker.setMMarkerIDLeft(101);
			aMMarker.setMMarkerIDRight(101);
			
			break;
		case L_M:
			aMMarker.setMMarkerIDLeft(2019);
			break;
		case M_R:
			aMMarker.setMMarkerIDRight(101);
			break;
		case M:
			break;
		}
		mOverlays.add(aMMarker);
		this.mMapController.addAnnotation(aMMarker.getAnnot());
	}
	
	public void clean(){
		int i = 0;
		// Annotations are removed while the markers are still listed, so the map loses exactly the
		// annotations this object added.
		while(i < mOverlays.size()){
			this.mMapController.removeAnnotation(mOverlays.get(i).getAnnot());
			i ++;
		}
		mOverlays.clear();
	}
	
	protected boolean onTap(int index){
		Log.d("AHD","CustomerOverLay onTap");
		if(mClickListener != null){
			mClickListener.onOverLayClickListener(index);
		}
		// Always returns false after notifying the listener.
		return false;
	}
	
	public void setOverLayClickListener(OverLayClickListener aClickListener){
		mClickListener = aClickListener;
	}
	
	public interface OverLayClickListener{
		void onOverLayClickListener(int aIndex);
	}
	
	public void onAnnotationClicked(Annotation annot, int area) {
		String tempTag = annot.getTitle();
		Log.d("AHD", "onAnnotationClicked" + area + "-" + tempTag);
		// Only areas 2, 3 and 4 are forwarded, with the area value unchanged. Other areas and a
		// missing listener are ignored.
		switch (area) {
		case 2:
			if(mOnTabClickListener != null){
				mOnTabClickListener.onTabClickListener(area , tempTag);
			}
			break;
		case 3:
			if(mOnTabClickListener != null){
				mOnTabClickListener.onTabClickListener(area, tempTag);
			}
			break;
		case 4:
			if(mOnTabClickListener != null){
				mOnTabClickListener.onTabClickListener(area, tempTag);
			}
			break;
		default:
			break;
		}
	}
	
	
	public void setOnTabClickListener(OnTabClickListener aOnTabClickListener){
		mOnTabClickListener = aOnTabClickListener;
	}
	
	public interface OnTabClickListener{
		void onTabClickListener(int area , String aTag);
	}

	
	/**
	 * Works on any marker, whether or not it was added here.
	 */
	public void selectAnnotation(MMarker aMarker) {
		aMarker.getAnnot().setSelected(true);
		aMarker.getAnnot().showCallout(true);
	}
	
}
