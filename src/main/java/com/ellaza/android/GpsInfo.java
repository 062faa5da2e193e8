/*
 * Static fields that hold the positioning state for the whole process: fix flags for GPS and cell
 * positioning, corrected and raw coordinates in degrees times 100000, accuracy, bearing, speed,
 * altitude, time stamps and satellite data. Nothing here synchronizes access, so writers and
 * readers share the fields directly. For example, a longitude of 116.4 degrees is stored as
 * 11640000, and a speed of 10 m/s is stored as 1280.
 */
package com.ellaza.android;

import java.util.ArrayList;
import java.util.List;

/** 当前定位状态（GPS与基站），全进程共用. */
public class GpsInfo {
	public static boolean mGpsInit = false;
	/** GPS已定位. */
	public static boolean mConnected = false;
	/** 基站已定位. */
	public static boolean bCellConnected = false;
	public static boolean bFirstConnected = true;
	public static boolean bInCurrentCountry = true;
	public static boolean bRerouteAlert = false;
	public static boolean bSatelliteSatus = false;
	public static boolean bShowCellToast = true;

	/** 纠偏后的经纬度（×100000）. */
	public static int mLongitude;
	public static int mLatitude;
	/** 原始经纬度（×100000）. */
	public static int rLongitude;
	public static int rLatitude;
	/** 精度（米）. */
	public static int mAccuracy;
	public static int mBearing;
	/** 速度（米/秒×128）. */
	public static int mSpeed;
	public static int mAltitude;
	public static long mTime;
	public static long mConnectTime;
	public static long mConnectedTime;

	public static int mNumSatellite;
	/**
	 * Nothing here keeps the sizes of these four lists, or mNumSatellite, in step with each other.
	 */
	public static List<Integer> mSatelliteIDs = new ArrayList<Integer>();
	public static List<Integer> mSignalStrengths = new ArrayList<Integer>();
	public static List<Integer> mElevationAngles = new ArrayList<Integer>();
	public static List<Integer> mAzimuths = new ArrayList<Integer>();
}
