/*
 * Acts as a process-wide store of navigation and screen state, with helpers that persist small
 * settings and a device-information record. Every member is static, so values live as long as the
 * process and are shared by every screen that reads them. Screens write their origin markers,
 * search results and page numbers into public fields, and destroy(int) or destroyAll() put those
 * fields back to their declared defaults. Preference helpers wrap the default SharedPreferences.
 * The device record is a binary-text file under Configs.MAPBAR_DATA_PATH, merged with the earliest
 * known first-use time taken from preferences, that file and GPS. SMS and contacts APIs are
 * reached by reflection, resolved once in the static initializer, and map helpers hand distance
 * and city lookups to the MapbarJNI singleton, comparing results against Configs.DISTANCE_MIN.
 */
package com.ellaza.android.trybuynavi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.BusInfo;
import com.ellaza.android.BusLineInfo;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.ServiceInfo;
import com.ellaza.android.TMCDataResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.gps.AndroidLocationHandler;
import com.ellaza.android.trybuynavi.datamodel.MapBarHot_data;
import com.ellaza.android.trybuynavi.datamodel.Weather_data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ResultContainer 
{

	/**
	 * Screen size in pixels, read by getModel and setCenterOffset. These must be filled in before
	 * either method runs, otherwise the defaults of 0 are used.
	 */
	public static int SCREEN_WIDTH = 0;						//屏幕宽度
	public static int SCREEN_HEIGHT = 0;					//屏幕高度
	public static int titleBarHeight = 0;					//窗口标题高度
	public static int statusBarHeight = 0;					//状态栏高度
	/**
	 * Last offsets pushed to the engine by setMapViewOffset, kept here so callers can read them
	 * back without querying the engine.
	 */
	public static int MAPVIEW_OFFSET_X = 0;					//地图偏移量X
	public static int MAPVIEW_OFFSET_Y = 0;					//地图偏移量Y
	
	/**
	 * Written only through setActivityState.
	 */
	public static int ACTIVITY_STATE = 0;				//当前活动状态
	
	public static String location_mms_add = null;
	public static Vector<MiniImage> location_Photo_sendImages = null;
	public static Vector<MiniImage> location_Photo_sendImages_init = null;

	public static String location_Photo_msg = null,location_Photo_newmsg=null;
	public static boolean bCameraNavi = false;				//是否进入摄像头导航
	public static String location_Photo_messageNum;

	public static boolean bHaveExpired = false;
	public static boolean bContinueUse = false;
	public static boolean bNavigationBackground = false;
	public static float simSpeedPosition = 1.0F;
	public static boolean bCheckDataUpdate = false;
	public static boolean bHaveCheckDataByNet = false;
	public static boolean bCheckDataUpdateByGPSTime = false;
	public static SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH");
	public static boolean isBeNaving = false;
	public static String missDate = "";
	public static boolean bShowGpsNotice = false;
	public static int mDetailTarget = 0;
	public static int licenseCode;

	public static int offsetDiff_on25DType;		//当使用2.5D视图时，地图和车标箭头的偏差值
	
	/**
	 * Brand and model get lazy defaults in getBrand and getModel. dateType and versionCode are
	 * joined to form the first line of the device record.
	 */
	private static String informBrand = "android";
	private static String informModel = "";
	private static String versionCode = "2012.03.20";  	   //编译版本号
	private static String dateType = "nav_43_ec_3d";
	
	public static String default_cityList = null;
	/**
	 * Fallback city. Its arg1 is the default city id returned by getLastTermData and
	 * getHistoryCity, and setOtherCountryChange replaces the whole object with the city it picks
	 * for the new country.
	 */
	public static TermDataInfo default_cityTermData = new TermDataInfo(2,-1,-1, "北京市");

	public static TermDataInfo default_typeTermData = new TermDataInfo(0,1,0, "全部类型");
	public static String default_useful_favoriteTeam = "未分组收藏";

	/**
	 * Label table for highway guide types; slot 0 holds a question-mark placeholder.
	 */
	public static String[] highwayGuideType = {"?","IC","JC","SA","PA","TG"};

	public static boolean bRegistered = false;
	public static boolean bCheckPaidComplete = false;
	
	public static boolean bNaviRunning = false;
	public static int mobileOperatorID = -1;		//当前移动运营商ID
	
	
	public static boolean bGpsStart = false;
	public static boolean initJNIfinish = false;
	public static boolean isLicenseAvail = false;
	public static boolean bSoundEnable = true;
	public static boolean isHomeKeyOn = false;
	public static boolean isVertical = true;
	public static boolean isPhoneRuning = false;
	public static boolean isSysError = false;
	/**
	 * Reads the system setting that lists the allowed location providers as a comma-separated
	 * string, and reports whether any entry equals "gps" ignoring case. When the setting is absent
	 * or has no gps entry it returns false and leaves bGpsStart as it was.
	 */
	public static boolean isGPSOpen(Context content){
		boolean isOpen = false;
		String gps= Settings.System.getString(content.getContentResolver(),   
                "location_providers_allowed");   
		if(gps!=null){
			String[] providers = gps.split(",");
			if(providers!=null && providers.length>0){
				for(int i=0;i<providers.length;i++){
					if(providers[i].equalsIgnoreCase("gps")){
						// Assigns and returns in one step. bGpsStart is only ever set to true here
						// and is never cleared by this method.
						return (bGpsStart = true);
					}	
				}
			}
		}
		return isOpen;
	}
	
	public static String errFile = null;

	public static boolean bIgnoreTmcFirst = true;
	public static boolean bNetworkFirst = true;//网络定位设置
	
	/**
	 * Shared map points. setOtherCountryChange and setRouteOrigDest reassign ctrPoint, mCarPoint
	 * and mOrigPoint together with bLockMap, so these fields are meant to change as a set.
	 */
	public static Point ctrPoint,mCarPoint,mSimCarOrig,mGPSPoint,tmc_center_point;
	/**
	 * mPOIObject is the point getNearbyPoint may reuse. mDecsPoint is the destination that the
	 * proximity checks test against.
	 */
	public static POIObject mOrigPoint,mDecsPoint,mPOIObject;
	public static int simCarRotate;
	public static NaviRealtimeData curRealData;
	
	public static int mDetailFrom = 0;
	public static int zoomLevel = -1;
	public static boolean bLockMap = true;

	public static int mapRotate = 0;
	public static int carRotate = 90;
	
	public static int cursorAngle = 0;
	public static int mapElevation = 0;
	public static int searchNearby_state = -1;
	public static int[] searchNearby_typeIDs = new int[3];
	public static boolean searchNearby_isPoiList = false;
	public static Point searchNearby_center;
	public static int searchNearby_type = 0;
	public static String searchNearBy_keyword = null;  
	
	public static int tmpPoiAction = -1;
	public static POIObject mTmpPoi,searchNearBy_centerPoint;
	public static int[] mMapImageRGB = null;
	
	public static boolean isOpenMenu = false;
	public static boolean alertNet = true;
	
	/**
	 * Each *_from_where field records which screen opened a given screen. -1 means none is
	 * recorded, and it is the value destroy and destroyAll restore.
	 */
	public static int callCenter_frome_where = -1;
	/**
	 * Preference key strings are stored as written, misspellings included. Changing one orphans
	 * the values already saved under it.
	 */
	private static String HISTORY_SIMCARDID_KEY = "history_simcardid_key";
	private static String HISTORY_CALLCENTER_KEY = "history_callcenter_key";
	private static String HISTORY_SHOW_TRACK_KEY = "history_show_tack_key";
	private static String HISTORY_SUCCEEDUPLOADTIME_KEY = "history_succeeduploadtime_key";
	
	public static boolean bGettingWeather;
	/**
	 * Weather results keyed by a string. getWeatherFailTimes counts failed fetches; this class
	 * never resets it.
	 */
	public static HashMap<String, Weather_data> hm_getTheWeather;
	public static int getWeatherFailTimes = 0;
	
	public static boolean isWheatherGet = false;		//是否已获取天气信息
	public static boolean isEditFavoriteGet = false;
	public static boolean isCitySetGet = false;
	
	public static boolean Come_From_Contact = false;
	
	public static int CAR_OFFSET_Y = 0;					//车标偏移量
	
	public static Vector<TermDataInfo> citySearch_AllCitys;

	public static int detail_frome_where = -1;
	
	public static POIObject search_result_orig;
	public static POIObject search_result_start;
	public static POIObject search_result_end;
	public static POIObject search_result_decs;
	
	
	
	public static int detail_edit_frome_where = -1;
	public static POIObject detail_edit_poi = null;
	public static List<String[]> detail_edit_phone = null;
	public static boolean detail_edit_option_selected = false;
	public static int detail_edit_action = -1;
	public static boolean detail_edit_from_outcall = false;
	

	public static int hotel_from_where = -1;
	
	public static String hotel_serchkeyword = null;
	public static SearchResult hotel_searchResult = null;
	public static int hotel_star_selected = 0;
	public static int hotel_price_selected = 0;
	public static int hotel_searchPage = 1;
	
	public static SearchResult hotel_browseResult = null;
	public static int hotel_area_selected = 0;
	public static int hotel_browsePage = 1;
	public static String[] hotel_browse_areas = null;
	public static String hotel_browse_city = null;
	
	public static int search_from_where = -1;
	
	public static String searchKey_keyword = null;
	public static boolean searchKey_byNet = false;
	public static boolean searchKey_isVertical = false;
	
	public static int talk_from_where = -1;

	public static int city_from_where = -1;
	
	private static String LAST_CITY_KEY = "last_city_key";
	private static String LAST_CITY_KEY_BUS = "last_city_key_bus";
	private static String LAST_CITY__BUS = "last_city_bus";
	private static String HISTORY_CITY_KEY = "history_city_key";
	private static String USEFUL_FAVORITE_TEAM = "useful_favorite_team";
	
	private static String SEARCH_HISTORY_KEYWORD = "search_history_keyword";//历史搜索关键字

	private static String FIRST_ENTER_NAVI="first_enter_navi";//是否是第一次进入导航
	
	private static String FIRST_LAUNCH_NAVI="first_launch_navi";//是否是第一次进入软件
	
	public static String searchInitials_keyword = null;
	public static TermDataInfo searchInitials_cityTermData = null;
	public static SearchResult searchInitials_SearchResult = null;
	public static int searchInitials_currentPage = 1;
	
	public static String searchNumber_keyword = null;
	public static TermDataInfo searchNumber_cityTermData = null;
	public static SearchResult searchNumber_SearchResult = null;
	public static int searchNumber_currentPage = 1;
	
	public static String searchCrossing_keyword = null;
	public static TermDataInfo searchCrossing_cityTermData = null;
	public static SearchResult searchCrossing_SearchResult = null;
	public static int searchCrossing_currentPage = 1;
	
	public static int function_from_where = -1;
	
	public static int online_service_from_where = -1;

	public static int bus_search_from_where = -1;
	public static SearchResult searchBusStops_result = null;

	public static int bus_change_search_from_where = -1;
	public static BusInfo busChangeResult = null;
	public static BusInfo.InfoItem busChangeInfo = null;
	
	public static boolean mhot_init = false;
	public static Vector<MapBarHot_data> mhot_groupData,mhot_childData;
	public static TermDataInfo mhot_cityTermData = null;
	public static SearchResult mhot_SearchResult = null;
	public static int mhot_currentPage = 1;
	
	public static String mSearch_keyword = null;
	public static TermDataInfo mSearch_cityTermData = null;
	public static SearchResult mSearch_SearchResult = null;
	public static int mSearch_currentPage = 1;
	
	public static String searby_nearby_keyword = null;
	public static TermDataInfo searby_nearby_cityTermData = null;
	public static SearchResult searby_nearby_SearchResult = null;
	public static int searby_nearby_currentPage = 1;
	
	public static boolean goldservice_init = false;
	public static TermDataInfo goldservice_cityTermData = null;
	public static SearchResult goldservice_SearchResult = null;
	public static int goldservice_currentPage = 1;
	

	public static int search_result_from_where = -1;
	public static Vector<POIObject> search_result_vPois;
	public static Vector<POIObject> search_result_vPois2;
	public static boolean search_result_beonline = false;
	public static String search_result_title;
	public static int search_result_type = -1;
	public static int search_result_listPosition = -1;
	public static int search_result_step = -1;

	public static int search_result_net_from_where = -1;
	public static Vector<POIObject> search_result_vPois_byNet;
	public static int search_result_searchType = -1;
	public static int search_result_listPosition_net = -1;
	

	public static int busLine_from_where = -1;
	public static BusLineInfo busLine_info;
	public static Vector<POIObject> busLine_viaStations;
	
	public static int settings_main_from_where = -1;
	public static int settings_from_where = -1;
	public static boolean settings_showDialog = false;
	public static int settings_defaultChecked = 0;
	public static int settings_parentPosition = 1;
	
	
	public static int favoriteManager_from_where = -1;
	public static int favoriteManager_detailID = -1;
	public static int favoriteManager_type = -1;
	public static int favoriteEditor_from_where = -1;
	public static int favoriteEditor_action = 1;
	 
	public static int useful_from_where = -1;
	public static String useful_myfavorite_team = null;

	
	public static int usefulAddress_from_where = -1;
	
	public static int send_sms_from_where = -1;
	public static boolean send_sms_waitingForSend = false;
	public static int send_sms_sended_number = 0;
	public static String[] send_sms_contacts = null;
	public static POIObject send_sms_poi = null;
	public static String send_sms_postscript = null;

	
	public static int routeManager_from_where = -1;
	public static int routeDetail_from_where = -1;
	public static int routeAvoid_from_where = -1;
	public static int loc_message_from_where = -1;
	public static boolean gpsState_bGpsRuning = false;
	public static TrackInfo my_TrackInfo = null;

	
	/**
	 * Filled by the static block below. A field stays null when neither candidate class loads; the
	 * methods that use it then fail inside their own catch blocks and do nothing useful.
	 */
	private static Class<?> SmsManager = null;
	private static Class<?> SmsMessage = null;
	private static Class<?> Contacts = null;
	/**
	 * URIs and column names copied from the contacts provider classes. Each stays null if its
	 * class or field cannot be found.
	 */
	public static Uri CONTENT_URI = null;
	public static String DISPLAY_NAME = null;
	public static String _ID= null;
	public static String HAS_PHONE_NUMBER = null;
	private static Class<?> Phone  = null;
	public static Uri P_CONTENT_URI  = null;
	public static String CONTACT_ID = null;
	public static String NUMBER = null;
	/**
	 * For SMS, tries the telephony package first and falls back to the gsm-package class only when
	 * the first lookup left the field null. Contact constants are static fields, so get() is
	 * called on the class object itself. Every failure is printed and skipped, so class loading
	 * never aborts.
	 */
	static
	{
		try 
		{
			SmsManager = Class.forName("android.telephony.SmsManager");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(SmsManager == null)
		{
			try 
			{
				SmsManager = Class.forName("android.telephony.gsm.SmsManager");
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		try 
		{
			SmsMessage = Class.forName("android.telephony.SmsMessage");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(SmsMessage == null)
		{
			try 
			{
				SmsMessage = Class.forName("android.telephony.gsm.SmsMessage");
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		try 
		{
			Contacts = Class.forName("android.provider.ContactsContract$Contacts");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

		if(Contacts != null)
		{
			try 
			{
				CONTENT_URI = (Uri) Contacts.getField("CONTENT_URI").get(Contacts);
				DISPLAY_NAME = (String) Contacts.getField("DISPLAY_NAME").get(Contacts);
				_ID = (String) Contacts.getField("_ID").get(Contacts);
				HAS_PHONE_NUMBER = (String)Contacts.getField("HAS_PHONE_NUMBER").get(Contacts);
					
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		try 
		{
			Phone = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(Phone != null)
		{
			try 
			{
				P_CONTENT_URI = (Uri) Phone.getField("CONTENT_URI").get(Phone);
				CONTACT_ID = (String) Phone.getField("CONTACT_ID").get(Phone);
				NUMBER = (String)Phone.getField("NUMBER").get(Phone);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Parses one raw PDU through the reflected SmsMessage.createFromPdu. The result is stored
	 * under the keys messageBody, originatingAddress and timestampMillis, with a null body or
	 * sender replaced by an empty string. If reflection or parsing fails partway, the exception is
	 * printed and the map is returned with only the keys put before the failure, possibly none.
	 */
	public static HashMap<String, String> createFromPdu(byte[] message)
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		try 
		{
			Method m = SmsMessage.getMethod("createFromPdu", byte[].class);
			Object obj = m.invoke(SmsMessage,new Object[]{message});
			Method method = obj.getClass().getMethod("getMessageBody");
			String messageBody = (String) method.invoke(obj);
			if(messageBody == null)
			{
				messageBody = "";
			}
			hm.put("messageBody", messageBody);
			method = obj.getClass().getMethod("getOriginatingAddress");
			String originatingAddress = (String) method.invoke(obj);
			if(originatingAddress == null)
			{
				originatingAddress = "";
			}
			hm.put("originatingAddress", originatingAddress);
			method = obj.getClass().getMethod("getTimestampMillis");
			// Converts the boxed long to decimal text; a timestamp of 1500 becomes "1500".
			String timestampMillis = "" + (Long) method.invoke(obj);
			if(timestampMillis == null)
			{
				timestampMillis = "0";
			}
			hm.put("timestampMillis", timestampMillis);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hm;
	}
	
	@SuppressWarnings("unchecked")
	public static void send(Context context ,String num , String msg , PendingIntent sentPI)
	{
		try 
		{
			Method m = SmsManager.getMethod("getDefault");
			Object obj = m.invoke(SmsManager);
			Method method = obj.getClass().getMethod("divideMessage", String.class);
			ArrayList<String> messageArray = (ArrayList<String>) method.invoke(obj,msg);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			sentIntents.add(sentPI);
			method = obj.getClass().getMethod("sendMultipartTextMessage", 
					String.class , 
					String.class , 
					ArrayList.class,
					ArrayList.class,
					ArrayList.class);
			method.invoke(obj,num,null,messageArray,sentIntents,null);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Records the first GPS-derived use time only once: later calls are ignored while the stored
	 * value is non-zero. After saving, the value goes to preferences only if it is now the
	 * earliest known time. Example: database 0, file 900, new GPS time 500; the minimum becomes
	 * 500, which equals the argument, so 500 is written.
	 */
	public static void setGpsFirstTime(Context context,long gpsFirstTime){
		if(ResultContainer.gpsFirstTime == 0){
			ResultContainer.gpsFirstTime = gpsFirstTime;
			
			ResultContainer.saveFirstTimeToFile();
			
			if(getMinFirstUseTime() == gpsFirstTime){
				setFirstGpsTimeToDB(gpsFirstTime, context);
			}
		}
	}
	
	/**
	 * Filled by initDeviceInformation and written twice into each device record.
	 * initDeviceInformation must run before any save so this is not null.
	 */
	private static String mIMEI;
	public static String mHTTPIMSI;
	public static String mHTTPIMEI;
	/**
	 * Loads the IMEI from the engine and the stored first-use time from preferences, then parses
	 * slot 8 of the local device file as a yyyy-MM-dd date. It then rewrites the file with the
	 * earliest of the three known times.
	 */
	public static void initDeviceInformation(Context context){
		mIMEI = MapbarJNI.getInstance(context).getIMEI();
		databaseFirstTime = getFirstGpsTimeToDB(context);
		Vector<String> vLine = getLocalFileContent();
		// Needs at least nine lines because index 8 holds the date written by saveFirstTimeToFile.
		// A missing or unparseable date leaves localFirstTime at 0.
		if(vLine != null && vLine.size() >= 9){
			Date date;
			try {
				date = dateFormat.parse(vLine.elementAt(8));
				localFirstTime = date.getTime();
			} catch (Exception e) {
			}
		}
		
		ResultContainer.saveFirstTimeToFile();
	}
	
	/**
	 * Reads the device record, preferring system_ok.bin over inform.bin when both exist. Each line
	 * of text is decoded back into one string. Returns null when neither file exists.
	 */
	public static Vector<String> getLocalFileContent(){
		String fileName;
		File tempFile1 = new File(Configs.MAPBAR_DATA_PATH + "other/system_ok.bin");
		boolean tempFile1Exist = tempFile1.exists();
		File tempFile2 = new File(Configs.MAPBAR_DATA_PATH + "other/inform.bin");
		boolean tempFile2Exist = tempFile2.exists();
		
		if(tempFile1Exist || tempFile2Exist){
			if(tempFile1.exists()){
				fileName="other/system_ok.bin";
			}else{
				fileName="other/inform.bin";
			}

			File file = new File(Configs.MAPBAR_DATA_PATH +fileName);
			if(file.exists())
			{
				Vector<String> vLine = null;
				RandomAccessFile randomAccessFile = null;
				try 
				{
					randomAccessFile = new RandomAccessFile(file, "r");
					String line;
					String []lineStrArray;
					char[] charArray;
					vLine = new Vector<String>();
					
					//每行由空格分隔的二进制字符编码组成
					while ((line = randomAccessFile.readLine()) != null)
					{
						lineStrArray = line.split(" ");
						charArray = new char[lineStrArray.length];
						for (int i = 0; i < lineStrArray.length; i++)
						{
							// Each space-separated token is the binary form of one character code,
							// so a line "1000001 1000010" decodes to "AB".
							charArray[i] = BinstrToChar(lineStrArray[i]);
						}
						vLine.add(String.valueOf(charArray));
						
					}
					
				} 
				catch (Exception e) { }
				finally
				{
					try 
					{
						randomAccessFile.close();
					} catch (Exception e) { }
				}
				return vLine;
			}
		}
		return null;
	}
	
	/**
	 * Candidate first-use times in epoch milliseconds. 0 means unknown, and getMinFirstUseTime
	 * skips it.
	 */
	private static long databaseFirstTime = 0;
	private static long localFirstTime = 0;
	private static long gpsFirstTime = 0;
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Returns the smallest non-zero value among the database, file and GPS times, or 0 when all
	 * are unknown. Example: database 0, local 1000, GPS 500 gives temp 1000 after the first step,
	 * then min(1000, 500) = 500.
	 */
	private static long getMinFirstUseTime(){
		long temp = databaseFirstTime;
		if(temp == 0){
			temp = localFirstTime;
		}else if(localFirstTime != 0){
			temp = Math.min(temp, localFirstTime);
		}
		
		if(temp == 0){
			temp = gpsFirstTime;
		}else if(gpsFirstTime != 0){
			temp = Math.min(temp, gpsFirstTime);
		}
		
		return temp;
	}
	
	/**
	 * Formats the earliest known time as yyyy-MM-dd and hands it to the merge step. When no time
	 * is known, the date slot is passed as a single space.
	 */
	public static void saveFirstTimeToFile(){
		String temp = " ";
		
		long time = getMinFirstUseTime();
		if(time != 0){
			temp = dateFormat.format(time);
		}
		saveDeviceInformation(temp);
	}
	
	/**
	 * Builds the nine expected record lines (register code, soft type, IMEI twice, brand, model,
	 * data type, remark, date) and merges them into the existing file content. Only when something
	 * changed is the result written back.
	 */
	public static void saveDeviceInformation(String date){
		
		Vector<String> vLine = ResultContainer.getLocalFileContent();
		
		// With the default brand and a model of android106, this yields
		// soft_android_android106.1.1.
		String softtype  = "soft_" + getBrand() + "_" + getModel() + "." + "1" + "." + "1";
		
		String registCode = dateType + "." + versionCode;
		String remark = "1";
		String[] saveStr = new String[]{registCode,
				softtype, 
				mIMEI, 
				mIMEI, 
				getBrand(), 
				getModel(), 
				dateType, 
				remark,
				date 
		};
		
		boolean bNeedSave = false;
		
		// With no existing file, all nine lines are taken as they are.
		if(vLine == null){
			bNeedSave = true;
			vLine = new Vector<String>();
			for(String line : saveStr){
				vLine.addElement(line);
			}
		}else{
			// When the file already has all nine slots, lines past index 8 are kept untouched, and
			// only differing slots with a non-empty new value are replaced.
			if(vLine.size() >= saveStr.length){
				for(int i=0; i<vLine.size(); i++){
					if(i < saveStr.length){
						if(!vLine.elementAt(i).equals(saveStr[i])){
							// An empty new value never overwrites a stored one, so a blank field
							// cannot erase data already on disk.
							if(saveStr[i].length()>0){
								vLine.set(i, saveStr[i]);
								bNeedSave = true;
							}
						}
					}
				}
			}else{
				for(int i=0; i<saveStr.length; i++){
					if(i<vLine.size()){
						if(!vLine.elementAt(i).equals(saveStr[i])){
							if(saveStr[i].length()>0){
								vLine.set(i, saveStr[i]);
								bNeedSave = true;
							}
						}
					}
				}
				
				// Appends the slots the shorter file was missing; each addition forces a save.
				for(int i=vLine.size(); i<saveStr.length; i++){
					vLine.addElement(saveStr[i]);
					bNeedSave = true;
				}
			}
			
			// After activation, when a GPS time string is available, it goes into slot 12. Slots 9
			// to 11 are padded with single spaces first so that set(12) has a valid index. This
			// branch always marks the record for saving.
			if(NaviSwitch.isAfterActivation && AndroidLocationHandler.gpstime!=null && !"".equals(AndroidLocationHandler.gpstime)){
				while(vLine.size() < 13){
					vLine.addElement(" ");
				}
				vLine.set(12, AndroidLocationHandler.gpstime);
				
				bNeedSave = true;
			}
		}
		
		if(bNeedSave){
			saveDeviceInformation(vLine);
		}
	}
	
	/**
	 * Writes the lines to system_ok.bin if it exists, else to inform.bin. When neither file
	 * exists, it first creates the directory and an empty inform.bin.
	 */
	public static void saveDeviceInformation(Vector<String> vLine){
		String fileName;
		File tempFile1 = new File(Configs.MAPBAR_DATA_PATH + "other/system_ok.bin");
		boolean tempFile1Exist = tempFile1.exists();
		File tempFile2 = new File(Configs.MAPBAR_DATA_PATH + "other/inform.bin");
		boolean tempFile2Exist = tempFile2.exists();
		
		if(!tempFile1Exist && !tempFile2Exist){
				File tempFile3 = new File(Configs.MAPBAR_DATA_PATH + "other");
				tempFile2 = new File(Configs.MAPBAR_DATA_PATH + "other/inform.bin");
				try {
					if(!tempFile3.exists()){
						tempFile3.mkdirs();
					}
					
					// Calls itself once the empty file exists, so the second pass takes the write
					// branch. If createNewFile reports false, nothing is written.
					boolean flag = tempFile2.createNewFile();
					if(flag){
						saveDeviceInformation(vLine);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
		}else{
			if(tempFile1.exists()){
				fileName="other/system_ok.bin";
			}else{
				fileName="other/inform.bin";
			}

			File file2save = new File(Configs.MAPBAR_DATA_PATH +fileName);
			if(file2save.exists())
			{
				// The target is deleted and recreated, so its contents are replaced and never
				// appended to.
				file2save.delete();
			}
			if(!file2save.getParentFile().exists()){
				file2save.getParentFile().mkdirs();
			}
			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = new FileOutputStream(file2save);
				String result;
				
				char[] charArray;
				//每个字符写成二进制字符串，以空格分隔，每行以换行结束
				for(String str : vLine)
				{
					result="";
					charArray=str.toCharArray();
					for (char chr : charArray)
					{
						// Each character becomes its binary code plus a space; 'A' (65) becomes
						// "1000001 ". Every string in vLine becomes one newline-terminated line,
						// which getLocalFileContent reverses.
						result+=Integer.toBinaryString(chr)+" ";
					}
					result+="\n";
					fileOutputStream.write(result.getBytes());
				}
			
			} 
			catch (Exception e) { }
			finally
			{
				try 
				{
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) { }
			}
		}
	}
	
	/**
	 * Rebuilds a character code from its binary digits, most significant first. "101" gives 1<<2 +
	 * 0<<1 + 1<<0 = 5.
	 */
	private static char BinstrToChar(String binStr)
	{
		
		int[] temp=BinstrToIntArray(binStr);
		int sum=0;
		for(int i=0; i<temp.length; i++)
		{
			sum+=temp[temp.length-1-i]<<i;
		}
		return (char)sum;
	}
	
	/**
	 * Subtracting 48, the code of '0', turns the digit characters '0' and '1' into the ints 0 and
	 * 1.
	 */
	private static int[] BinstrToIntArray(String binStr)
	{
		char[] temp=binStr.toCharArray();
		int[] result=new int[temp.length];
		for(int i=0; i<temp.length; i++)
		{
			result[i]=temp[i]-48;
		}
		return result;
	}
	
	private static void setBrand(String brand){
		informBrand = brand;
	}
	
	private static void setModel(String model){
		informModel = model;
	}
	
	/**
	 * A null or blank brand is replaced by "android" and kept, so later calls return the same
	 * value.
	 */
	public static String getBrand(){
		if(informBrand == null || informBrand.trim().length() == 0){
			informBrand = "android";
		}
		return informBrand;
	}
	
	/**
	 * Picks the model from the shorter screen side: under 320 gives android104, 480 or more gives
	 * android106, and anything else gives android105. For an 480x800 screen the minimum is 480, so
	 * the result is android106. The result is cached, so calling this before the screen size is
	 * set fixes the model as android104.
	 */
	public static String getModel(){
		if(informModel==null || informModel.trim().length() == 0){
			//按屏幕短边确定机型
			if(Math.min(SCREEN_WIDTH, SCREEN_HEIGHT) < 320){
				informModel = "android104";
			}else if(Math.min(SCREEN_WIDTH, SCREEN_HEIGHT) >= 480){
				informModel = "android106";
			}else{
				informModel = "android105";
			}
		}
		return informModel;
	}
	
	/**
	 * Stores the SIM id under one preference key; the getter returns null when nothing has been
	 * stored.
	 */
	public static void setHistorySimcardId(String id,Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(HISTORY_SIMCARDID_KEY, id).commit();
	}
	public static String getHistorySimcardId(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(HISTORY_SIMCARDID_KEY, null);
	}
	
	/**
	 * Persists the earliest first-use time. getFirstGpsTimeToDB reads it back, returning 0 when
	 * absent.
	 */
	private static void setFirstGpsTimeToDB(long time,Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putLong(HISTORY_SUCCEEDUPLOADTIME_KEY, time).commit();
	}
	private static long getFirstGpsTimeToDB(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getLong(HISTORY_SUCCEEDUPLOADTIME_KEY, 0L);
	}
	public static void setHistoryCallCenter(String value,Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(HISTORY_CALLCENTER_KEY, value).commit();
	}
	public static String getHistoryCallCenter(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(HISTORY_CALLCENTER_KEY, null);
	}
	public static void setHistoryShowTrack(String value,Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(HISTORY_SHOW_TRACK_KEY, value).commit();
	}
	public static String getHistoryShowTrack(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(HISTORY_SHOW_TRACK_KEY, null);
	}
	
	
	public static void startTargetActivity(Context context)
	{
	}
	public static void setActivityState(int iState) {
		ACTIVITY_STATE = iState;
	}
	 
	/**
	 * Bus-station and bus-line screens store their city under a separate key, so the bus city and
	 * the general city can differ.
	 */
	public static void setLastTermData(int city,Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(context.getClass().equals(SearchBusStationActivity.class) || 
				context.getClass().equals(SearchBusLineActivity.class))
		{
			sp.edit().putInt(LAST_CITY_KEY_BUS,city).commit();
		}
		else
		{
			sp.edit().putInt(LAST_CITY_KEY,city).commit();
		}
	}
	/**
	 * On reads, DetailActivity also uses the bus key, which setLastTermData never writes for it.
	 * Both keys fall back to the default city id.
	 */
	public static int getLastTermData(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(context.getClass().equals(SearchBusStationActivity.class) || 
				context.getClass().equals(SearchBusLineActivity.class) ||
				context.getClass().equals(DetailActivity.class))
		{
			return sp.getInt(LAST_CITY_KEY_BUS, default_cityTermData.arg1);
		}
		else
		{
			return sp.getInt(LAST_CITY_KEY, default_cityTermData.arg1);
		}
	}
	/**
	 * The key is suffixed with Configs.SETTINGS_COUNTRY, so each country keeps its own city
	 * history.
	 */
	public static void setHistoryCity(String citys,Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(HISTORY_CITY_KEY + Configs.SETTINGS_COUNTRY, citys).commit();
	}
	public static String getHistoryCity(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored text is a comma-separated list of city ids. Without a stored value it holds
		// just the default city id.
		return sp.getString(HISTORY_CITY_KEY + Configs.SETTINGS_COUNTRY, default_cityTermData.arg1 + "");
	}
	
	//我的收藏夹分组
	public static void setFavoriteTeam(String team,Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(USEFUL_FAVORITE_TEAM, team).commit();
	}
	/**
	 * A stored empty string also falls back to the default group name.
	 */
	public static String getFavoriteTeam(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String team = sp.getString(USEFUL_FAVORITE_TEAM, default_useful_favoriteTeam);
		if(team.equals(""))
		{
			team = default_useful_favoriteTeam;
		}
		return team;
	}
	/** 存储历史搜索关键字 */
	public static void setHistoryKeyword(String keyword,Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(SEARCH_HISTORY_KEYWORD+Configs.SETTINGS_COUNTRY, keyword).commit();
	}
	/**
	 * Keyed per country like the city history; returns an empty string when nothing is stored.
	 */
	public static String getHistoryKeyword(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(SEARCH_HISTORY_KEYWORD+Configs.SETTINGS_COUNTRY, "");
	}
	//首次进入导航
	public static void setFirstEnterNavi(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(FIRST_ENTER_NAVI, true).commit();
	}
	/**
	 * Reports false until setFirstEnterNavi has run once.
	 */
	public static boolean getFirstEnterNavi(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(FIRST_ENTER_NAVI, false);
	}
	/** 首次进入软件*/ 
	public static void setFirstLaunchNavi(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(FIRST_LAUNCH_NAVI, false).commit();
	}
	public static boolean getFirstLaunchNavi(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(FIRST_LAUNCH_NAVI, true);
	}
	/*保存地图坐标以及地址等*/
	static public void saveGetMapPosition(Context context,String address,String position,String city){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("POI_ADDRESS", address);
		edit.putString("POI_LOCATION", position);
		edit.putString("POI_CITY", city);
		edit.commit();
	}

	/**
	 * Restores every per-screen field to its declared default. This covers most destroy(int)
	 * groups plus the contact-search strings and myLocCity. Device, map, GPS and preference state
	 * are left unchanged, and so is old_location_Photo_from_where, which only destroy(43) clears.
	 */
	public static void destroyAll()
	{
		contacts_searchCityName = null;
		contacts_searchAddress = null;
		myLocCity = null;
		
		online_service_from_where = -1;
		mhot_init = false;
		mhot_cityTermData = null;
		mhot_groupData = null;
		mhot_childData = null;
		mhot_SearchResult = null;
		mhot_currentPage = 1;
		
		mSearch_keyword = null;
		mSearch_cityTermData = null;
		mSearch_SearchResult = null;
		mSearch_currentPage = 1;
		
		searby_nearby_keyword = null;
		searby_nearby_cityTermData = null;
		searby_nearby_SearchResult = null;
		searby_nearby_currentPage = 1;
		
		goldservice_init = false;
		goldservice_cityTermData = null;
		goldservice_SearchResult = null;
		goldservice_currentPage = 1;
		
		searchNearby_state = -1;
		// A new array replaces the old one, so anyone still holding the previous reference keeps
		// the old values.
		searchNearby_typeIDs = new int[3];
		searchNearby_isPoiList = false;
		searchNearby_center = null;
		searchNearby_type = 0;
		searchNearBy_centerPoint = null;
		searchNearBy_keyword = null;
		
		search_result_from_where = -1;
		search_result_vPois = null;
		search_result_vPois2 = null;
		search_result_vPois_byNet = null;
		search_result_beonline = false;
		search_result_title = null;
		search_result_type = -1;
		search_result_searchType = -1;
		search_result_listPosition = -1;
		search_result_listPosition_net = -1;
		search_result_step = -1;
	
		search_result_start=null;
		search_result_end=null;
		search_result_orig = null;
		search_result_decs = null;
		search_result_net_from_where = -1;
		
		busLine_from_where = -1;
		busLine_info = null;
		busLine_viaStations = null;
		
		hotel_from_where = -1;
		hotel_serchkeyword = null;
		hotel_searchResult = null;
		hotel_star_selected = 0;
		hotel_price_selected = 0;
		hotel_searchPage = 1;
		hotel_browseResult = null;
		hotel_area_selected = 0;
		hotel_browsePage = 1;
		hotel_browse_areas = null;
		hotel_browse_city = null;
		
		search_from_where = -1;
		searchKey_keyword = null;
		searchKey_byNet = false;
		searchKey_isVertical = false;
		
		searchInitials_keyword = null;
		searchInitials_cityTermData = null;
		searchInitials_SearchResult = null;
		searchInitials_currentPage = 1;
		
		searchNumber_keyword = null;
		searchNumber_cityTermData = null;
		searchNumber_SearchResult = null;
		searchNumber_currentPage = 1;
		
		searchCrossing_keyword = null;
		searchCrossing_cityTermData = null;
		searchCrossing_SearchResult = null;
		searchCrossing_currentPage = 1;
		
		function_from_where = -1;
		settings_main_from_where = -1;
		settings_from_where = -1;
		settings_showDialog = false;
		settings_defaultChecked = 0;
		settings_parentPosition = 1;

		detail_frome_where = -1;
		callCenter_frome_where = -1;
		favoriteManager_from_where = -1;
		favoriteManager_detailID = -1;
		favoriteManager_type = -1;
		favoriteEditor_from_where = -1;
		favoriteEditor_action = 1;
		
		usefulAddress_from_where = -1;

		send_sms_from_where = -1;
		send_sms_waitingForSend = false;
		send_sms_sended_number = 0;
		send_sms_contacts = null;
		send_sms_poi = null;
		send_sms_postscript = null;
		
		routeManager_from_where = -1;
		routeDetail_from_where = -1;
		routeAvoid_from_where = -1;
		my_TrackInfo =null;
		viaPoint_vPois = null;
		viaPoint_marks = null;
		viaPoint_bHaveChange = false;
		is_Via_Point = false;
		viaPoint_poi = null;
		routeInfo_currentPosition = -1;
		routeInfo_routeStep = null;

		busChange_searchType = 2;
		busChange_itemInfo = null;
		busChange_itemInfo_from_where = -1;
		busChange_info_lesschange = null;
		busChange_info_fastarrive = null;
		busChange_info_lessfoot = null;
		
		searchBusStation_keyword = null;
		searchBusStation_cityTermData = null;
		searchBusStation_SearchResult = null;
		searchBusStation_currentPage = 1;
		
		searchBusLine_keyword = null;
		searchBusLine_cityTermData = null;
		searchBusLine_BusInfo = null;
		searchBusLine_currentPosition = -1;
		busLine_PathID = -1;
		busChangeResult = null;
		busChangeInfo = null;
		/**TMC初始化*/
		tmc_zoom_level = -1;
		tmc_center_point = null;
		search_tmc_from_where = -1;
		
		tmcResult = null;
		tmcKeyword = null;
		
		//定位拍照初始化
		location_Photo_from_where= -1;
		location_Photo_messageNum = null;
		location_Photo_niniImage = null;
		location_Photo_currentPosition = -1;
		// Each of the three photo slots goes back to -1, matching the field initializer.
		location_Photo_selecteds= new int[3];
		location_Photo_selecteds[0]=-1;
		location_Photo_selecteds[1]=-1;	
		location_Photo_selecteds[2]=-1;	
		location_Photo_mms_position = -1;
		location_Photo_edit_from_where = -1;
		location_Photo_sendImages = null;
		location_Photo_sendImages_init = null;
		location_Photo_newmsg = null;
		location_Photo_msg = null;
		location_mms_add = null;
		
		couponCityList=null;
		couponTypeList=null;
		couponList = null;
		requestType=0;
		
		city_from_where = -1;
		view_from_where = -1;
		gpsview_from_where = -1;
		useful_from_where = -1;
		useful_myfavorite_team = null;
		
		detail_edit_frome_where = -1;
		detail_edit_poi = null;
		detail_edit_phone = null;
		detail_edit_option_selected = false;
		detail_edit_action = -1;
		detail_edit_from_outcall = false;
		more_from_where = -1;
		
		//扫描二维码
		scanner_searchType = 0;
		scanner_from_where = -1;
		
		citybus_from_where = -1;
		citybus_buschange_orig = null;
		citybus_buschange_desc = null;
		citybus_station_keyword = null;
		citybus_busline_keyword = null;
		citybus_select_orig = false;
	}
	
	/**按界面标志清空该界面保存的状态*/
	public static void destroy(int flag)
	{
		switch(flag)
		{
		case 4:
		{
			detail_frome_where = -1;
		}break;
		case 7:
		{
			favoriteManager_from_where = -1;
			favoriteManager_detailID = -1;
			favoriteManager_type = -1;
		}break;
		// Besides the route-manager state, this also drops the stored bus-change result and its
		// selected item.
		case 8:
		{
			viaPoint_vPois = null;
			routeManager_from_where = -1;
			viaPoint_poi = null;
			busChangeResult = null;
			busChangeInfo = null;
			routeInfo_currentPosition = -1;
			routeInfo_routeStep = null;
		}break;
		case 9:
		{
			online_service_from_where = -1;
			mhot_init = false;
			mhot_cityTermData = null;
			mhot_groupData = null;
			mhot_childData = null;
			mhot_SearchResult = null;
			mhot_currentPage = 1;
			
			mSearch_keyword = null;
			mSearch_cityTermData = null;
			mSearch_SearchResult = null;
			mSearch_currentPage = 1;
			
			searby_nearby_keyword = null;	
			searby_nearby_cityTermData = null;
			searby_nearby_SearchResult = null;
			searby_nearby_currentPage = 1;
			
			goldservice_init = false;
			goldservice_cityTermData = null;
			goldservice_SearchResult = null;
			goldservice_currentPage = 1;
			
		}break;
		case 14:
		{
			searchNearby_state = -1;
			searchNearby_typeIDs = new int[3];
			searchNearby_isPoiList = false;
			searchNearby_center = null;
			searchNearby_type = 0;
			searchNearBy_centerPoint = null;
			searchNearBy_keyword = null;
		}break;
		case 15:
		{
			function_from_where = -1;
		}break;
		case 16:
		{
			search_from_where = -1;
			searchKey_keyword = null;
			searchKey_byNet = false;
			searchKey_isVertical = false;
			
			searchInitials_keyword = null;
			searchInitials_cityTermData = null;
			searchInitials_SearchResult = null;
			searchInitials_currentPage = 1;
			
			searchNumber_keyword = null;
			searchNumber_cityTermData = null;
			searchNumber_SearchResult = null;
			searchNumber_currentPage = 1;
			
			searchCrossing_keyword = null;
			searchCrossing_cityTermData = null;
			searchCrossing_SearchResult = null;
			searchCrossing_currentPage = 1;
		}break;
		case 19:
		{
			settings_from_where = -1;
			settings_showDialog = false;
			settings_defaultChecked = 0;
			settings_parentPosition = 1;
		}break;
		case 22:
		{
			favoriteEditor_from_where = -1;
			favoriteEditor_action = 1;
		}break;
		case 23:
		{
			usefulAddress_from_where = -1;
		}break;
		case 24:
		{
			send_sms_from_where = -1;
			send_sms_waitingForSend = false;
			send_sms_sended_number = 0;
			send_sms_contacts = null;
			send_sms_poi = null;
			send_sms_postscript = null;
		}break;
		case 25:
		{
			routeDetail_from_where = -1;
		}break;
		case 26:
		{
			routeAvoid_from_where = -1;
		}break;
		case 30:
		{
			settings_main_from_where = -1;
		}break;
		case 31:
		{
			my_TrackInfo = null;
		}break;
		case 32:
		{
			viaPoint_vPois = null;
			viaPoint_marks = null;
			viaPoint_bHaveChange = false;
			is_Via_Point = false;
		}break;
		case 34:
		{
			searchBusStation_keyword = null;
			searchBusStation_cityTermData = null;
			searchBusStation_SearchResult = null;
			searchBusStation_currentPage = 1;
			
			searchBusLine_keyword = null;
			searchBusLine_cityTermData = null;
			searchBusLine_BusInfo = null;
			searchBusLine_currentPosition = -1;
			busLine_PathID = -1;
		}break;
		case 39:
		{
			busChange_searchType = 2;
			busChange_info_lesschange = null;
			busChange_info_fastarrive = null;
			busChange_info_lessfoot = null;
		}break;
		case 40:
		{
			busChange_itemInfo = null;
			busChange_itemInfo_from_where = -1;
		}break;
		// Also clears old_location_Photo_from_where, which destroyAll leaves untouched.
		case 43:
		{
			old_location_Photo_from_where = -1;
			location_Photo_from_where= -1;
			location_Photo_messageNum = null;
			location_Photo_niniImage = null;
			location_Photo_currentPosition = -1;
			location_Photo_selecteds = new int[3];
			location_Photo_selecteds[0]=-1;
			location_Photo_selecteds[1]=-1;	
			location_Photo_selecteds[2]=-1;	
			location_Photo_mms_position = -1;
			location_Photo_edit_from_where = -1;
			location_Photo_sendImages = null;
			location_Photo_sendImages_init = null;
			location_Photo_newmsg = null;
			location_Photo_msg = null;
			location_mms_add = null;
		}break;
		case 52:
		{
			tmc_zoom_level = -1;
			tmc_center_point = null;
			search_tmc_from_where = -1;
			tmcResult = null;
			tmcKeyword = null;
		}break;
		case 54:
		{
			couponCityList=null;
			couponTypeList=null;
			couponList = null;
			requestType=0;
		}break;
		case 58:
		{
			hotel_from_where = -1;
			hotel_serchkeyword = null;
			hotel_searchResult = null;
			hotel_star_selected = 0;
			hotel_price_selected = 0;
			hotel_searchPage = 1;
			hotel_browseResult = null;
			hotel_area_selected = 0;
			hotel_browsePage = 1;
			hotel_browse_areas = null;
			hotel_browse_city = null;
		}break;
		case 62:
		{
			city_from_where = -1;
		}break;
		case 65:
		{
			view_from_where = -1;
		}break;
		case 74:
		{
			useful_from_where = -1;
			useful_myfavorite_team = null;
		}break;
		case 75:
		{
			detail_edit_frome_where = -1;
			detail_edit_poi = null;
			detail_edit_phone = null;
			detail_edit_option_selected = false;
			detail_edit_action = -1;
			detail_edit_from_outcall = false;
		}break;
		case 80:
		{
			search_result_from_where = -1;
			search_result_vPois = null;
			search_result_vPois2 = null;
			search_result_type = -1;
			search_result_listPosition = -1;
			search_result_step = -1;

			search_result_start=null;
			search_result_end=null;
			search_result_orig = null;
			search_result_decs = null;
		}break;
		case 81:
		{ 
			more_from_where = -1;
		}break;
		case 87:
		{
			busLine_from_where = -1;
			busLine_info = null;
			busLine_viaStations = null;
		}break;
		case 90:
		{
			gpsview_from_where = -1;
		}break;
		case 91:
		{
			callCenter_frome_where = -1;
		}break;
		case 92:
		{ 
			scanner_searchType = 0;
			scanner_from_where = -1;
		}break;
		case 93:
		{
			search_result_net_from_where = -1;
			search_result_vPois_byNet = null;
			search_result_searchType = -1;
			search_result_listPosition_net = -1;
			busLine_PathID = -1;
		}break;
		case 94:
		{ 
			citybus_from_where = -1;
			citybus_buschange_orig = null;
			citybus_buschange_desc = null;
			citybus_station_keyword = null;
			citybus_busline_keyword = null;
			citybus_select_orig = false;
		}break;
		// Unknown flags change nothing.
		default:
			break;
		}
	}
	
	/**
	 * Adds the POI to the engine's history list. First it removes the first entry with the same
	 * name, then the last entry if the list would still hold 20 or more. Nothing happens for a
	 * null POI.
	 */
	public static void addHistory(Context context,POIObject poiObject) 
	{
		if(poiObject != null){
			int lon = poiObject.getLon();
			int lat = poiObject.getLat();
			int naviLon = poiObject.getNaviLon();
			int naviLat = poiObject.getNaviLat();
			int type = poiObject.getType();
			String name = poiObject.getName();
			String address  = poiObject.getAddress();
			String phone = poiObject.getPhone();
			// The region name is resolved at the engine's current zoom level, so the same point
			// can be stored with different region text.
			String regionName = MapbarJNI.getInstance(context).getCompleteRegionName(lon , lat, MapbarJNI.getInstance(context).getZoomLevel());
			
			//删除同名的历史记录，超过20条时删除最后一条
			SearchResult sr = MapbarJNI.getInstance(context).getHistory();
			if(sr != null)
			{
				int count = sr.getTotalCount();
				Vector<POIObject> vPois = sr.getPOIs();
				POIObject mPoi;
				if(vPois != null){
					int size = vPois.size();
					for(int i = 0; i < size; i++)
					{
						mPoi = vPois.elementAt(i);
						if(mPoi.getName().equals(name))
						{
							count--;
							MapbarJNI.getInstance(context).removeHistoryItem(mPoi.getFavID());
							break;
						}
					}
					// count counts entries before the add. With 20 entries and no duplicate, the
					// last one is removed and the add brings the list back to 20. With a
					// duplicate, count drops to 19 and nothing more is removed.
					if(count >= 20)
					{
						mPoi = vPois.elementAt(vPois.size() - 1);
						MapbarJNI.getInstance(context).removeHistoryItem(mPoi.getFavID());
					}
				}
				
			}
			MapbarJNI.getInstance(context).addHistory(lon , lat, naviLon, naviLat, type, name, address, phone,regionName);
		}
	}
	/**
	 * Names the point ctrPt for the UI. Within DISTANCE_MIN of the current POI, and outside
	 * via-point mode, it reuses that POI. Otherwise it takes the nearest engine search hit and
	 * tags its name with the distance. If both fail it returns a blank POI at ctrPt. The result
	 * always carries ctrPt's coordinates, except when the current POI is at distance 0 and is
	 * returned unchanged.
	 */
	public static POIObject getNearbyPoint(Context context , Point ctrPt)
	{
		if(ctrPt == null)
			return null;
		POIObject mPoi;
		if(mPOIObject != null && !is_Via_Point)
		{
			int dis = MapbarJNI.getInstance(context).distance(mPOIObject.getLon(), mPOIObject.getLat(),ctrPt.x, ctrPt.y);
			if(dis < Configs.DISTANCE_MIN)
			{
				if(dis == 0)
					return mPOIObject;
				String endStr = context.getString(R.string.default_text_meters);
				// If the name already ends with the meters suffix, the distance is not appended a
				// second time; the code falls through to a fresh nearby search.
				if(!mPOIObject.getName().endsWith(endStr))
				{
					mPoi = POIObject.clonePOI(mPOIObject);
					mPoi.setLon(ctrPt.x);
					mPoi.setLat(ctrPt.y);
					mPoi.setNaviLon(ctrPt.x);
					mPoi.setNaviLat(ctrPt.y);
					String name = mPoi.getName();
					if(name.length() > 0)
					{
						// A ';' separates the distance from a name ending in an ASCII or
						// full-width digit or '+'. So "Gate 3" at 25 becomes "Gate 3;25" plus the
						// meters text, not "Gate 325".
						if("0123456789０１２３４５６７８９+".indexOf(name.substring(name.length() - 1)) != -1)//不仅判断最后一个字符是否为“+”，还要判断是否为数字
							name += ";";
					}
					name += dis;
					name += endStr;
					mPoi.setName(name);
					return mPoi;
				}
			}
		}
		
		int cityID = MapbarJNI.getInstance(context).getCityIDByPoint(ctrPt.x, ctrPt.y);
		MapbarJNI.getInstance(context).setSingleNearbyPoiType(0, 3);
		SearchResult sr = MapbarJNI.getInstance(context).searchNearby(cityID,1000,ctrPt.x,ctrPt.y , 1, 2);
		if(sr != null)
		{
			Vector<POIObject> vPois = sr.getPOIs();
			if(vPois != null && !vPois.isEmpty())
			{
				mPoi = vPois.elementAt(0);
				int dis = MapbarJNI.getInstance(context).distance(ctrPt.x, ctrPt.y,mPoi.getLon(), mPoi.getLat());
				if(dis != 0)
				{
					String name = mPoi.getName();
					if(name.length() > 0)
					{
						if("0123456789０１２３４５６７８９+".indexOf(name.substring(name.length() - 1)) != -1)//不仅判断最后一个字符是否为“+”，还要判断是否为数字
							name += ";";
					}
					name += dis;
					name += context.getString(R.string.default_text_meters);
					mPoi.setName(name);
				}
				{
					mPoi.setLon(ctrPt.x);
					mPoi.setLat(ctrPt.y);
					mPoi.setNaviLon(ctrPt.x);
					mPoi.setNaviLat(ctrPt.y);
				}
				return mPoi;
			}
		}
		// Fallback when the search finds nothing: a new POI at ctrPt with the no-name string and
		// no navigation coordinates.
		mPoi = new POIObject();
		mPoi.setLon(ctrPt.x);
		mPoi.setLat(ctrPt.y);
		mPoi.setName(context.getString(R.string.view_text_noname));
		return mPoi;
	}
	
	/**
	 * Keeps the static copy and the engine's view offset in step; both must be updated together.
	 */
	public static void setMapViewOffset(Context context ,int offsetX, int offsetY)
	{
		MAPVIEW_OFFSET_X = offsetX;
		MAPVIEW_OFFSET_Y = offsetY;
		MapbarJNI.getInstance(context).setViewOffset(offsetX, offsetY);
	}
	/**根据是否锁定地图设置中心偏移量*/
	public static void setCenterOffset(Context context)
	{
		if(bLockMap)
		{
				if(Configs.SETTINGS_MAPTYPE < 2)
				{	
					setMapViewOffset(context,0, SCREEN_HEIGHT/6-Configs.HEIGHT_STATEBAR_TITLEBAR/2);
				}
				else
				{
					setMapViewOffset(context,0, -Configs.HEIGHT_STATEBAR_TITLEBAR/2);
				}
		}
		else
		{
			setMapViewOffset(context,0, -Configs.HEIGHT_STATEBAR_TITLEBAR/2);
		}
		
	}
	/**
	 * Picks the origin in this order: the live GPS point when connected and inside the current
	 * country, then the stored origin POI, then the car point. It is true when pt lies within
	 * DISTANCE_MIN of that origin.
	 */
	public static boolean isNearbyOrigPoint(Context context,Point pt)
	{
		Point origPt = null;
		if(GpsInfo.mConnected && GpsInfo.bInCurrentCountry && mGPSPoint != null)
		{
			origPt = mGPSPoint;		
		}
		else if(ResultContainer.mOrigPoint != null)
		{
			origPt = new Point(ResultContainer.mOrigPoint.getLon(),ResultContainer.mOrigPoint.getLat());
		}
		if(origPt == null)
		{
			origPt = ResultContainer.mCarPoint;
		}
		if(origPt != null && pt != null)
		{
			int dis = MapbarJNI.getInstance(context).distance(origPt.x,origPt.y,pt.x,pt.y);
			if(dis < Configs.DISTANCE_MIN)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * False when there is no destination or pt is null.
	 */
	public static boolean isNearbyDestPoint(Context context,Point pt)
	{
		if(mDecsPoint != null && pt != null)
		{
			int dis = MapbarJNI.getInstance(context).distance(mDecsPoint.getLon(), mDecsPoint.getLat(),pt.x,pt.y);
			if(dis < Configs.DISTANCE_MIN)
			{
				return true;
			}
		}
		return false;
	}
	public static boolean isNearbyNaviPoint(Context context,Point pt1 , Point pt2)
	{
		if(pt1 != null && pt2 != null)
		{
			int dis = MapbarJNI.getInstance(context).distance(pt1.x,pt1.y, pt2.x,pt2.y);
			if(dis < Configs.DISTANCE_MIN)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Unlike the other checks, pt is read without a null test, so callers pass a non-null point.
	 */
	public static boolean isNearbyCarPoint(Context context,Point pt)
	{
		if(mCarPoint != null)
		{
			int dis = MapbarJNI.getInstance(context).distance(pt.x,pt.y, mCarPoint.x,mCarPoint.y);
			if(dis < Configs.DISTANCE_MIN)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Uses the same origin choice as isNearbyOrigPoint, and is also true when pt is within
	 * DISTANCE_MIN of the destination.
	 */
	public static boolean isNearbyNaviPoint(Context context,Point pt)
	{
		Point origPt = null;
		if(GpsInfo.mConnected && GpsInfo.bInCurrentCountry && mGPSPoint != null)
		{
			origPt = mGPSPoint;		
		}
		else if(ResultContainer.mOrigPoint != null)
		{
			origPt = new Point(ResultContainer.mOrigPoint.getLon(),ResultContainer.mOrigPoint.getLat());
		}
		if(origPt == null)
		{
			origPt = ResultContainer.mCarPoint;
		}
		if(origPt != null)
		{
			int dis = MapbarJNI.getInstance(context).distance(pt.x,pt.y, origPt.x,origPt.y);
			if(dis < Configs.DISTANCE_MIN)
			{
				return true;
			}
		}
		if(mDecsPoint != null)
		{
			int dis = MapbarJNI.getInstance(context).distance(pt.x,pt.y, mDecsPoint.getLon(), mDecsPoint.getLat());
			if(dis < Configs.DISTANCE_MIN)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null points are rejected before the engine check.
	 */
	public static boolean isAvailPoint(Context context,Point pt)
	{
		if(pt == null)
			return false;
		return MapbarJNI.getInstance(context).isAvailPoint(pt.x, pt.y);
	}
	
	/**
	 * Scans route points 1 to num-2, skipping the first and last, and returns the index of the
	 * first one within DISTANCE_MIN of pt, or -1. With fewer than three route points the loop
	 * never runs.
	 */
	public static int getNearbyViaPoint(Context context,Point pt)
	{
		int num = MapbarJNI.getInstance(context).getDestinationNum();
		POIObject mPoi;
		for(int i = 1 ; i < num - 1 ; i++)
		{
			mPoi = MapbarJNI.getInstance(context).getRoutePoint(i);
			if(mPoi != null)
			{
				int dis = MapbarJNI.getInstance(context).distance(mPoi.getLon(), mPoi.getLat(), pt.x , pt.y);
				if(dis < Configs.DISTANCE_MIN)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean checkFreeSpaceOfSD(String path,long mustSize)
	{
		StatFs statFs;
		try 
		{
			statFs = new StatFs(path); 
			long blockSize=statFs.getBlockSize();
			long availableBlocks=statFs.getAvailableBlocks();
			long freeSize=blockSize*availableBlocks;
			if(mustSize > freeSize)
			{    
				return true;
			}
			return false;
		} catch (Exception e) { }
		return false;
	}
	
	/**
	 * Set by setOtherCountryChange: true only for the "cn" data directory. It decides whether TMC
	 * runs and how the default city is chosen.
	 */
	public static boolean bFullFunction = true;
	/**
	 * Reconfigures the app for the country in ci: display style, turn icons, TMC, language,
	 * default city, city history, image paths, and the car and centre points. A null ci changes
	 * nothing. The order matters: the city must be found before the history and default term data
	 * are written, and pt must be settled before the lock state is chosen.
	 */
	public static void setOtherCountryChange(Context context ,CountryInfo ci)
	{
		if(ci != null)
		{
			if(ci.mDirName != null && ci.mDirName.equals("cn"))
			{
				bFullFunction = true;
			}
			else
			{
				bFullFunction = false;
			}
			
			// The bubble road-name style is applied for every directory except cn, hk and mo.
			if(!"cn".equals(ci.mDirName)&&!"hk".equals(ci.mDirName)&&!"mo".equals(ci.mDirName)){
				MapbarJNI.getInstance(context).setBubbleStyleRoadName();
	        }
			
			//左右驾驶
			if(ci.isLeftHandTraffic){
				ResParamer.turnIcons = ResParamer.turnIcons_left;
			}else{
				ResParamer.turnIcons = ResParamer.turnIcons_right;
			}
			
			if(bFullFunction)
			{
				boolean value = TMCSettingActivity.isTmcOpen(context);
				if(value)
				{
					// CONNECT_TIME is bumped before TMC is stopped and restarted with the stored
					// refresh frequency.
					TMCSettingActivity.CONNECT_TIME++;
					MapbarJNI.getInstance(context).stop_TMC();
		       	    MapbarJNI.getInstance(context).start_TMC(value, value,TMCSettingActivity.getRefreshFrequence(context));
				}
			}
			else 
			{
				MapbarJNI.getInstance(context).stop_TMC();
			}
			
			SettingsUtils.init(context);
			SettingsUtils.setLanguage(context);
			
			MapbarJNI.getInstance(context).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
			// Map type 2 forces rotation back to 0, both here and in the engine.
			if(Configs.SETTINGS_MAPTYPE == 2)
			{
				mapRotate = 0;
				MapbarJNI.getInstance(context).setRotate(0);
			}
			Point pt = mCarPoint;
			int citycode;
			// A car point with both coordinates positive decides the city. Otherwise the country's
			// default centre and the engine's world tree are used.
			if(pt != null && pt.x > 0 && pt.y > 0)
			{
				citycode = MapbarJNI.getInstance(context).getCityIDByPoint(pt.x, pt.y);
			}
			else
			{
				pt = ci.mDefaultCtrPoint;
				int rootCityId = MapbarJNI.getInstance(context).getWorldRoot();
				// In full-function mode the city is the sibling after the root's first child;
				// otherwise it is the first child itself. A valid city under the default centre
				// overrides either.
				if(bFullFunction)
				{
					int firstCityId = MapbarJNI.getInstance(context).getWorldFirstChild(rootCityId);
					citycode = MapbarJNI.getInstance(context).worldMoveNext(firstCityId);
				}
				else
				{
					citycode = MapbarJNI.getInstance(context).getWorldFirstChild(rootCityId);
				}
				
				if(pt != null && pt.x != 0 && pt.y != 0)
				{
					int cid = MapbarJNI.getInstance(context).getCityIDByPoint(pt.x, pt.y);
					if(cid >= 0)
						citycode = cid;
				}
				else
				{
					// Without a usable default centre, the chosen city's centre point becomes pt.
					pt = MapbarJNI.getInstance(context).getCityCenterPointById(citycode);
				}
			}
			String cityName = MapbarJNI.getInstance(context).getCityNameByCityId(citycode);
			setLastTermData(citycode, context);
			
			ResultContainer.default_cityTermData = new TermDataInfo(citycode,-1,-1, cityName);
			
			ResultContainer.default_cityList = cityName;
			
			//把当前城市放到历史城市列表的最前面
			StringBuffer citys = new StringBuffer();
			for(String city : getHistoryCity(context).split(","))
			{
				if(Integer.parseInt(city) != citycode)
				{
					citys.append(city + ",");
				}
			}
			setHistoryCity(citycode + "," + citys.toString(),context);

			// Per-country user data lives in a folder named after the country's directory, and
			// both image managers are repointed to it.
			String userdataPath = Configs.MAPBAR_DATA_PATH + ci.mDirName + "/" ;
			MiniImageManager.deactivate();
			MiniImageManager.setImagePath(userdataPath);
			LocationPictureManager.setDirs(userdataPath);
			
			// Inside the country the map is always locked and centred on the car: the live fix is
			// used when connected, otherwise pt. Outside the country with a fix, the map is
			// unlocked and centred on pt while the car stays at the fix.
			if(pt != null && pt.x != 0 && pt.y != 0)
			{
				GpsInfo.bInCurrentCountry = ResultContainer.isInCurrentCountry(context);
				if(GpsInfo.bInCurrentCountry)
				{
					if(GpsInfo.mConnected||GpsInfo.bCellConnected){
					bLockMap = true;
					ctrPoint = null;
					mOrigPoint = null;
					mCarPoint = new Point(GpsInfo.mLongitude , GpsInfo.mLatitude);
					}
					else{
						bLockMap = true;
						ctrPoint = null;
						mOrigPoint = null;
						mCarPoint = pt;
					}
					
				}
				else
				{
					if(GpsInfo.mConnected||GpsInfo.bCellConnected){
						bLockMap = false;
						ctrPoint = pt;
						mOrigPoint = null;
						mCarPoint = new Point(GpsInfo.mLongitude , GpsInfo.mLatitude);
						}
						else{
						bLockMap = true;
						ctrPoint = null;
						mOrigPoint = null;
						mCarPoint = pt;
						}
				}
			}
		}
	}

	/**保存当前车标或中心点坐标以及缩放级别*/
	public static void saveLastCenterCarPoint(Context context)
	{
		Point mCarPoint;
		if(GpsInfo.bInCurrentCountry)
		{
			mCarPoint = ResultContainer.mCarPoint;
		}
		else
		{
			if(ResultContainer.mOrigPoint != null)
			{
				mCarPoint = ResultContainer.mOrigPoint.getPoint();
			}
			else
			{
				mCarPoint = MapbarJNI.getInstance(context).getCursorPoint();
			}
		}
		
		zoomLevel = MapbarJNI.getInstance(context).getZoomLevel();
		if(!isInCurrentCountry(context, mCarPoint.x, mCarPoint.y))
		{
			if(getLastTermData(context) != -1)
			{
				mCarPoint = MapbarJNI.getInstance(context).getCityCenterPointById(getLastTermData(context));
			}
		}
		
		SettingsUtils.updateState(context,7,mCarPoint.x, mCarPoint.y);
		
	}
    
    /**
     * Without a GPS or cell fix this reports true. With a fix, it is true only when the fix maps
     * to a city id other than -1.
     */
    public static boolean isInCurrentCountry(Context context){
    	boolean bInCurrentCountry = true;
    	if(GpsInfo.mConnected||GpsInfo.bCellConnected){
    		int cityid = MapbarJNI.getInstance(context).getCityIDByPoint(GpsInfo.mLongitude, GpsInfo.mLatitude);
    			if(cityid==-1){
        			bInCurrentCountry = false;
        		}else{
        			bInCurrentCountry = true;
        		}
    	}
    	return bInCurrentCountry;
    }
    
    /**
     * Same city-id test as above, applied to the given coordinates with no fix check.
     */
    public static boolean isInCurrentCountry(Context context,int longitude,int latitude){
    	boolean bInCurrentCountry;
		int cityid = MapbarJNI.getInstance(context).getCityIDByPoint(longitude, latitude);
			if(cityid==-1){
    			bInCurrentCountry = false;
    		}else{
    			bInCurrentCountry = true;
    		}
    	return bInCurrentCountry;
    }
    
    /**检查指定资源包对应的文件是否都已存在*/
    public static boolean isExtendsZip(String zipName)
    {
    	String[] zipDate = {Configs.MAPBAR_DATA_PATH + "asr",
    			Configs.MAPBAR_DATA_PATH + "other",
    			Configs.MAPBAR_DATA_PATH + "sound",
    			Configs.MAPBAR_DATA_PATH + "packet.dat",
    			Configs.MAPBAR_DATA_PATH + "/cn/china/china.red",
    			Configs.MAPBAR_DATA_PATH + "/cn/china/china.evd",
    			Configs.MAPBAR_DATA_PATH + "/cn/china/china.adm",
    			Configs.MAPBAR_DATA_PATH + "/cn/china/china.evf"};
    	String[] countryDate = {Configs.MAPBAR_DATA_PATH + "other/navi.rld",
    			Configs.MAPBAR_DATA_PATH + "other/navi.src"};
    	String[] zipUpDate = {Configs.MAPBAR_DATA_PATH + "asr",
    			Configs.MAPBAR_DATA_PATH + "other",
    			Configs.MAPBAR_DATA_PATH + "sound",
    			Configs.MAPBAR_DATA_PATH + "packet.dat"};
    	String[] array = new String[0];
    	if("基础资源".equals(zipName))
    	{
    		array = zipDate;
    	}
    	else if("国家配置文件".equals(zipName))
    	{
    		array = countryDate;
    	}
    	else if("解压后资源".equals(zipName))
    	{
    		array = zipUpDate;
    	}
    	for(int i = 0; i < array.length; i++)
    	{
    		File file = new File(array[i]);
    		if(!file.exists())
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Replaces the engine's route with one from search_result_orig to search_result_decs; both
     * must be set before this is called. The origin and destination fields are updated to match.
     * The map is unlocked and centred on the origin.
     */
    public static void setRouteOrigDest(Context context)
    {
    	MapbarJNI.getInstance(context).removeCurrentRoute();
    	POIObject mOrigPt = search_result_orig;
    	POIObject mDestPt = search_result_decs;
    	MapbarJNI.getInstance(context).setRouteOrigDest(mOrigPt.getLon(), mOrigPt.getLat(),
    			com.ellaza.android.tools.Utils.formatStr(mOrigPt.getName()), mDestPt.getLon(), mDestPt.getLat(),
    			com.ellaza.android.tools.Utils.formatStr(mDestPt.getName()));
    	mOrigPoint = mOrigPt;
    	mDecsPoint = mDestPt;
    	tmpPoiAction = 5;
    	mTmpPoi = mOrigPt;
    	bLockMap = false;
    	ctrPoint = mOrigPoint.getPoint();
    }

	/**
	 * Via-point state, cleared by destroy(32) and destroyAll. is_Via_Point also stops
	 * getNearbyPoint from reusing mPOIObject.
	 */
	public static POIObject viaPoint_poi;
	public static int[] viaPoint_marks = null;
	public static boolean viaPoint_bHaveChange = false;					//当途经点有修改时置为true
	public static boolean is_Via_Point = false;					//途经点标记
	public static Vector<POIObject> viaPoint_vPois;				//途经点集合
	public static int routeInfo_currentPosition = -1;	
	public static Vector<POIObject> routeInfo_routeStep;
	/**
	 * 2 is the search type that destroy(39) and destroyAll restore. The three vectors hold the
	 * results for the three bus-change orderings.
	 */
	public static int busChange_searchType = 2;
	public static Vector<BusChangeInfo> busChange_info_lesschange = null;
	public static Vector<BusChangeInfo> busChange_info_fastarrive = null;
	public static Vector<BusChangeInfo> busChange_info_lessfoot = null;

	public static int busChange_itemInfo_from_where = -1;
	public static BusChangeInfo busChange_itemInfo = null;
	public static int searchBusStation_currentPage = 1;
	public static String searchBusStation_keyword = null;
	public static TermDataInfo searchBusStation_cityTermData = null;
	public static SearchResult searchBusStation_SearchResult = null;
	
	/**公交线路查询*/
	public static int searchBusLine_currentPosition = -1;
	public static String searchBusLine_keyword = null;
	public static TermDataInfo searchBusLine_cityTermData = null;
	public static BusInfo searchBusLine_BusInfo = null;
	
	/**
	 * Three photo slots where -1 means unselected; resets always rebuild the array with all -1.
	 */
	public static int[] location_Photo_selecteds = new int[]{-1, -1, -1};
	public static MiniImage location_Photo_niniImage;
	public static int location_Photo_from_where= -1;
	public static int old_location_Photo_from_where= -1;
	public static int location_Photo_currentPosition = -1;
	public static int location_Photo_mms_position;
	public static int location_Photo_edit_from_where = -1;
	public static int busLine_PathID = -1;
	
	public static int search_tmc_from_where = -1;
	public static TMCDataResult tmcResult = null;
	public static String tmcKeyword = null;
	
	public static int tmc_zoom_level = -1;
	
	
	/**
	 * Coupon state cleared by destroy(54); requestType goes back to 0.
	 */
	public static String[][] couponCityList=null;
	public static String[] couponTypeList=null;
	
	public static Vector<POIObject> couponList = null;
	public static int requestType=0;
	
	public static int view_from_where = -1;
	public static int gpsview_from_where = -1;
	
	public static String myLocCity = null;
	
	public static int more_from_where = -1;
	/**
	 * Records which screen opened the scan-result screen. destroy(92) puts it back to -1 and
	 * scanner_searchType to 0.
	 */
	public static int scanner_from_where = -1;//扫描结果界面的来源页面记录
	public static int scanner_searchType = 0;
	
	/**通讯录地址搜索*/
	public static String contacts_searchCityName = null;
	public static String contacts_searchAddress = null;
	
	public static int callCenterServices_current;
	public static Vector<ServiceInfo> callCenterServices = null;
	
	
	public static int citybus_from_where = -1;

	public static POIObject citybus_buschange_orig = null;
	public static POIObject citybus_buschange_desc = null;
	public static String citybus_station_keyword = null;
	public static String citybus_busline_keyword = null;
	public static boolean citybus_select_orig = false;
	
	public static Object lockCApi = new Object();
		
}
