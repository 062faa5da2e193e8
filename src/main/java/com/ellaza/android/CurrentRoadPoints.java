/*
 * Collects road points and hands them out once as a flat int array. After that the list is
 * dropped, and later calls return the same array.
 */
package com.ellaza.android;

import java.util.Vector;

public class CurrentRoadPoints {

	private Vector<Point> mRoadPoints;
	private int []        mPoints;

	/** 构造函数 */
	private CurrentRoadPoints()
	{
		mRoadPoints = new Vector<Point>();
	}

	private void addItem(int lon, int lat)
	{
		mRoadPoints.add(new Point(lon, lat));
	}

	public int [] getPoints()
	{
		int len;
		if (mRoadPoints != null && mRoadPoints.size() > 0)
		{
			 len = mRoadPoints.size() * 2;
			 mPoints = new int[len];
			 // Pairs are interleaved as x then y, so points (1,2),(3,4) give [1,2,3,4]. With no
			 // points on the first call, mPoints stays null and null is returned.
			 for (int i = 0; i < mPoints.length;i+=2) 
			 {
					Point p = mRoadPoints.elementAt(i / 2);
					mPoints[i] = p.x;
					mPoints[i+1] =  p.y;
			 }
			 mRoadPoints.removeAllElements();
			 mRoadPoints = null;
	 	}
		 
		 return mPoints;
		 
	}
}
