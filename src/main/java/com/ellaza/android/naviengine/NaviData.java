/*
 * Holds one snapshot of live guidance state: car and map rotation, current and next road, turn,
 * speed, remaining distance and time, speech, highway info and the enlarged junction view. Fields
 * are public and written directly. copy gives a snapshot whose highway list and expand-view holder
 * can be changed without affecting the source.
 */
package com.ellaza.android.naviengine;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Vector;

public class NaviData implements Cloneable {
	/**
	 * Rotation starts at -90 for the car and 0 for the map, and the string fields start empty
	 * rather than null.
	 */
	public float mCarRotate = -90;
	public float mMapRotate = 0;
	public Point mCarPoint;
	public String mCurrentRoadName = "";
	public String mNextRoadName = "";
	public int mTurnImgIndex;
	public int mTurnIconProgress;
	public int mTurnIconDistance;
	public String mTurnDistanceStr;
	public int mDistanceToNextTurn;
	public float mCurSpeed;
	public int mDistanceToEnd;
	public byte[] mSpeakForBytes;
	public String mSpeakForContent = "";
	public int mRemainTime;
	public int mTotalDistance;
	public int mCurRoadIndex;
	public boolean mHasTurn;
	public Vector<HighwayGuideInfo> mHighwayGuideInfo;
	public HighwayServiceAreaInfo mHighwayServiceAreaInfo;
	public boolean mCarDrifting;
	public boolean mNaviSpeak;
	public boolean mShowExpandView;
	public int mHasGoneDistance;
	public int mSuggestedMapScale;
	public int mMapScale;
	public MExpandViewInfo mExpandViewInfo;
	public int speed;//加速表
	public int mPoisitionForDetail;
	
	/**
	 * A copy that later writes to this object don't reach: the highway list and the expand view's
	 * info are copied too; the items, the points and the bitmap are shared.
	 */
	public NaviData copy() {
		try {
			// clone copies each field as it is, so mSpeakForBytes and mHighwayServiceAreaInfo stay
			// shared with the source. Since the class implements Cloneable, the catch below is not
			// reached.
			NaviData copy = (NaviData) clone();
			if (mHighwayGuideInfo != null) {
				copy.mHighwayGuideInfo = new Vector<HighwayGuideInfo>(mHighwayGuideInfo);
			}
			if (mExpandViewInfo != null) {
				copy.mExpandViewInfo = new MExpandViewInfo();
				copy.mExpandViewInfo.bitmap = mExpandViewInfo.bitmap;
				copy.mExpandViewInfo.width = mExpandViewInfo.width;
				copy.mExpandViewInfo.height = mExpandViewInfo.height;
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public static class MExpandViewInfo {
		public Bitmap bitmap;
		public int width;
		public int height;
	}
	
	public static class HighwayServiceAreaInfo {
		public int absDistance;
		public int distance;
		public int type;
		public String info;
	}
	
	public static class HighwayGuideInfo {
		public int absDistance;
		public int distance;
		public int type;
		public String info;
	}
}
