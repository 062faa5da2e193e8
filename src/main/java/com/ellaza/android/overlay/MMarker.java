/*
 * Wraps a POI in a map Annotation and sets up its icon anchor, optional icon text and callout. The
 * first constructor reads anchors, text and colour from a GLAnnotIconInfo and fills in defaults
 * for any missing value. The second uses icon 1101 with a fixed anchor. The callout setters read
 * the annotation's CalloutStyle, change one field and write it back, so earlier changes are kept.
 */
package com.ellaza.android.overlay;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;

import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.map.Annotation;
import com.ellaza.map.CalloutStyle;
import com.ellaza.map.Vector2D;

public class MMarker {
    public int startPosition;
    public int mFlag = -1;
    public boolean mIsDetailTip = true;
    public boolean mIsAvailPhone = false;
    public int mIndex;
    public int offsetX;
    public int offsetY = -24;

    public Annotation mAnnot;
    public POIObject mPoi;
    public MMarker(POIObject poi, GLAnnotIconInfo iconInfo) {
        this.mPoi = poi;
        PointF iconPvoit = iconInfo.iconPvoit;
        // With no iconPvoit given, icon id 1101 uses anchor (0,0) and every other icon id uses
        // (0.5,1).
        if(iconPvoit == null){
            if(iconInfo.iconId == 1101){
                iconPvoit = new PointF(0,0);
            }else{
                iconPvoit = new PointF(0.5f,1f);
            }
        }
        mAnnot = new Annotation(2,
                poi.getPoint(), iconInfo.iconId, new Vector2D(iconPvoit.x, iconPvoit.y));

        mAnnot.setTitle(poi.getFitName());
        mAnnot.setSubtitle(poi.getAddress());
        //图标上的文字
        if(iconInfo!=null&&iconInfo.iconText!=null){
        	int color = 0xffffffff;
        	// A colour value of 0 falls back to white. Any other ARGB value, including opaque
        	// colours whose int value is negative in Java, is kept.
        	if(iconInfo.iconTextColor==0){
        		color = 0xffffffff;
        	}else{
        		color = iconInfo.iconTextColor;
        	}
        	// The icon text position defaults to (0.5,0.4) and is replaced only when iconTextPvoit
        	// is set.
        	Vector2D vec = new Vector2D(0.5f, 0.4f);
        	if(iconInfo.iconTextPvoit!=null){
        		vec= new Vector2D(iconInfo.iconTextPvoit.x, iconInfo.iconTextPvoit.y);
        	}
        	mAnnot.setIconText(iconInfo.iconText,color,vec );
        }
        PointF tipPvoit = iconInfo.tipPvoit;
        if(tipPvoit == null){
            // The callout anchor defaults to (0.5,0) when tipPvoit is null.
            tipPvoit = new PointF(0.5f,0f);
        }
        // The style is fetched, edited and passed back through setCalloutStyle, which makes the
        // white title and subtitle colours and the anchor apply.
        CalloutStyle calloutStyle = mAnnot.getCalloutStyle();
        calloutStyle.titleColor = Color.WHITE;
        calloutStyle.subtitleColor = Color.WHITE;
        calloutStyle.anchor.set(tipPvoit.x, tipPvoit.y);
        mAnnot.setCalloutStyle(calloutStyle);
    }




    public MMarker(POIObject poi) {
        this.mPoi = poi;
        mAnnot = new Annotation(2,
                poi.getPoint(), 1101, new Vector2D(0.5f,0.82f));
    }


    // 设置标记的内容及其收到的点击事件
    public boolean setMMarkerIDLeft(int markerID) {
        // Both constructors create mAnnot, so false comes back only if the public field was later
        // set to null.
        if (mAnnot == null)
            return false;
        CalloutStyle calloutStyle = mAnnot.getCalloutStyle();
        calloutStyle.leftIcon = markerID;
        mAnnot.setCalloutStyle(calloutStyle);
        return true;
    }

    public boolean setMMarkerIDRight(int markerID) {
        if (mAnnot == null)
            return false;
        CalloutStyle calloutStyle = mAnnot.getCalloutStyle();
        calloutStyle.rightIcon = markerID;
        mAnnot.setCalloutStyle(calloutStyle);
        return true;
    }

    // 知道标志的编号
    public int getMMarkerId() {
        // mIndex is never assigned in this class, so callers must set it, or this returns 0.
        if (mAnnot == null)
            return 0;
        return mIndex;
    }

    public Annotation getAnnot() {
        return mAnnot;
    }

    /**
     * The position comes from the POI, not from the annotation.
     */
    public Point getPoint() {
        return mPoi.getPoint();
    }

    public void setClickable(boolean clickable) {
        mAnnot.setClickable(clickable);
    }

}
