/*
 * Checks the navigation license and updates the authorization and download state of the map,
 * navigation and camera data packages. updateLicense(Context, LicenseHandle) posts device
 * identifiers to the license server, and HttpListenerWithTag sends the reply to dealServerLicense.
 * That method writes the Base64-decoded license file and calls updateCacheState. updateCacheState
 * is the main sequence: it re-initializes LicenseMgr, deletes an invalid license file, walks the
 * cached province packages to set their verify states, and then decides whether to fetch the data
 * JSON again. Every member is static, so the init code, the mInited flag, the context, the data
 * guid, the right date, the prompt state and the camera flag are shared by all callers.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.ellaza.android.framework.navi.LicenseMgr;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataItem;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseNaviDataItem;
import com.ellaza.android.trybuynavi.datamanage.module.task.RequestDataAtask;
import com.ellaza.android.trybuynavi.datamanage.util.DeviceInfoUtil;
import com.ellaza.android.trybuynavi.datamanage.util.LicenseVersionItem;
import com.ellaza.android.trybuynavi.datamanage.util.VersionHelper;
import com.ellaza.android.trybuynavi.datamanage.util.VersionItem;
import com.ellaza.android.trybuynavi.datamanage.view.object.PromptViewBody;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.TryBuyPrompt;
import com.ellaza.android.trybuynavi.pay.module.task.MobileInfo;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.DateTimeHelper;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.URLConfigs;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.mapdal.NaviDataMetadata;
import com.ellaza.navi.LicenseRight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Has only static members, so the license state held here is process-wide.
 */
public class LicenseCheck
{
	/**
	 * Guid of the base navigation data, copied from its version item by checkBaseState. When
	 * non-blank it is sent as the "gc" parameter in license and JSON URLs. It starts empty, so
	 * URLs leave out "gc" until checkBaseState has run.
	 */
	private static String mDataGuid = "";
	
	/**
	 * Set only through setNewDataOldJson, and no method here clears it. Once true, every
	 * updateCacheState call fetches the data JSON without comparing guids or checking the weekly
	 * timer.
	 */
	private static boolean mIsNewDataNeedUpdateJson = false;
	
	/**
	 * Makes updateJsonFile fetch the JSON unconditionally from now on.
	 */
	public static void setNewDataOldJson()
	{
		mIsNewDataNeedUpdateJson = true;
	}
	
	public static boolean getIsNewDataOldJson()
	{
		return mIsNewDataNeedUpdateJson;
	}
    /**
     * Adapts the HTTP callback to the static dealServerLicense and carries the context and the
     * caller's handle, which may be null.
     */
    private static class HttpListenerWithTag implements HttpHandler.HttpHandlerListener
    {

        private LicenseHandle mListener;

        private Context mContext;

        public HttpListenerWithTag(Context context, LicenseHandle listener)
        {
            mContext = context;
            mListener = listener;
        }

        /**
         * Synchronized on this listener, while dealServerLicense is synchronized on the class, so
         * concurrent responses are processed one at a time.
         */
        @Override
        public synchronized void onResponse(int statusCode, String statusMessage, byte[] data)
        {
            dealServerLicense(mContext, mListener, statusCode, statusMessage, data);
        }
    }

    /**
     * Returned by getInitState. It starts at _0, and checkZoneState switches it to _202 when a
     * province is unauthorized but has valid data. Nothing here switches it back.
     */
    private static PromptViewBody.TYPE initState = PromptViewBody.TYPE._0;
    /**
     * Becomes true after init() runs, even when every LicenseMgr.init attempt failed. Only unInit
     * clears it, which lets init() try again.
     */
    private static boolean mInited = false;
    /**
     * Parsed from the "right" line of the license header by isValidateLicense. It stays 0 until
     * that happens.
     */
    private static int rightDate = 0;
    public static String LICENSE_OLD_USER = "license_old_user";

    /**
     * Read only by init. When true, a failed first init attempt switches MobileInfo mark and model
     * to "gps", and a success on the third attempt also re-sends the license request.
     */
    private static boolean isProject = false;

    /**
     * Passed as the second argument to every LicenseMgr.init call.
     */
    public static String MODEL = "";

    /**
     * Receives "netfail", "fail", "success", "serverfail", or the comma-separated province list
     * returned by updateCacheState.
     */
    public interface LicenseHandle
    {
        public void onLicenseUpdate(String isSuccess);
    }

    /**
     * Sends the IMEI twice, as "dc" and "di", after changeImei has formatted it as 6-2-6. The
     * mark, model and MAC source are added as "bc", "mc" and "mac". Device info is saved with the
     * old-user flag set to true before the request goes out, and dealServerLicense later
     * overwrites it with the real flag.
     */
    public static void updateLicense(Context context, final LicenseHandle licenseHandle)
    {
        HttpHandler http = new MapHttpHandler(context);

        final String imei = ((NaviApplication)context.getApplicationContext()).getIMEI();
        DeviceInfoUtil.DeviceInfo deviceInfo = DeviceInfoUtil.saveDeviceInfo(context, changeImei(imei), true, false);

        String url =
                URLConfigs.SERVER_LICENSE_URL + "&dc=" + changeImei(imei) + "&di="
                        + changeImei(imei) + "&bc=" + MobileInfo.getMark() + "&mc="
                        + MobileInfo.getModel() + "&mac=" + AndroidUtil.getMACSource();

        // "gc" is added only once a data guid is known, that is, after an earlier
        // updateCacheState.
        if (!getDataGuid().trim().equals("")) {
            url += "&gc=" + getDataGuid();
        }

        // The stored IMEI string can be a comma-separated list. With more than two entries, the
        // formatted MAC entry is removed: for "A,B,M" where M is the MAC, ",M" is stripped and
        // "A,B" is sent. With exactly two entries the list is sent unchanged. A single entry sends
        // no "imeis" parameter.
        String imeiStr = deviceInfo.getImei();
        if (imeiStr.indexOf(',') != -1) {
            if (imeiStr.split(",").length > 2) {
                String mac = changeImei(AndroidUtil.getMACSource());
                String temp = deviceInfo.getImei();
                if (temp.endsWith(mac)) {
                    temp = temp.replace("," + mac, "");
                }
                else {
                    temp = temp.replace(mac + ",", "");
                }
                url += "&imeis=" + temp;
            }
            else {
                url += "&imeis=" + deviceInfo.getImei();
            }
        }


        // POST with no cache and no gzip. The response reaches dealServerLicense through
        // HttpListenerWithTag.
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setCache(HttpHandler.CacheType.NOCACHE);
        http.setGzip(false);
        http.setHttpHandlerListener(new HttpListenerWithTag(context, licenseHandle));
        http.execute();
    }

    /**
     * On a 200 status, parses the JSON keys error_id, license_url (which holds the Base64 license
     * body, not a URL) and license_name. A missing key throws inside the try block, and the empty
     * catch then ends processing with no callback. One response can notify the listener twice:
     * first from the license_url branch, then from the error_id branch.
     */
    private static synchronized void dealServerLicense(Context context, LicenseHandle listener,
            int statusCode, String statusMessage, byte[] data)
    {
        // With a null listener, a non-200 status just falls through and nothing else happens.
        if (statusCode != 200) {
            if (listener != null) {
                listener.onLicenseUpdate("netfail");
                return;
            }
        }
        else {
            try {
                String content = new String(data, "UTF-8");
                JSONObject jsonObject = new JSONObject(content);
                String errorid = jsonObject.getString("error_id");
                String license_url = jsonObject.getString("license_url");
                String license_name = jsonObject.getString("license_name");
                // Recorded at the end through saveDeviceInfo. It is false only when the server
                // returned a blank license body.
                boolean isOldUser = true;
                if (license_url == null || license_url.trim().equals("")) {
                    isOldUser = false;
                    if (listener != null) {
                        listener.onLicenseUpdate("fail");
                    }
                }
                else {
                    // Writes the license and runs updateCacheState, which refreshes the
                    // LicenseCheckResult flags tested just below. A camera right without a valid
                    // license reports "fail", and a valid license reports "success". If neither
                    // holds, this branch sends nothing.
                    updateLicense(context, license_url, license_name);
                    if (listener != null && LicenseCheckResult.isCameraRight
                            && !LicenseCheckResult.isLicenseValidate) {
                        listener.onLicenseUpdate("fail");
                    }
                    else if (listener != null && LicenseCheckResult.isLicenseValidate) {
                        listener.onLicenseUpdate("success");
                    }
                }


                // On "000" the license is written and the cache refreshed a second time, and the
                // listener receives the province list. Any other error_id with a non-null listener
                // reports "serverfail" and returns before the device info is saved.
                if ("000".equals(errorid)) {
                    String result = updateLicense(context, license_url, license_name);
                    if (listener != null) {
                        listener.onLicenseUpdate(result);
                    }
                }
                else {
                    if (listener != null) {
                        listener.onLicenseUpdate("serverfail");
                        return;
                    }
                }

                // Reached only when error_id is "000" or the listener is null. The second flag is
                // true here, unlike the request-time save.
                final String imei = ((NaviApplication)context.getApplicationContext()).getIMEI();

                DeviceInfoUtil.saveDeviceInfo(context, changeImei(imei), isOldUser, true);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Sends the request without a callback; the response is still written and applied by
     * dealServerLicense.
     */
    public static void updateLicense(Context context)
    {
        updateLicense(context, null);
    }

    /**
     * Never returns null, so callers can trim the result directly.
     */
    public static String getDataGuid() {
        return mDataGuid == null ? "":mDataGuid;
    }
    
    /**
     * Starts by clearing the license and camera flags and committing "no license" to the
     * preference cache, so any early exit leaves the license marked absent. Then, only if init is
     * 0 and the header is non-blank, it scans the header lines. Returns true whenever those two
     * conditions hold, even when no "right" line is found. Reads mContext, so updateCacheState
     * must have set it first.
     */
    public static boolean isValidateLicense()
    {
    	boolean result = false;
    	
        //证书信息重置 并且将缓存设为为无证书
        LicenseCheckResult.isLicenseValidate = false;
        LicenseCheckResult.isCameraRight = false;
        SharedPreferences prf1 = PreferenceManager.getDefaultSharedPreferences(mContext); 
        SharedPreferences.Editor editor1 = prf1.edit();
        editor1.putBoolean(LicenseCheckResult.isLicenseCache, false);
        editor1.commit();
        
        String info = LicenseMgr.getLicenseHeader();
        if(init == 0 && info != null && !"".equals(info.trim()))
        {
        	// The header is newline-separated. "cameraRight" does not start with "right", so the
        	// two prefix tests never overlap.
        	String[] infos = info.split("\n");
        	for (String tmpInfo : infos) {
        		if(tmpInfo.startsWith("right"))
        		{	
        			// A "right" line marks the license valid and not a trial, and it clears the
        			// stored trial timing.
        			rightDate = VersionHelper.getRightDateByString(tmpInfo);
        			LicenseCheckResult.isLicenseValidate = true;
        	         LicenseCheckResult.NaviDataState_TryData = false;
        	         
        	         if(MapViewActivity.isMapInitialized)
        	         {
        	        	
        	         }
        	         // 清除试用时间记录
        	         SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(mContext); 
        	         String end = prf.getString(RequestDataAtask.TRY_END_TIME_DATA, "");
        	         String current = prf.getString(RequestDataAtask.TRY_CURRENT_TIME_DATA, "");
        	         String use = prf.getString(RequestDataAtask.TRY_USE_TIME_DATA, "");
        	         // Commits only when at least one trial key holds a value, which avoids a
        	         // needless write.
        	         if(!StringUtil.isNull(current) 
                     || !StringUtil.isNull(end) 
                     || !StringUtil.isNull(use)) 
        	         {
        	        	 SharedPreferences.Editor editor = prf.edit();
        		             editor.putString(RequestDataAtask.TRY_USE_TIME_DATA, "");
        		             editor.putString(RequestDataAtask.TRY_END_TIME_DATA, "");
        		             editor.putString(RequestDataAtask.TRY_CURRENT_TIME_DATA, "");
        		             editor.commit();
        	         }
        	         
        	         // Resets the try/buy prompt selection to view 0 once a full license exists.
        	         if (TryBuyPrompt.tryBuyWitchView != 0) {
        		            TryBuyPrompt.tryBuyWitchView = 0;
        		        }
        			
        		}
        		else if(tmpInfo.startsWith("cameraRight"))
        		{
        			LicenseCheckResult.isCameraRight = true;
        		}
        		
			}
        	result = true;
        }
        return result;
    }

    /**
     * license_url carries the Base64 file body, which is decoded and written to basePath +
     * license_name. The write happens only when the resolved file stays inside the base folder; a
     * name such as "../x.dat" is skipped. Any write error is swallowed, and
     * updateCacheState(context, false) still runs, so the license state is recomputed from
     * whatever file is on disk.
     */
    public static String updateLicense(Context context, String license_url, String license_name)
            throws IOException
    {
        try {
            String basePath = SdcardExtendUtil.getSdcardMapbarPath();
            File business = new File(basePath + license_name);
            if (isInsideFolder(new File(basePath), business)) {
                FileOutputStream fr = new FileOutputStream(business);
                byte[] licenseByte = android.util.Base64.decode(license_url, Base64.DEFAULT);
                fr.write(licenseByte);
                fr.close();
            }
        } catch (Exception e) {
        }

        return updateCacheState(context, false);

    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The appended separator
     * stops base "/a/b" from matching a sibling such as "/a/bc/x".
     */
    private static boolean isInsideFolder(File base, File file) throws IOException
    {
        String basePath = base.getAbsoluteFile().getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getAbsoluteFile().getCanonicalPath().startsWith(basePath);
    }

    /**
     * Deletes license.dat only when isValidateLicense returns false. That call also resets the
     * cached flags as a side effect. LicenseMgr is released before the delete and initialized
     * again afterwards, so its state no longer comes from the removed file.
     */
    public static void deleteLicense()
    {
        File start = new File(SdcardExtendUtil.getSdcardMapbarPath() + "license.dat");
        if (!LicenseCheck.isValidateLicense()) {
            if (start.exists()) {
                LicenseCheck.unInit(false);
                start.delete();
                LicenseCheck.init();
            }
        }
    }

    /**
     * Tries up to three times. The first try uses the 6-2-6 IMEI form, the second the 2-6-6 form,
     * and the third the 6-2-6 form again, with cleanUpchecker run before each retry. The result
     * stays in init, where 0 is success for every check in this class. mInited is set whatever the
     * outcome, so later calls do nothing until unInit.
     */
    public static synchronized void init()
    {
        if (!mInited) {

            init = LicenseMgr.init(changeImei(DataManager.imei), MODEL);
            // 失败时换一种 imei 格式再试
            if (init != 0) {
                LicenseMgr.cleanUpchecker();
                init = LicenseMgr.init(changeImeiTo2_6_6(DataManager.imei), MODEL);
            }
            if (init != 0) {
                // 清空第二次激活状态 再来一次
                LicenseMgr.cleanUpchecker();
                init = LicenseMgr.init(changeImei(DataManager.imei), MODEL);
                // The third try succeeded, a context is known, and isProject is set. The device is
                // tagged as "gps" and the license request is sent again. Its response may re-enter
                // updateCacheState through dealServerLicense.
                if (init == 0 && mContext != null && isProject) {
                    // 第三次成功 上传服务器并刷新缓存信息
                    MobileInfo.setMark("gps");
                    MobileInfo.setModel("gps");
                    updateLicense(mContext, null);

                }
                else if (isProject) {
                    MobileInfo.setMark("gps");
                    MobileInfo.setModel("gps");
                }
            }
        }
        mInited = true;
    }

    /**
     * Does nothing unless inited. With isBase true it also destroys the navigation controller and
     * initializes it again with the data path and resource file. Clearing mInited lets the
     * following init() call reload the license.
     */
    public static synchronized void unInit(boolean isBase)
    {
        if (mInited) {

            LicenseMgr.cleanUpchecker();
            mInited = false;
            if (isBase) {
                NaviManager.getNaviManager().getNaviController().destroy();
                NaviManager.getNaviManager().getNaviController()
                        .init(Configs.MAPBAR_DATA_PATH, "",
                                SdcardExtendUtil.getSdcardMapbarPath() + "other/Resource.irf",
                                NaviManager.getNaviManager().getDisplay());
            }
        }
    }

    /**
     * Set on each updateCacheState call. isValidateLicense and init rely on it being non-null.
     */
    private static Context mContext = null;

    /**
     * License code from LicenseMgr.init. It is -1 until init runs and 0 on success, and
     * getLicenseCode exposes it.
     */
    static int init = -1;
    /**
     * Set in updateAdwancedCameraState when the camera data version lacks
     * VersionHelper.MAIPU_NAME. Nothing here resets it, and isNormalCamera reads it.
     */
    private static boolean nolmarCamera = false;

    /**
     * The order matters. The context is stored first because init and isValidateLicense read it.
     * unInit followed by init reloads any newly written license. deleteLicense needs the fresh
     * init code. updateDataState runs before updateJsonFile because checkBaseState sets the guid
     * that updateJsonFile compares. Returns the authorized province names without a leading comma,
     * or an empty string.
     */
    public static String updateCacheState(Context context, boolean isBase)
    {
        mContext = context;
        unInit(isBase);
        init();
        deleteLicense();
        String vCity = "";
        vCity = updateDataState(vCity);
        updateJsonFile();
        DataManager.refreshDataState();

        return vCity;
    }

    /**
     * Chooses among three cases. With the new-data flag set, it always fetches. When the guid
     * differs from the JSON's guid, it fetches once. Otherwise it fetches at most weekly. In the
     * first two cases the root URL with "gc" is used unless the base data item reports isUpdate.
     */
    private static void updateJsonFile() {
        if (getIsNewDataOldJson()) {
            String jsonUrl = URLConfigs.SERVER_DATA_JSON_URL;

            if (!DataManager.getNaviBaseData().isUpdate()) {
                jsonUrl = URLConfigs.SERVER_DATA_JSON_ROOT_URL + "&gc=" + getDataGuid();
            }
            DataManager.getInstance().getJsonFromServer(jsonUrl);
            Log.d("PARA", "update new json becase have old json");
        } else if (getDataGuid() != null && !"".equals(getDataGuid().trim())
                && !getDataGuid().equals(DataManager.getJsonDataGuid())) {
            //
            // 如果guid对比不一样，立马重新获取
            //
            boolean isUpdate = true;
            String jsonUrl = URLConfigs.SERVER_DATA_JSON_URL;
            if (!DataManager.getNaviBaseData().isUpdate()) {
                isUpdate = false;
                jsonUrl = URLConfigs.SERVER_DATA_JSON_ROOT_URL + "&gc=" + getDataGuid();
            }
            DataManager.getInstance().getJsonFromServer(jsonUrl);
        } else {
            //
            // 定时获取1周获取一次
            //
            SharedPreferences prf =
                    PreferenceManager.getDefaultSharedPreferences(FrameHelper.getAppContext());
            // A missing timestamp defaults to now, so the difference is 0 and no fetch happens.
            // This method never writes that key. A stored time eight days old exceeds
            // getMillisByDay(7) and triggers the fetch.
            long current = System.currentTimeMillis();
            long last =
                    prf.getLong(DataManager.PROVINCE_LIST_NEW_KEY + "time", current);

            String jsonUrl = URLConfigs.SERVER_DATA_JSON_URL;
            // In the weekly path the guid alone chooses the root URL; the base data update state
            // is not consulted.
            if (getDataGuid() != null && !"".equals(getDataGuid().trim())) {
                jsonUrl = URLConfigs.SERVER_DATA_JSON_ROOT_URL + "&gc=" + getDataGuid();
            }
            if (current - last > DateTimeHelper.getMillisByDay(7)) {
                DataManager.getInstance().getJsonFromServer(jsonUrl);
            }
        }
    }

    /**
     * Records the base file paths, checks the base data and cameras, then takes one of five
     * branches. Trial data authorizes every package. Base code -1 with only china.red present
     * marks every package verified. Base code -1 otherwise walks LicenseMgr's province list. Codes
     * 16 and 17 check each cached package. Any other code only moves updatable packages to state
     * 5.
     */
    public static String updateDataState(String vCity)
    {
        sanheyiBaseFile = new File(SdcardExtendUtil.getSdcardMapbarPath() + "cn/base.dat");

        File otherBaseFile = new File(SdcardExtendUtil.getSdcardMapbarPath() + "cn/china/china.red");

        // 1.基础数据
        int baseState = checkBaseState();
        Log.e("LicenseCheck", "updateDataState() baseState=" + baseState);

        // 2 高级摄像头数据
        checkCameraState();

        int size = LicenseMgr.getProvinceNumber();

        if (LicenseCheckResult.NaviDataState_TryData) {
            // vCity is passed by value, so names appended inside authorizeAllProvinces are not
            // part of this method's return value.
            authorizeAllProvinces(vCity);
        }
        else if (baseState == -1 && !sanheyiBaseFile.exists() && otherBaseFile.exists()) {
            // Every matching cached package is marked verified and authorized and is listed,
            // without asking LicenseMgr per province.
            DataManager.getNaviBaseData().getNaviDataItem()
                    .setVerifyState(BaseNaviDataItem.VerifyState.authedAndNoData);
            // 查找全部可以更新的包
            Set<String> keys = DataManager.dataCache.keySet();
            Iterator<String> keyIt = keys.iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                Object obj = null;
                obj = DataManager.dataCache.get(key);
                BaseDataPackage province = null;
                DataPackage proPackage = null;
                if (obj instanceof BaseDataPackage) {
                    province = (BaseDataPackage) obj;
                    proPackage =
                            DataManager.getDataJsonEntity().getDefaultArea()
                                    .getPackageByName(province.getProvinceName());
                    if (province != null && proPackage != null) {
                        province.getNaviDataItem().setVerify(true);
                        if (proPackage.getDefaultCanAuthorizeItems() != null) {
                            proPackage.getDefaultCanAuthorizeItems().setAuthorize(true);
                        }
                        vCity += "," + province.getProvinceName();

                        if (province != null) {
                            // 试用数据和数据包更新状态
                            DataManager.updateMapDataInfo(province.getMapDataItem());
                            DataManager.updateNaviDataInfo(province.getNaviDataItem());
                        }

                    }
                }
            }
        }
        else if (baseState == -1) {
            // Iterates LicenseMgr's province indices 0 to size-1. Each admin code is mapped to a
            // cached package through code2Name and to a JSON package by its code string. A code
            // with no cached package gives a null province, which checkZoneState and the null
            // check below skip.
            for (int i = 0; i < size; i++) {
                int pro_code = LicenseMgr.getProvinceAdminCode(i);
                int pro_state = LicenseMgr.checkProvince(pro_code);
                BaseDataPackage province = null;
                DataPackage proPackage = null;
                province = (BaseDataPackage) DataManager.dataCache.get(DataManager.code2Name.get(""
                        + pro_code));
                proPackage =
                        DataManager.getDataJsonEntity().getDefaultArea()
                                .getPackageByCode("" + pro_code);
                vCity = checkZoneState(vCity, pro_state, province, proPackage);

                if (province != null) {
                    DataManager.updateMapDataInfo(province.getMapDataItem());
                    DataManager.updateNaviDataInfo(province.getNaviDataItem());
                    checkEntry(province);
                }
            }

        }
        else if (baseState == 16 || baseState == 17) {

            // 查找全部可以更新的包
            Set<String> keys = DataManager.dataCache.keySet();
            Iterator<String> keyIt = keys.iterator();
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                Object obj = null;
                obj = DataManager.dataCache.get(key);
                BaseDataPackage province = null;
                DataPackage proPackage = null;
                if (obj instanceof BaseDataPackage) {
                    province = (BaseDataPackage) obj;
                    int pro_code = DataManager.name2Code.get(province.getProvinceName());
                    int pro_state = LicenseMgr.checkProvince(pro_code);
                    proPackage =
                            DataManager.getDataJsonEntity().getDefaultArea()
                                    .getPackageByName(province.getProvinceName());
                    vCity = checkZoneStateNoBase(vCity, pro_state, province, proPackage);
                    if (province != null) {
                        // 试用数据和数据包更新状态
                        DataManager.updateMapDataInfo(province.getMapDataItem());
                        DataManager.updateNaviDataInfo(province.getNaviDataItem());
                        checkEntry(province);
                    }
                }
            }
        }
        else {
            // 查找有没有更新包，有就把该更新包状态变为5
            Set<String> keys = DataManager.dataCache.keySet();
            // Only items flagged for update, or packages already in state 4, are moved to state 5.
            // The update flag is cleared so the item is not counted again.
            if (keys != null && keys.size() != 0) {
                Iterator<String> keyIt = keys.iterator();
                while (keyIt.hasNext()) {

                    BaseDataPackage province = null;
                    Object obj = DataManager.dataCache.get(keyIt.next());
                    if (obj instanceof BaseDataPackage) {
                        province = (BaseDataPackage) obj;
                        if (province != null) {
                            // 试用数据和数据包更新状态
                            DataManager.updateMapDataInfo(province.getMapDataItem());
                            DataManager.updateNaviDataInfo(province.getNaviDataItem());

                            if (province.getNaviDataItem().isUpdate()) {
                                province.getNaviDataItem().setUpdate(false);
                                province.getNaviDataItem().setState(5);
                            }
                            else if (province.getState() == 4) {
                                province.getNaviDataItem().setState(5);

                            }
                        }
                    }
                }
            }
        }

        // Turns ",A,B" into "A,B". Only the first comma is removed, and as a regex "," matches
        // literally.
        if (vCity.startsWith(",")) {
            vCity = vCity.replaceFirst(",", "");
        }
        return vCity;
    }

    /**
     * For every cached package that has a JSON package, marks it verified and authorized, and
     * appends its name to a local copy of vCity. When LicenseMgr reports province code 0 and
     * either local file has bytes, the items get state 1.
     */
    private static void authorizeAllProvinces(String vCity)
    {
        // 查找全部可以更新的包
        Set<String> keys = DataManager.dataCache.keySet();
        Iterator<String> keyIt = keys.iterator();
        while (keyIt.hasNext()) {
            String key = keyIt.next();
            Object obj = null;
            obj = DataManager.dataCache.get(key);
            BaseDataPackage province = null;
            DataPackage proPackage = null;
            if (obj instanceof BaseDataPackage) {
                province = (BaseDataPackage) obj;
                proPackage =
                        DataManager.getDataJsonEntity().getDefaultArea()
                                .getPackageByName(province.getProvinceName());
                if (province != null && proPackage != null) {
                    province.getNaviDataItem().setVerify(true);
                    if (proPackage.getDefaultCanAuthorizeItems() != null) {
                        proPackage.getDefaultCanAuthorizeItems().setAuthorize(true);

                    }

                    int pro_state = LicenseMgr.checkProvince(
                            DataManager.name2Code.get(province.getProvinceName()));
                    if (pro_state == 0) {

                        long navi = province.getNaviDataItem().getLocalFileSize();
                        long map = province.getMapDataItem().getLocalFileSize();
                        if (navi > 0 || map > 0) {
                            province.getNaviDataItem().setState(1);
                        }
                        if (proPackage.getDefaultCanAuthorizeItems() != null) {

                            navi = proPackage.getDefaultCanAuthorizeItems().getLocalFileSize();
                            // The size for this check comes from both the can-authorize and the
                            // cannot-authorize JSON items; either being non-zero sets state 1.
                            map = proPackage.getDefaultCannotAuthorizeItems().getLocalFileSize();

                            if (navi > 0 || map > 0) {
                                proPackage.getDefaultCanAuthorizeItems().setState(1);
                            }
                        }
                    }


                    vCity += "," + province.getProvinceName();

                    if (province != null) {
                        // 试用数据和数据包更新状态
                        DataManager.updateMapDataInfo(province.getMapDataItem());
                        DataManager.updateNaviDataInfo(province.getNaviDataItem());
                        checkEntry(province);
                    }
                }
            }
        }
    }

    /**
     * Allows entry once both this province and the auto-download package are at state 4. It never
     * turns entry off.
     */
    public static void checkEntry(BaseDataPackage province)
    {
        if (!DataManager.isAllowEntry() 
        		&& province.getState() == 4
        		&& DataManager.getAutoDownPackage().getState() == 4) {
            DataManager.setAllowEntry(true);
        }
    }

    /**
     * Refreshes the base map and navigation info and stores the navigation item's guid for the URL
     * builders. Code -1 gives authedAndValidData and 16 gives authedAndNoData; other codes leave
     * the verify state as it was. The raw code is returned for updateDataState to branch on.
     */
    private static int checkBaseState()
    {
        // 更新基础数据状态
        DataManager.updateMapDataInfo(DataManager.getMapBaseData().getMapDataItem());
        int s = LicenseMgr.checkBaseData();
        Log.e("LicenseCheck", "checkBaseState() result=" + s);
        VersionItem item = DataManager.updateNaviDataInfo(DataManager.getNaviBaseData().getNaviDataItem());
        if(item != null) {
            mDataGuid = item.getGuid();
        }

        if (-1 == s) {
            DataManager.getNaviBaseData().getNaviDataItem()
                    .setVerifyState(BaseNaviDataItem.VerifyState.authedAndValidData);
        }
        else if (16 == s) {
            DataManager.getNaviBaseData().getNaviDataItem().setVerifyState(BaseNaviDataItem.VerifyState.authedAndNoData);
        }
        return s;
    }

    /**
     * Used when the camera right's vendor matches. If the advanced file exists and its data
     * version lacks MAIPU_NAME, the file is credited to the base camera item, and the advanced
     * item takes its progress from its temp file. Otherwise both items take the file size as
     * authorized valid data. If the file is absent, each item takes 0 or 1 from its temp file, and
     * checkOldCameraState looks for a "cmr" variant.
     */
    private static void updateAdwancedCameraState()
    {
        DataManager.getAdvancedCmrData().getNaviDataItem().setVerify(true);
        String fileName = DataManager.getAdvancedCmrData().getNaviDataItem().getFileFullName();
        File ff = new File(fileName);
        if (ff.exists()) {
            boolean isNolmarData = false;
            NaviDataMetadata dataMetadata = null;
            VersionItem verItem = null;
            dataMetadata =
                    LicenseMgr.getDataVersion(DataManager.getAdvancedCmrData().getNaviDataItem()
                            .getVersionPath());
            if (dataMetadata != null) {
                verItem = Metadata2Item(dataMetadata);
            }
            if (!isNolmarData) {
                if (verItem.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) == -1) {
                    isNolmarData = true;
                    nolmarCamera = true;
                    DataManager.updateNaviDataInfo(DataManager.getBaseCmrData().getNaviDataItem());
                }
            }
            DataManager.getBaseCmrData().getNaviDataItem().setFileSize(ff.length());
            DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(ff.length());
            DataManager.getBaseCmrData().getNaviDataItem().setVerifyState(BaseNaviDataItem.VerifyState.authedAndValidData);

            if (isNolmarData) {
                String fn = DataManager.getAdvancedCmrData().getNaviDataItem().getFileFullTempName();
                File tempFf = new File(fn);
                if (!tempFf.exists()) {
                    DataManager.getAdvancedCmrData().getNaviDataItem().setLocalFileSize(0);
                    // State 0 with no temp file, state 1 with a temp file whose length becomes the
                    // local size.
                    DataManager.getAdvancedCmrData().getNaviDataItem().setState(0);
                }
                else {
                    DataManager.getAdvancedCmrData().getNaviDataItem()
                            .setLocalFileSize(tempFf.length());
                    DataManager.getAdvancedCmrData().getNaviDataItem().setState(1);
                }
            }
            else {
                DataManager.getAdvancedCmrData().getNaviDataItem().setFileSize(ff.length());
                DataManager.getAdvancedCmrData().getNaviDataItem().setLocalFileSize(ff.length());
                DataManager.getAdvancedCmrData().getNaviDataItem()
                        .setVerifyState(BaseNaviDataItem.VerifyState.authedAndValidData);

                DataManager.updateNaviDataInfo(DataManager.getAdvancedCmrData().getNaviDataItem());
            }

        }
        else {
            String fn = DataManager.getBaseCmrData().getNaviDataItem().getFileFullTempName();
            File tempFf = new File(fn);
            if (!tempFf.exists()) {
                DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(0);
                DataManager.getBaseCmrData().getNaviDataItem().setState(0);
                checkOldCameraState(fileName);
            }
            else {
                DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(tempFf.length());
                DataManager.getBaseCmrData().getNaviDataItem().setState(1);
            }

            fn = DataManager.getAdvancedCmrData().getNaviDataItem().getFileFullTempName();
            tempFf = new File(fn);
            if (!tempFf.exists()) {
                DataManager.getAdvancedCmrData().getNaviDataItem().setLocalFileSize(0);
                DataManager.getAdvancedCmrData().getNaviDataItem().setState(0);
                checkOldCameraState(fileName);
            }
            else {
                DataManager.getAdvancedCmrData().getNaviDataItem()
                        .setLocalFileSize(tempFf.length());
                DataManager.getAdvancedCmrData().getNaviDataItem().setState(1);
            }

        }
    }

    /**
     * Used without a vendor-matched camera right, so the advanced item is marked unverified first.
     * An existing advanced file whose version lacks MAIPU_NAME is credited to the base item. A
     * file with a matching version stays on the advanced item but is unauthorized. When no
     * advanced file exists, the base item takes 0 or 1 from its temp file, and the advanced item
     * is unAuthedAndNoData.
     */
    private static void updateBaseCameraState()
    {
        // 未审核状态
        DataManager.getAdvancedCmrData().getNaviDataItem().setVerify(false);
        String fileName = DataManager.getAdvancedCmrData().getNaviDataItem().getFileFullName();
        File ff = null;
        if (fileName != null) {
            ff = new File(fileName);
        }
        if (ff != null && ff.exists()) {
            boolean isNolmarData = false;
            NaviDataMetadata dataMetadata = null;
            VersionItem verItem = null;
            dataMetadata =
                    LicenseMgr.getDataVersion(DataManager.getAdvancedCmrData().getNaviDataItem()
                            .getVersionPath());
            if (dataMetadata != null) {
                verItem = Metadata2Item(dataMetadata);
            }
            if (!isNolmarData) {
                if (verItem != null
                        && verItem.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) == -1) {
                    isNolmarData = true;
                }
            }
            if (isNolmarData) {
                DataManager.getBaseCmrData().getNaviDataItem().setFileSize(ff.length());
                DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(ff.length());
                DataManager.getBaseCmrData().getNaviDataItem()
                        .setVerifyState(BaseNaviDataItem.VerifyState.authedAndValidData);
                DataManager.updateNaviDataInfo(DataManager.getBaseCmrData().getNaviDataItem());
            }
            else {
                String fn =
                        DataManager.getBaseCmrData().getNaviDataItem().getFileFullTempName();
                File tempFf = null;
                if (fn != null) {
                    tempFf = new File(fn);
                }
                if (tempFf != null && !tempFf.exists()) {
                    DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(0);
                    DataManager.getBaseCmrData().getNaviDataItem().setState(0);
                }
                else {
                    DataManager.getBaseCmrData().getNaviDataItem()
                            .setLocalFileSize(tempFf.length());
                    DataManager.getBaseCmrData().getNaviDataItem().setState(1);
                }
            }
            // The advanced item never ends authorized in this method; only the "no data" versus
            // "valid data" part varies.
            if (isNolmarData) {
                DataManager.getAdvancedCmrData().getNaviDataItem()
                        .setVerifyState(BaseNaviDataItem.VerifyState.unAuthedAndNoData);
            }
            else {
                DataManager.getAdvancedCmrData().getNaviDataItem().setFileSize(ff.length());
                DataManager.getAdvancedCmrData().getNaviDataItem().setLocalFileSize(ff.length());
                DataManager.getAdvancedCmrData().getNaviDataItem()
                        .setVerifyState(BaseNaviDataItem.VerifyState.unAuthedAndValidData);
            }

        }
        else {
            String fn = DataManager.getBaseCmrData().getNaviDataItem().getFileFullTempName();
            File tempFf = null;
            if (fn != null) {
                tempFf = new File(fn);
            }
            if (tempFf != null && !tempFf.exists()) {
                DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(0);
                DataManager.getBaseCmrData().getNaviDataItem().setState(0);
            }
            else if (tempFf != null) {
                DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(tempFf.length());
                DataManager.getBaseCmrData().getNaviDataItem().setState(1);
            }
            DataManager.getAdvancedCmrData().getNaviDataItem()
                    .setVerifyState(BaseNaviDataItem.VerifyState.unAuthedAndNoData);
        }
    }

    /**
     * Replaces the last three characters of the name with "cmr", so "camera.dat" becomes
     * "camera.cmr". Null or names already ending in "cmr" return at once. When the file exists,
     * its version decides which camera item is credited, and that item is set to state 4 with the
     * update flag.
     */
    public static void checkOldCameraState(String fileName)
    {
        if (fileName == null)
            return;
        if (fileName.endsWith("cmr"))
            return;
        fileName = fileName.substring(0, fileName.length() - 3).concat("cmr");
        File ff = new File(fileName);
        if (ff.exists()) {
            boolean isNolmarData = false;
            NaviDataMetadata dataMetadata = null;
            VersionItem verItem = null;
            String str = DataManager.getAdvancedCmrData().getNaviDataItem().getVersionPath();
            // The version path gets the same three-character rewrite so its metadata matches the
            // rewritten file.
            str = str.substring(0, str.length() - 3).concat("cmr");
            dataMetadata = LicenseMgr.getDataVersion(str);

            if (dataMetadata != null) {
                verItem = Metadata2Item(dataMetadata);
            }
            if (!isNolmarData) {
                if (verItem.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) == -1) {
                    isNolmarData = true;
                }
            }
            // 是非官方数据
            if (isNolmarData) {
                DataManager.getBaseCmrData().getNaviDataItem().setFileSize(ff.length());
                DataManager.getBaseCmrData().getNaviDataItem().setLocalFileSize(ff.length());
                DataManager.getBaseCmrData().getNaviDataItem()
                        .setVerifyState(BaseNaviDataItem.VerifyState.authedAndValidData);
                DataManager.getBaseCmrData().getNaviDataItem().setState(4);
                DataManager.getBaseCmrData().getNaviDataItem().setUpdate(true);
            }
            else {
                DataManager.getAdvancedCmrData().getNaviDataItem().setFileSize(ff.length());
                DataManager.getAdvancedCmrData().getNaviDataItem().setLocalFileSize(ff.length());
                DataManager.getAdvancedCmrData().getNaviDataItem()
                        .setVerifyState(BaseNaviDataItem.VerifyState.authedAndValidData);
                DataManager.getAdvancedCmrData().getNaviDataItem().setState(4);
                DataManager.getAdvancedCmrData().getNaviDataItem().setUpdate(true);
                DataManager.getBaseCmrData().getNaviDataItem().setState(4);
            }
        }

    }

    /**
     * Without a successful init, only the base camera path runs. With one, the advanced path runs
     * only when LicenseMgr's camera right vendor, lower-cased and trimmed, equals MAIPU_NAME.
     * Exceptions are caught so updateDataState continues with the province checks.
     */
    public static void checkCameraState()
    {
        if (init != 0) {
            try {
                updateBaseCameraState();
            } catch (Exception e) {

            }
        }
        else {
        	LicenseRight lRight = LicenseMgr.getCameraRight();
            if (lRight != null 
            && lRight.dataVendor.toLowerCase()
            .trim().equals(VersionHelper.MAIPU_NAME)) {
                try {
                    updateAdwancedCameraState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    updateBaseCameraState();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns false only when the vendor matches and nolmarCamera is still false after
     * updateAdwancedCameraState runs again. Because that flag is never reset, once it is true this
     * always returns true.
     */
    public static boolean isNormalCamera()
    {
        LicenseRight lRight = LicenseMgr.getCameraRight();
        if (lRight != null && lRight.dataVendor.toLowerCase().trim().equals(VersionHelper.MAIPU_NAME)) {
            try {
                updateAdwancedCameraState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!nolmarCamera) {
                return false;
            }

        }
        return true;
    }

    /**
     * Verified only for a vendor-matched camera right. The version is built from a fixed prefix
     * and the right's year and month, and the state comes from the advanced camera item.
     */
    public static LicenseVersionItem getAdwancedVertify()
    {
        LicenseVersionItem item = new LicenseVersionItem();
        LicenseRight lRight = LicenseMgr.getCameraRight();
        if (lRight != null && lRight.dataVendor.toLowerCase().trim().equals(VersionHelper.MAIPU_NAME)) {
            item.setVertify(true);
            item.setVersion("mapbar." + lRight.year + "." + lRight.month);
            item.setState(DataManager.getAdvancedCmrData().getNaviDataItem().getState());
        }
        else {
            item.setVertify(false);
        }
        return item;
    }

    /**
     * Maps the LicenseMgr province code through LicenseCheckResult.getStateByCode. Both authorized
     * states list the province. authedAndNoData with local bytes sets state 1 so a partial
     * download shows as in progress. A null province or JSON package returns vCity unchanged,
     * leaving that province out of the list.
     */
    private static String checkZoneState(String vCity, int pro_state, BaseDataPackage province,
            DataPackage proPackage)
    {
        if (province == null || proPackage == null)
            return vCity;

        BaseNaviDataItem.VerifyState ms = LicenseCheckResult.getStateByCode(pro_state);
        long size = 0;
        province.getNaviDataItem().setVerifyState(ms);

        switch (ms) {
            case authedAndValidData:
                vCity += "," + province.getProvinceName();

                break;
            case authedAndNoData:
                vCity += "," + province.getProvinceName();
                size = province.getNaviDataItem().getLocalFileSize();
                if (size > 0) {
                    province.getNaviDataItem().setState(1);
                }
                if (proPackage.getDefaultCanAuthorizeItems() != null) {

                    size = proPackage.getDefaultCanAuthorizeItems().getLocalFileSize();
                    if (size > 0) {
                        proPackage.getDefaultCanAuthorizeItems().setState(1);
                    }

                }
                break;
            case unAuthedAndValidData:
                province.getNaviDataItem().setVerifyState(BaseNaviDataItem.VerifyState.unAuthedAndValidData);
                if (proPackage.getDefaultCanAuthorizeItems() != null) {
                    proPackage.getDefaultCanAuthorizeItems()
                            .setVerifyState(DataItem.VerifyState.unAuthedAndValidData);
                }
                // Any unauthorized province with valid data changes the prompt reported by
                // getInitState.
                initState = PromptViewBody.TYPE._202;
                break;
            case unAuthedAndNoData:
                province.getNaviDataItem().setVerifyState(BaseNaviDataItem.VerifyState.unAuthedAndNoData);
                if (proPackage.getDefaultCanAuthorizeItems() != null) {
                    proPackage.getDefaultCanAuthorizeItems()
                            .setVerifyState(DataItem.VerifyState.unAuthedAndNoData);
                }
                break;
        }
        return vCity;
    }

    /**
     * Only code 16 marks the province verified and authorized and lists it; every other code
     * leaves both packages untouched.
     */
    private static String checkZoneStateNoBase(String vCity, int pro_state,
            BaseDataPackage province, DataPackage proPackage)
    {
        if (province == null || proPackage == null)
            return vCity;

        switch (pro_state) {
            case 16:
                province.getNaviDataItem().setVerify(true);
                if (proPackage.getDefaultCanAuthorizeItems() != null) {
                    proPackage.getDefaultCanAuthorizeItems().setAuthorize(true);

                }
                vCity += "," + province.getProvinceName();
                break;
        }

        return vCity;
    }

    public static PromptViewBody.TYPE getInitState()
    {
        return initState;
    }

    /**
     * Pads short input with 14 zeros and keeps the first 14 characters as 6-2-6. For example,
     * "123456789012345" becomes "123456-78-901234" and "12345" becomes "123450-00-000000". Null or
     * blank input gives " - - ".
     */
    public static String changeImei(String imei)
    {
        if (imei == null || "".equals(imei.trim())) {
            return " - - ";
        }
        if (imei.length() < 14) {
            imei += "00000000000000";
        }
        return imei.substring(0, 6) + "-" + imei.substring(6, 8) + "-" + imei.substring(8, 14);
    }
    /**
     * Same padding with a 2-6-6 split: "123456789012345" becomes "12-345678-901234". init uses it
     * as the second license attempt.
     */
    public static String changeImeiTo2_6_6(String mimei)
    {
        if (mimei == null || "".equals(mimei.trim())) {
            return " - - ";
        }
        if (mimei.length() < 14) {
            mimei += "00000000000000";
        }
        return mimei.substring(0, 2) + "-" + mimei.substring(2, 8) + "-" + mimei.substring(8, 14);
    }

    public static int getRightDate()
    {
        return rightDate;
    }

    /**
     * Returns null when the metadata says the file is absent, so callers must handle null. The
     * compile date is year.month.day with no zero padding. Only the first data version is used,
     * both plain and encrypted, and an empty array leaves both empty.
     */
    public static VersionItem Metadata2Item(NaviDataMetadata metaData)
    {
        VersionItem dataItem = null;
        if (metaData.fileExist) {
            dataItem = new VersionItem();
            String compilerDate = "";
            compilerDate += ((int) metaData.compileTime.year) + ".";
            compilerDate += ((int) metaData.compileTime.month) + ".";
            compilerDate += "" + ((int) metaData.compileTime.day);
            dataItem.setCompilerDate(compilerDate);
            String dataVerison = "", decodeData = "";
            if (metaData.dataVersions != null && metaData.dataVersions.length > 0) {
                dataVerison = metaData.dataVersions[0].toString();
                decodeData = metaData.dataVersions[0].toEncryptedString();
            }
            dataItem.setDataVersion(dataVerison);
            dataItem.setDataVersionDecode(decodeData);
            dataItem.setMapbarVersion(metaData.mapbarVersion.toString());
            dataItem.setVersion(VersionHelper.getVersionByVersionString(metaData.mapbarVersion
                    .toString().trim()));
        }
        return dataItem;
    }

    /**
     * -1 before init has run, otherwise the last LicenseMgr.init result, where 0 is success.
     */
    public static int getLicenseCode()
    {
        return init;
    }

    /**
     * Set by updateDataState to cn/base.dat. When it is absent and china.red exists, a base code
     * of -1 selects the branch that verifies every cached package.
     */
    static File sanheyiBaseFile;
}
