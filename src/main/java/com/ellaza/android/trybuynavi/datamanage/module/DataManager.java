/*
 * Keeps the catalogue of downloadable map and navigation data packages in static state. A JSON
 * catalogue is read from preferences, or from bundled assets the first time an app version runs,
 * then parsed with Gson and checked against files on disk. It is turned into BaseDataPackage and
 * BaseZonePackage objects held in dataCache. The constructor must run first, since it sets the
 * getInstance object, the IMEI, the channel and the preference key; requestDataList then fills the
 * cache and reports code 200 to the ResponseHandler. Static getters build sorted lists, download
 * queues, name lookups and notify URLs from that cache, and refreshDataState and the package relay
 * push state changes to registered listeners.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellaza.android.framework.navi.LicenseMgr;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.util.CityUtil;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataArea;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataItem;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataJson;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.AutoDownPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseCameraDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseMapDataItem;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseMapDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseNaviDataItem;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.datamanage.util.PingUtil;
import com.ellaza.android.trybuynavi.datamanage.util.VersionHelper;
import com.ellaza.android.trybuynavi.datamanage.util.VersionItem;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.PathOperator;
import com.ellaza.android.trybuynavi.util.Utils;
import com.ellaza.mapdal.NaviDataMetadata;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataManager {
    /**
     * Channel name read from NaviApplication by the constructor; it goes into both notify URLs as
     * the mc parameter, so those URLs carry the text null until a DataManager has been
     * constructed.
     */
    private static String channel;
    /**
     * Guid of the catalogue cached in preferences: readJson loads it from the bundled version
     * asset on first run or from the version preference otherwise, and getJsonFromServer replaces
     * it after a successful download.
     */
    private static String mJsonGuid;

    /**
     * Builds the suffix shared by both notify URLs, &mac= followed by the value from
     * AndroidUtil.getMACSource() and then &vt=0; the vt value is always 0.
     */
    public static String getAppendPara() {
        return new StringBuffer().append("&mac=").append(
                AndroidUtil.getMACSource()).append("&vt=").append(0)
                .toString();
    }

    /**
     * Returns an empty string, so getNotifyUrl's call to it adds nothing to the URL.
     */
    public static String getVersionPara() {
        return "";
    }

    // 文件名 -> 省份名
    private static HashMap<String, String> fileName2Name = new HashMap<String, String>();
    // 编码 -> 省份名
    public static HashMap<String, String> code2Name = new HashMap<String, String>();
    // 省份名 -> 编码
    public static HashMap<String, Integer> name2Code = new HashMap<String, Integer>();
    // 封装后的数据信息
    private static List<BaseDataPackage> mAllDataPackages;
    // 封装后的数据信息
    private static List<BaseZonePackage> mAllZonePackages;
    /**
     * Cached result of getChinaZonePackage; it stays null until a zone with the expected name is
     * found.
     */
    private static BaseZonePackage mChinaZonePackage;
    // 自动下载对象
    private static AutoDownPackage mAutoDownPackage;

    // 增强版电子眼
    private static BaseDataPackage mAdwancedCmrData = new BaseCameraDataPackage();
    // 普通版电子眼
    private static BaseDataPackage mBaseCmrData = new BaseCameraDataPackage();
    // 基础资源
    private static BaseDataPackage mBaseResource;
    // 基础地图
    private static BaseDataPackage mMapBaseData;
    // 基础导航
    private static BaseDataPackage mNaviBaseData;
    // 基础数据
    private static BaseDataPackage mBaseData;
    
    static {
        // Both camera packages get their map half preset here: the advanced one with expected and
        // local size 1 and state 4, the base one with sizes 0 and state 4, so only their navi
        // halves are filled from the catalogue later in loadDataFromServer.
        mAdwancedCmrData.getMapDataItem().setProvinceName("增强版电子眼");
        mAdwancedCmrData.getMapDataItem().setFileSize(1);
        mAdwancedCmrData.getMapDataItem().setLocalFileSize(1);
        mAdwancedCmrData.getMapDataItem().setState(4);
        
        mBaseCmrData.getMapDataItem().setProvinceName("普通版电子眼");
        mBaseCmrData.getMapDataItem().setFileSize(0);
        mBaseCmrData.getMapDataItem().setLocalFileSize(0);
        mBaseCmrData.getMapDataItem().setState(4);
        // Only the base camera package starts with verify state authedAndNoData; the advanced one
        // keeps whatever BaseCameraDataPackage gives it.
        mBaseCmrData.getNaviDataItem().setVerifyState(
                BaseNaviDataItem.VerifyState.authedAndNoData);
    }

    // 上下文
    private Context context;
    // 数据管理状态
    private static enumDataManagerState mState = enumDataManagerState.UnInit;
    // 响应回调
    private ResponseHandler responseHandler;

    /**
     * 
     * 获取导航数据根目录
     * 
     * 
     */
    public static String mMap_Root_Path;
    public static String mNavi_Root_Path;
    public static String mMap_Root_Path_Last;
    public static String mNavi_Root_Path_Last;

    /**
     * 下载监听事件
     * 
     * 
     */
    public interface ResponseHandler {
        /**
         * requestDataList and dealData call this with code 200 and the shared dataCache map as
         * arg1.
         */
        void onResponse(int responseCode, Object arg1);
    }

    /**
     * Relay attached to every package built by makeDataPackage; each callback is forwarded, in
     * registration order, to all listeners in mOnStateListenerList while holding that list's lock,
     * so removeOnDataPackageStateListener, which takes the same lock, cannot change the list
     * mid-loop.
     */
    private class OnDataPacakgeStateChanged implements BaseDataPackage.OnStateChangedListener {

        public void onVerifyInited(BaseDataPackage sender, boolean isVerify) {

            synchronized (mOnStateListenerList) {
                int size = mOnStateListenerList.size();
                for (int i = 0; i < size; i++) {
                    mOnStateListenerList.get(i).onVerifyInited(sender, isVerify);
                }
            }
        }

        public void onVerifyChanged(BaseDataPackage sender, boolean isVerify) {
            synchronized (mOnStateListenerList) {
                int size = mOnStateListenerList.size();
                for (int i = 0; i < size; i++) {
                    mOnStateListenerList.get(i).onVerifyChanged(sender,
                            isVerify);
                }
            }
        }

    }

    /**
     * One relay per DataManager instance; since the relay only reads the static listener list, the
     * relay of any instance reaches the same listeners.
     */
    private OnDataPacakgeStateChanged mOnDataStateChangedListener = new OnDataPacakgeStateChanged();

    private static String dianjoy_currency_params;
    private static String notifyUrl;
    private static String dianjoy_notify_url;

    /**
     * Returns the most recently constructed DataManager, or null before the first constructor
     * call.
     */
    public static DataManager getInstance() {
        return mLastInstance;
    }

    private static DataManager mLastInstance;

    /**
     * Must run before requestDataList or the static URL getters: it records this object for
     * getInstance and fills the static imei, channel and preference key. The application context
     * has to be a NaviApplication, otherwise the casts throw ClassCastException.
     */
    public DataManager(Context context, ResponseHandler mResponseHandler) {
        mLastInstance = this;
        this.context = context;
        this.responseHandler = mResponseHandler;
        imei = ((NaviApplication) context.getApplicationContext()).getIMEI();
        channel = ((NaviApplication) context.getApplicationContext())
                .getChannel();

        try {
            Log.e("data", "DataManager()=====");
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    "com.ellaza.android.trybuynavi",
                    PackageManager.GET_CONFIGURATIONS);
            // The cache key gets the installed version name appended, so each app version reads
            // its own cached catalogue: version name 3.0 gives key DATA_URL_KEY_123.0. If the
            // package is not found, the key keeps its previous value.
            PROVINCE_LIST_NEW_KEY = "DATA_URL_KEY_12" + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据管理状态
     * 
     * @return
     */
    public static enumDataManagerState getDataState() {
        return DataManager.mState;
    }

    /**
     * Device id set by the constructor from NaviApplication; LicenseCheck.changeImei transforms it
     * before it is placed in the notify URLs.
     */
    public static String imei;

    /**
     * 数据管理器侦听事件
     */
    private static List<OnDataStateChangedListener> mStateListener = new LinkedList<OnDataStateChangedListener>();

    /**
     * 设置数据状态管理监听器
     * 
     * @param ods
     */
    public static void addOnDataManagerStateListener(OnDataStateChangedListener ods) {
        // Listeners are kept in insertion order; adding the same listener twice makes it receive
        // every event twice.
        mStateListener.add(ods);
    }

    public static void removeOnDataManagerStateListener(OnDataStateChangedListener ods) {
        mStateListener.remove(ods);
    }

    /**
     * 
     * 获取数据状态的监听器
     * 
     * 
     */
    public static OnDataStateChangedListener[] getOnDataManagerStateListener() {
        // Returns a snapshot array, so a listener that adds or removes listeners while being
        // notified does not disturb the dispatch loops below.
        return mStateListener.toArray(new OnDataStateChangedListener[0]);
    }

    /**
     * 发送事件给所有的事件发布者
     */
    private static void onDataStateChanged() {
        // Sends the current mState to every state listener; with no listeners it returns at once.
        if (getOnDataManagerStateListener() == null
                || getOnDataManagerStateListener().length == 0) {
            return;
        }
        OnDataStateChangedListener[] dataStateListener = getOnDataManagerStateListener();
        for (OnDataStateChangedListener listener : dataStateListener) {
            listener.onStateChanged(mState);
        }
    }

    /**
     * 发送事件给所有的事件发布者
     */
    private static void onDataStateRefresh() {
        if (getOnDataManagerStateListener() == null
                || getOnDataManagerStateListener().length == 0) {
            return;
        }
        OnDataStateChangedListener[] dataStateListener = getOnDataManagerStateListener();
        for (OnDataStateChangedListener listener : dataStateListener) {
            // Used when a refresh leaves mState unchanged, so listeners can redraw progress
            // without treating it as a state change.
            listener.onRefreshChanged();
        }
    }

    /**
     * 更新首页数据下载状态(数据控制中心)
     * 
     */
    public static void refreshDataState() {
        // Picks the new state from DataStateManager checks in fixed priority: loading wins over
        // paused, paused over update, update over unauthored, and Default when none applies.
        // Listeners get onStateChanged only when the state changes and onRefreshChanged otherwise;
        // for example, Pause followed by a loading item yields Loading and one onStateChanged
        // call.
        enumDataManagerState tempState = mState;
        if (DataStateManager.isExsitsLoading()) {
            mState = enumDataManagerState.Loading;
            if (tempState.equals(mState)) {
                onDataStateRefresh();
            } else {
                onDataStateChanged();
            }
        } else if (DataStateManager.isExsitsPause()) {
            mState = enumDataManagerState.Pause;
            if (tempState.equals(mState)) {
                onDataStateRefresh();
            } else {
                onDataStateChanged();
            }
        } else if (DataStateManager.isExsitsUpdate()) {
            mState = enumDataManagerState.Update;
            if (tempState.equals(mState)) {
                onDataStateRefresh();
            } else {
                onDataStateChanged();
            }
        } else if (DataStateManager.isExsitsUnAuthored()) {
            mState = enumDataManagerState.UnAuthored;
            if (tempState.equals(mState)) {
                onDataStateRefresh();
            } else {
                onDataStateChanged();
            }
        } else {
            mState = enumDataManagerState.Default;
            if (tempState.equals(mState)) {
                onDataStateRefresh();
            } else {
                onDataStateChanged();
            }
        }
    }

    /**
     * 获取自动下载对象
     * 
     * 
     */
    public static AutoDownPackage getAutoDownPackage() {
        // Created lazily on first use and then shared; getLoaddingDataPackages puts this same
        // object at the head of the download list while it is in state 1, 2 or 3.
        if (mAutoDownPackage == null) {
            mAutoDownPackage = new AutoDownPackage();
        }
        return mAutoDownPackage;
    }

    /**
     * 获取基础资源的包对象
     * 
     * @return
     */
    public static BaseDataPackage getBaseResource() {
        // Created once; its map half is preset to sizes 0 and state 4 and its navi half starts
        // verified, and loadDataFromServer later fills the navi half from the catalogue's resource
        // item.
        if (mBaseResource == null) {
            mBaseResource = new BaseDataPackage();
            mBaseResource.getMapDataItem().setFileSize(0);
            mBaseResource.getMapDataItem().setLocalFileSize(0);
            mBaseResource.getMapDataItem().setState(4);
            mBaseResource.getMapDataItem().setProvinceName("基础资源");
            mBaseResource.getNaviDataItem().setVerify(true);
        }
        return mBaseResource;
    }

    /**
     * Receivers of per-package verify callbacks relayed by OnDataPacakgeStateChanged; the relay
     * and the remove method synchronize on this list.
     */
    private static List<BaseDataPackage.OnStateChangedListener> mOnStateListenerList = new LinkedList<BaseDataPackage.OnStateChangedListener>();

    public static void addOnDataPackageStateListener(BaseDataPackage.OnStateChangedListener l) {
        mOnStateListenerList.add(l);
    }

    public static void removeOnDataPackageStateListener(BaseDataPackage.OnStateChangedListener l) {
        synchronized (mOnStateListenerList) {
            if (mOnStateListenerList.contains(l)) {
                mOnStateListenerList.remove(l);
            }
        }
    }

    /**
     * Flag owned by callers through setLoadedData; nothing else in this class sets or reads it.
     */
    private static boolean mLoadedData = false;

    /**
     * 设置是否已经是否已经加载完数据
     * 
     * @param isLoad
     */
    public static void setLoadedData(boolean isLoad) {
        mLoadedData = isLoad;
    }

    /**
     * 是否已经加载完数据.true 表示已经加载完数据，false表示未完成加载数据
     * 
     * @return
     */
    public static boolean isLoadedData() {
        return mLoadedData;
    }

    /**
     * 从缓存中加载数据--包括本地和服务器缓存
     */
    public void requestDataList() {
        // 数据集缓存是否存在
        if (!dataCache.isEmpty() && responseHandler != null) {
            // With a handler set and a non-empty dataCache, it is answered at once with 200 and no
            // JSON is read.
            responseHandler.onResponse(200, dataCache);
            return;
        }

        // The steps below run in this order: readJson supplies the string and sets mJsonGuid,
        // parserJson stores the parsed DataJson and scans disk for file states, and dealData then
        // builds the packages from that parsed entity.
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        String json = readJson(sp);

        // For an empty string Gson yields null and the previously parsed entity stays in use; a
        // malformed string throws out of requestDataList because parserJson does not catch it.
        parserJson(json);
        dealData(getDataJsonEntity());
    }

    // 省份列表缓存，最近一次的时间 和版本 首次访问的时候
    public static String PROVINCE_LIST_NEW_KEY = "DATA_URL_KEY_12";

    /**
     * Returns the guid last set by readJson or getJsonFromServer; null before either has run.
     */
    public static String getJsonDataGuid() {
        return mJsonGuid;
    }

    /**
     * Reads the catalogue from preferences under the version-specific key. When StringUtil.isNull
     * finds nothing stored there, it loads the bundled JSON and version assets and writes three
     * entries: the key itself, key plus time with the current milliseconds, and key plus version
     * with the guid; later calls then take the stored string and guid.
     */
    private String readJson(SharedPreferences sp) {
        String testStr = null;
        getInstance();
        testStr = sp.getString(PROVINCE_LIST_NEW_KEY, "");// 加载顺序
        if (StringUtil.isNull(testStr)) {
            // 第一次进入获取本地缓冲文件
            testStr = Utils.getDataFromLoacl(context, mDataJsonAssertPath);
            mJsonGuid = Utils.getDataFromLoacl(context,
                    mDataVersionAssertPath);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PROVINCE_LIST_NEW_KEY, testStr);
            editor.putLong(PROVINCE_LIST_NEW_KEY + "time",
                    System.currentTimeMillis());
            editor.putString(PROVINCE_LIST_NEW_KEY + "version", mJsonGuid);
            editor.commit();

        } else {
            // The guid comes from the key plus version entry, with an empty string when that entry
            // is missing.
            mJsonGuid = sp.getString(PROVINCE_LIST_NEW_KEY + "version", "");
        }
        return testStr;
    }

    /**
     * Downloads a catalogue by POST without HTTP cache or gzip and, on code 200 with a body Gson
     * can parse as DataJson, stores the raw text and a timestamp under the current cache key. The
     * parsed object is discarded, so dataCache and the current packages stay as they are until
     * requestDataList runs with an empty cache.
     */
    public void getJsonFromServer(final String url) {

        HttpHandler http = new MapHttpHandler(context);
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setCache(HttpHandler.CacheType.NOCACHE);
        // 设置是否使用gzip
        http.setGzip(false);

        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int code, String message, byte[] content) {
                if (code == 200) {
                    String jsonStr = "";
                    try {
                        jsonStr = new String(content, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // Parsing here only validates the body; on any parse exception the method
                    // returns and the stored catalogue is left unchanged.
                    Gson gson = new Gson();
                    try {
                        @SuppressWarnings("unused")
                        DataJson tempEntity = gson.fromJson(jsonStr,
                                DataJson.class);
                    } catch (Exception e) {
                        return;
                    }
                    getInstance();
                    final SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(context);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(PROVINCE_LIST_NEW_KEY, jsonStr);
                    editor.putLong(PROVINCE_LIST_NEW_KEY + "time",
                            System.currentTimeMillis());
                    // The guid saved with the new catalogue comes from the request URL through
                    // PathOperator.getAfterLastTagString with the separator pattern \\=, not from
                    // the response body.
                    mJsonGuid = PathOperator.getAfterLastTagString(url, "\\=",
                            false);
                    editor.putString(PROVINCE_LIST_NEW_KEY + "version",
                            mJsonGuid);
                    editor.commit();
                } else {
                    // Any other status code only shows a short toast; nothing is written.
                    Toast.makeText(context, R.string.update_license_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        http.execute();
    }

    /**
     * 解析json
     */
    private void parserJson(String json) {
        // init() runs on the parsed object before it is published through getDataJsonEntity and
        // before updateDataState reads its base paths; a null parse result changes nothing.
        Gson gson = new Gson();
        DataJson data = gson.fromJson(json, DataJson.class);
        if (data != null) {
            // 初始化解析list
            data.init();
            // 赋值
            mDataJsonManager = data;

            updateDataState();
        }

    }

    private static DataJson mDataJsonManager;

    public static DataJson getDataJsonEntity() {
        return mDataJsonManager;
    }

    private void updateDataStateByAuthored() {
    }

    /**
     * Walks every DataItem of every package in the catalogue's default area and sets its size and
     * state from the files on disk.
     */
    private void updateDataStateByFiles() {

        // 默认区域数据
        DataArea rArea = DataManager.getDataJsonEntity().getDefaultArea();
        List<DataPackage> dataItems = rArea.getPackages();
        int size = dataItems.size();
        for (int i = 0; i < size; i++) {
            updateDataStateByDataPackage(dataItems.get(i));
        }
    }

    private void updateDataStateByDataPackage(DataPackage dp) {
        List<DataItem> dataItems = dp.getDataItems();
        int size = dataItems.size();
        for (int i = 0; i < size; i++) {
            updateDataStateByDataItem(dataItems.get(i));
        }
    }

    /**
     * A full file wins and gives state 4 with its length as local size; otherwise an existing temp
     * file gives state 1 with the temp length, so a 300-byte partial download shows local size
     * 300. With neither file the item keeps its parsed state and size.
     */
    private void updateDataStateByDataItem(DataItem dp) {
        // 更新状态
        boolean isCompeleted = false;
        // 获取文件名
        String fileName = dp.GetFullFileName();
        // 获取文件对象
        File file = new File(fileName);
        // 文件存在
        if (file.exists() && file.isFile()) {
            isCompeleted = true;
            // 获取文件长度
            long lenght = file.length();
            dp.setLocalFileSize(lenght);
            dp.setState(4);// 下载完成
        }

        fileName = dp.getFullTempFileName();
        file = new File(fileName);
        // The isCompeleted test keeps a leftover temp file from moving a complete item back to
        // state 1.
        if (file.exists() && file.isFile() && !isCompeleted) {
            // 获取文件长度
            long lenght = file.length();
            dp.setLocalFileSize(lenght);
            dp.setState(1);// 下载暂停中状态
        }
    }

    /**
     * Creates every base directory the catalogue names before the file scan, so later downloads
     * have a place to write.
     */
    private void updateDataState() {
        // 首次启动创建文件夹
        // 获取全部路径
        List<String> paths = getDataJsonEntity().getAllBasePaths();
        int count = paths.size();
        for (int i = 0; i < count; i++) {
            File temp = new File(paths.get(i));

            if (!temp.exists()) {// 不存在
                temp.mkdirs();// 创建目录
            }
        }
        // 更新包对象的数据
        updateDataStateByFiles();
        // 获取以前授权的省份信息
        updateDataStateByAuthored();
    }

    // 是否为省份或者基础数据
    public static boolean isProvinceData(BaseDataPackage item) {
        // Compares by identity against the full package list, so only the package objects held in
        // that list match, not equal copies.
        List<BaseDataPackage> items = getAllDataPackages();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (items.get(i) == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception while building packages is printed and swallowed, and the handler still
     * receives code 200 with whatever dataCache holds at that point, which may be only partly
     * filled.
     */
    private void dealData(DataJson entity) {
        try {
            // 从服务器加载数据
            loadDataFromServer(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseHandler != null) {
            responseHandler.onResponse(200, dataCache);
        }
    }

    // 缓存数据项
    public static Map<String, Object> dataCache = new Hashtable<String, Object>();

    /**
     * Copies the parsed catalogue into static objects and dataCache. All four root path fields and
     * PingUtil.NAVI_ROOT_PATH get the same default-area root. One zone for the whole area is
     * stored first, then each map package is added to dataCache and its name added to that zone's
     * keys.
     */
    private void loadDataFromServer(DataJson entity) {
        // 获取通知地址
        notifyUrl = entity.getNotify_Url();
        // 获取dianjoy通知地址
        dianjoy_notify_url = entity.getDianjoy_notify_url();
        dianjoy_currency_params = entity.getDianjoy_currency_params();
        // 默认区域数据
        DataArea rArea = entity.getDefaultArea();
        PingUtil.NAVI_ROOT_PATH = rArea.getRootPath();
        mMap_Root_Path = rArea.getRootPath();
        mNavi_Root_Path = rArea.getRootPath();

        mMap_Root_Path_Last = rArea.getRootPath();
        mNavi_Root_Path_Last = rArea.getRootPath();

        // 添加一个分区
        BaseZonePackage zone = new BaseZonePackage();
        // The zone's name comes from the alldata string resource; getChinaZonePackage finds it
        // only when that resource text equals 所有数据.
        zone.setZoneName(context.getResources().getString(R.string.alldata));
        zone.setSortCode(-1);
        zone.setRightId(rArea.getRightId());// 权限信息
        zone.setRightItems(rArea.getrRightItems());// 权限列表
        zone.setZonePrice(rArea.getPrice());// 一事一议价格
        zone.setVersionDescribe(rArea.getVersionDescribe());
        // Entries are keyed by each object's toString(), so two objects with equal toString()
        // results overwrite one another.
        dataCache.put(zone.toString(), zone);

        // 基础数据
        DataItem dp = rArea.getResourceBaseDataItem();
        // 资源对用包对象
        BaseDataPackage bdp = getBaseResource();
        // The resource package's navi half mirrors the catalogue item field by field, including
        // the size and state that updateDataStateByFiles set from disk.
        bdp.getNaviDataItem().setProvinceName(dp.getName());
        bdp.getNaviDataItem().setProvinceAliasName(dp.getParent().getAliasName());
        bdp.getNaviDataItem().setUrlPath(dp.getRelativeUrl());
        bdp.getNaviDataItem().setFileSize(dp.getFileSize());
        bdp.getNaviDataItem().setVersion(dp.getVersion());
        bdp.getNaviDataItem().setVersionName(dp.getVersionName());
        bdp.getNaviDataItem().setMd5(dp.getMd5());
        bdp.getNaviDataItem().setFileFullName(dp.GetFullFileName());
        bdp.getNaviDataItem().setVersionPath(dp.getVersionPath());
        bdp.getNaviDataItem().setFileFullTempName(dp.getFullTempFileName());
        bdp.getNaviDataItem().setLocalFileSize(dp.getLocalFileSize());
        bdp.getNaviDataItem().setState(dp.getState());
        // A complete file whose length differs from the catalogue size is flagged for update:
        // expected 1000 bytes with 900 on disk and state 4 sets update true.
        if (dp.getState() == 4 && dp.getLocalFileSize() != dp.getFileSize()) {
            bdp.getNaviDataItem().setUpdate(true);
        }

        // 基础地图
        dp = rArea.getMapBaseDataItem();
        // mapBase and naviBase are the same static objects wrapped by getMapBaseData,
        // getNaviBaseData and getBaseData, so these values show through all three; the names set
        // here and the names those getters set when first creating their packages overwrite one
        // another, and whichever runs later wins.
        mapBase.setProvinceName(dp.getName());
        mapBase.setProvinceAliasName(dp.getParent().getAliasName());
        mapBase.setUrlPath(dp.getRelativeUrl());
        mapBase.setFileSize(dp.getFileSize());
        mapBase.setVersion(dp.getVersion());
        mapBase.setVersionName(dp.getVersionName());
        mapBase.setMd5(dp.getMd5());
        mapBase.setFileFullName(dp.GetFullFileName());
        mapBase.setVersionPath(dp.getVersionPath());
        mapBase.setFileFullTempName(dp.getFullTempFileName());
        mapBase.setLocalFileSize(dp.getLocalFileSize());
        mapBase.setState(dp.getState());

        // 基础导航
        dp = rArea.getNaviBaseDataItem();
        naviBase.setProvinceName(dp.getName());
        naviBase.setProvinceAliasName(dp.getParent().getAliasName());
        naviBase.setUrlPath(dp.getRelativeUrl());
        naviBase.setFileSize(dp.getFileSize());
        naviBase.setVersion(dp.getVersion());
        naviBase.setVersionName(dp.getVersionName());
        naviBase.setMd5(dp.getMd5());
        naviBase.setFileFullName(dp.GetFullFileName());
        naviBase.setVersionPath(dp.getVersionPath());
        naviBase.setFileFullTempName(dp.getFullTempFileName());
        naviBase.setLocalFileSize(dp.getLocalFileSize());
        naviBase.setState(dp.getState());

        // cmr基本
        dp = rArea.getCmrBaseDataItem();
        // The base camera entry fills only the navi half of the static mBaseCmrData; its map half
        // keeps the values from the static block.
        bdp = mBaseCmrData;
        bdp.getNaviDataItem().setProvinceName(dp.getName());
        bdp.getNaviDataItem().setProvinceAliasName(dp.getParent().getAliasName());
        bdp.getNaviDataItem().setFileSize(dp.getFileSize());
        bdp.getNaviDataItem().setUrlPath(dp.getRelativeUrl());
        bdp.getNaviDataItem().setVersion(dp.getVersion());
        bdp.getNaviDataItem().setVersionName(dp.getVersionName());
        bdp.getNaviDataItem().setMd5(dp.getMd5());
        bdp.getNaviDataItem().setFileFullName(dp.GetFullFileName());
        bdp.getNaviDataItem().setVersionPath(dp.getVersionPath());
        bdp.getNaviDataItem().setFileFullTempName(dp.getFullTempFileName());
        bdp.getNaviDataItem().setLocalFileSize(dp.getLocalFileSize());
        bdp.getNaviDataItem().setState(dp.getState());

        // cmr加强包
        // 电子眼
        dp = rArea.getCameraDataPackage().getDataItems().get(0);
        // Only the first item of the camera package is used, so that package must hold at least
        // one item, and the name and version description come from the parent package rather than
        // the item.
        bdp = mAdwancedCmrData;
        bdp.getNaviDataItem().setProvinceName(dp.getParent().getName());
        bdp.getNaviDataItem().setProvinceAliasName(dp.getParent().getAliasName());
        bdp.getNaviDataItem().setUrlPath(dp.getRelativeUrl());
        bdp.getNaviDataItem().setFileSize(dp.getFileSize());
        bdp.getNaviDataItem().setDataPrice(dp.getPrice());
        bdp.getNaviDataItem().setRightId(dp.getRightId());
        bdp.getNaviDataItem().setVersion(dp.getVersion());
        bdp.getNaviDataItem().setVersionName(dp.getVersionName());
        bdp.getNaviDataItem().setMd5(dp.getMd5());
        bdp.getNaviDataItem().setVersionPath(dp.getVersionPath());
        bdp.getNaviDataItem().setFileFullName(dp.GetFullFileName());
        bdp.getNaviDataItem().setFileFullTempName(dp.getFullTempFileName());
        bdp.getNaviDataItem().setLocalFileSize(dp.getLocalFileSize());
        bdp.getNaviDataItem().setState(dp.getState());
        bdp.setVersionDescribe(dp.getParent().getVersionDescribe());

        // 地图数据包
        List<DataPackage> dataItems = rArea.getMapPackages();
        // Each map package is reused or created by makeDataPackage with its list index as sort
        // code, stored in dataCache under its toString() key, and registered on the zone by
        // province name.
        int size = dataItems.size();
        for (int i = 0; i < size; i++) {
            BaseDataPackage tempPackage = makeDataPackage(i, dataItems.get(i));
            // 独一无二的key
            dataCache.put(tempPackage.toString(), tempPackage);
            zone.addKey(tempPackage.getProvinceName());
        }
    }

    /**
     * An existing package with the same name in dataCache is updated in place so references held
     * elsewhere stay valid; otherwise a new one is made. The navi half is filled from the default
     * authorisable item and the map half from the default non-authorisable item, then the relay,
     * sort code, lookup tables and download serial code are set.
     */
    private BaseDataPackage makeDataPackage(int index, DataPackage dp) {
        BaseDataPackage bdp = DataManager.getDataPackageByName(dp.getName());
        if (bdp == null)
            bdp = new BaseDataPackage();

        // 数据包编号
        bdp.setProvinceCode(dp.getCodeSerial());

        // 每个数据包含了2个子数据
        // 导航数据
        bdp.getNaviDataItem().setRightId(dp.getDefaultCanAuthorizeItems().getRightId());
        bdp.getNaviDataItem().setProvinceName(dp.getName());
        bdp.getNaviDataItem().setProvinceAliasName(dp.getAliasName());
        bdp.getNaviDataItem().setUrlPath(dp.getDefaultCanAuthorizeItems().getRelativeUrl());
        bdp.getNaviDataItem().setFileSize(dp.getDefaultCanAuthorizeItems().getFileSize());
        bdp.getNaviDataItem().setCode(dp.getCode());
        bdp.getNaviDataItem().setDataPrice(dp.getDefaultCanAuthorizeItems().getPrice());
        bdp.getNaviDataItem().setVersion(dp.getDefaultCanAuthorizeItems().getVersion());
        bdp.getNaviDataItem().setVersionName(dp.getDefaultCanAuthorizeItems().getVersionName());
        bdp.getNaviDataItem().setMd5(dp.getDefaultCanAuthorizeItems().getMd5());
        bdp.getNaviDataItem().setFileFullName(dp.getDefaultCanAuthorizeItems().GetFullFileName());
        bdp.getNaviDataItem().setVersionPath(dp.getDefaultCanAuthorizeItems().getVersionPath());
        bdp.getNaviDataItem().setVersionPath(dp.getDefaultCanAuthorizeItems().getVersionPath());
        bdp.getNaviDataItem().setFileFullTempName(dp.getDefaultCanAuthorizeItems().getFullTempFileName());
        bdp.getNaviDataItem().setLocalFileSize(dp.getDefaultCanAuthorizeItems().getLocalFileSize());
        bdp.getNaviDataItem().setState(dp.getDefaultCanAuthorizeItems().getState());

        // 地图数据
        bdp.getMapDataItem().setProvinceName(dp.getName());
        bdp.getMapDataItem().setProvinceAliasName(dp.getAliasName());

        bdp.getMapDataItem().setFileSize(dp.getDefaultCannotAuthorizeItems().getFileSize());
        bdp.getMapDataItem().setUrlPath(dp.getDefaultCannotAuthorizeItems().getRelativeUrl());
        bdp.getMapDataItem().setVersion(dp.getDefaultCannotAuthorizeItems().getVersion());
        bdp.getMapDataItem().setVersionName(dp.getDefaultCannotAuthorizeItems().getVersionName());
        bdp.getMapDataItem().setMd5(dp.getDefaultCannotAuthorizeItems().getMd5());
        bdp.getMapDataItem().setFileFullName(dp.getDefaultCannotAuthorizeItems().GetFullFileName());
        bdp.getMapDataItem().setVersionPath(dp.getDefaultCannotAuthorizeItems().getVersionPath());
        bdp.getMapDataItem().setVersionPath(dp.getDefaultCannotAuthorizeItems().getVersionPath());
        bdp.getMapDataItem().setFileFullTempName(dp.getDefaultCannotAuthorizeItems().getFullTempFileName());
        bdp.getMapDataItem().setState(dp.getDefaultCannotAuthorizeItems().getState());
        bdp.getMapDataItem().setLocalFileSize(dp.getDefaultCannotAuthorizeItems().getLocalFileSize());

        bdp.setVersionDescribe(dp.getVersionDescribe());

        // Every package built here reports through this instance's relay to the static package
        // listener list.
        bdp.setOnStateChangedListener(mOnDataStateChangedListener);
        bdp.setSortCode(index);

        // Both halves' file names map to the province name, so either file name can be resolved.
        fileName2Name.put(bdp.getNaviDataItem().getFileName(),
                bdp.getNaviDataItem().getProvinceName());

        fileName2Name.put(bdp.getMapDataItem().getFileName(),
                bdp.getMapDataItem().getProvinceName());

        code2Name.put(bdp.getNaviDataItem().getCode(),
                bdp.getNaviDataItem().getProvinceName());

        // The code must be a decimal integer string; otherwise Integer.parseInt throws, dealData
        // catches it, and the remaining packages of that load are not built.
        name2Code.put(bdp.getNaviDataItem().getProvinceName(), Integer.parseInt(bdp.getNaviDataItem().getCode()));

        // A serial code of 0 makes ComparatorLoadingValues fall back to the province code when
        // ordering the download list.
        int serialCode = LoadSerailManager.getLoadSerialManager(context).getSerialCode(bdp.getProvinceName());
        bdp.setDownSerialCode(serialCode);
        return bdp;
    }

    
    
    /**
     * Set by the two update-info methods when an on-disk file is older than the catalogue; cleared
     * only through setUpdateData.
     */
    private static boolean isUpdateData = false;
    /**
     * Only when the full file exists, compares the version from the file's metadata with the
     * catalogue version; otherwise the item is untouched and null is returned. Missing metadata or
     * equal versions give state 4; an older file, say 5 against 7, gives state 4 plus the update
     * flags; a newer file leaves the state alone and calls LicenseCheck.setNewDataOldJson.
     */
    public static VersionItem updateMapDataInfo(BaseMapDataItem item) {
        VersionItem version = null;
        // 首先判断是否存在
        File file = new File(item.getFileFullName());
        if (file.exists()) {
            String path = item.getVersionPath();
            NaviDataMetadata metadata = LicenseMgr.getDataVersion(path);
            if (metadata != null) {
                version = LicenseCheck.Metadata2Item(metadata);
            }
            if (version == null
                    || version.getVersion() == item.getVersion()) {
                item.setState(4);// 下载完成.可以进行授权购买操作
            } else {// 说明是老版本或者是新版本
                if (version != null && version.getVersion() < item.getVersion()) {
                    item.setState(4);
                    item.setUpdate(true);
                    setUpdateData(true);
                } else if (version != null
                        && version.getVersion() > item.getVersion()) {
                    // 设置使用json
                    LicenseCheck.setNewDataOldJson();
                } else
                    item.setState(4);// 下载完成.可以进行授权购买操作
            }
            // Only the first file that yields a non-empty data version sets mDataVersion;
            // afterwards mInitDataVersion stays true and later files leave it unchanged.
            if (!mInitDataVersion && version != null && !StringUtil.isNull(version.getDataVersion())) {
                mInitDataVersion = true;
                mDataVersion = version.getDataVersionDecode();
            }
        }
        return version;
    }

    public static String getDataVersion() {
        return mDataVersion;
    }

    /**
     * Same comparison as updateMapDataInfo for the navi half, except that an existing file always
     * ends in state 4 and a newer file triggers nothing extra; only an older file sets the update
     * flags.
     */
    public static VersionItem updateNaviDataInfo(BaseNaviDataItem item) {
        VersionItem version = null;
        // 首先判断是否存在
        File file = new File(item.getFileFullName());
        if (file.exists()) {
            String path = item.getVersionPath();
            NaviDataMetadata metadata = LicenseMgr.getDataVersion(path);
            if (metadata != null) {
                version = LicenseCheck.Metadata2Item(metadata);
            }
            item.setState(4);// 下载完成.可以进行授权购买操作
            if (version == null
                    || version.getVersion() == item.getVersion()) {
                item.setState(4);// 下载完成.可以进行授权购买操作
            } else {// 说明是老版本或者是新版本
                if (version != null && version.getVersion() < item.getVersion()) {
                    item.setState(4);
                    item.setUpdate(true);
                    setUpdateData(true);
                } else
                    item.setState(4);// 下载完成.可以进行授权购买操作
            }
            if (!mInitDataVersion && version != null && !StringUtil.isNull(version.getDataVersion())) {
                mInitDataVersion = true;
                mDataVersion = version.getDataVersionDecode();
            }
        }
        return version;
    }

    public static String getMapRootPath() {
        return mMap_Root_Path;
    }

    public static String getNaviRootPath() {
        return mNavi_Root_Path;
    }

    public static String getMapRootPathLast() {
        return mMap_Root_Path_Last;
    }

    public static String getNaviRootPathLast() {
        return mNavi_Root_Path_Last;
    }

    /**
     * The catalogue's notify URL is used as is and dc= is appended directly, followed by device,
     * channel and fixed parameters, ending with &ri= for the caller to append a value. With base
     * X?, the result is X?dc=<changed imei>&di=<changed
     * imei>&bc=gps&mc=<channel>&mac=<mac>&vt=0&ri=. Before loadDataFromServer runs, the base part
     * is the text null.
     */
    public static String getNotifyUrl() {
        return notifyUrl
                + "dc=" + LicenseCheck.changeImei(imei) + "&di="
                + LicenseCheck.changeImei(imei) + "&bc=gps&mc=" + channel
                + getAppendPara()
                + getVersionPara()
                + "&ri=";
    }

    /**
     * Same layout as getNotifyUrl on the second notify URL from the catalogue, without the
     * getVersionPara call.
     */
    public static String getDianjoyNotifyUrl() {
        return dianjoy_notify_url + "dc=" + LicenseCheck.changeImei(imei)
                + "&di=" + LicenseCheck.changeImei(imei) + "&bc=gps&mc="
                + channel + getAppendPara() + "&ri=";
    }

    public static String getDianjoyCurrencyParams() {
        return dianjoy_currency_params;
    }

    /**
     * 获取增强版电子眼
     * 
     * @return
     */
    public synchronized static BaseDataPackage getAdvancedCmrData() {
        // The class lock guards only this read; the returned object is the single shared instance
        // whose fields loadDataFromServer fills.
        return mAdwancedCmrData;
    }

    /**
     * 获取基本版电子眼
     * 
     * @return
     */
    public synchronized static BaseDataPackage getBaseCmrData() {
        return mBaseCmrData;
    }

    /**
     * 获取导航基础数据
     * 
     * 
     */
    public static BaseDataPackage getNaviBaseData() {
        // Built once around the shared naviBase item, marked verified, with an empty complete map
        // half; later catalogue loads update naviBase and so this package too.
        if (mNaviBaseData == null) {
            BaseDataPackage dp = new BaseDataPackage();
            dp.setNaviDataItem(naviBase);
            dp.getNaviDataItem().setVerify(true);
            dp.getMapDataItem().setFileSize(0);
            dp.getMapDataItem().setLocalFileSize(0);
            dp.getMapDataItem().setState(4);
            mNaviBaseData = dp;
            mNaviBaseData.getMapDataItem().setProvinceName("导航");
            mNaviBaseData.getNaviDataItem().setProvinceName("导航");
        }
        return mNaviBaseData;
    }

    /**
     * 获取地图数据
     * 
     * 
     */
    public static BaseDataPackage getMapBaseData() {
        // Built once around the shared mapBase item, with a navi half in verify state
        // unAuthedAndNoData.
        if (mMapBaseData == null) {
            BaseDataPackage dp = new BaseDataPackage();
            dp.setMapDataItem(mapBase);
            dp.getNaviDataItem().setVerifyState(
                    BaseNaviDataItem.VerifyState.unAuthedAndNoData);
            dp.getMapDataItem().setProvinceName("地图");
            dp.getNaviDataItem().setProvinceName("地图");
            mMapBaseData = dp;
        }
        return mMapBaseData;
    }

    /**
     * 获取基础数据的包对象
     * 
     * @return
     */
    public static BaseDataPackage getBaseData() {
        // Built once as a BaseMapDataPackage holding both shared base items; on creation it
        // renames both to 基础数据, which also changes the names seen through getMapBaseData and
        // getNaviBaseData.
        if (mBaseData == null) {
            mBaseData = new BaseMapDataPackage();
            mBaseData.setMapDataItem(mapBase);
            mapBase.setProvinceName("基础数据");
            mBaseData.setNaviDataItem(naviBase);
            naviBase.setProvinceName("基础数据");
        }
        return mBaseData;
    }

    // 导航基础数据
    private static BaseNaviDataItem naviBase = new BaseNaviDataItem();
    private static BaseMapDataItem mapBase = new BaseMapDataItem();

    // 判断城市所在省份的导航数据是否已下载
    public static boolean checkNaviData(String cityName) {
        // Returns true when any package whose navi item is in state 4 has a name that begins the
        // city's province name from CityUtil; for example a package named 广东 matches the province
        // name 广东省. The province lookup repeats for each complete package.
        for (Object value : DataManager.dataCache.values()) {
            if (value instanceof BaseDataPackage) {
                BaseDataPackage bdp = (BaseDataPackage) value;
                if (bdp.getNaviDataItem().getState() == 4) {
                    // 当前城市是否已经下载
                    String proName = CityUtil.getProvinceByCity(cityName);
                    if (proName != null
                            && proName.startsWith(bdp.getProvinceName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 是否有数据更新----导航数据是否有更新
    public static boolean isUpdateData() {
        return isUpdateData;
    }

    // 是否有数据更新
    public static void setUpdateData(boolean up) {
        DataManager.isUpdateData = up;
    }

    /**
     * 解析名称转换为进行集合
     * 
     * @param proNames
     * @return
     */
    public static List<BaseDataPackage> getDataPackagesByName(String proNames) {
        List<BaseDataPackage> items = new LinkedList<BaseDataPackage>();
        // Null, empty or blank input yields an empty list.
        if (proNames == null || "".equals(proNames.trim()))
            return items;

        // The literal 中国 returns the shared sorted list from getAllDataPackages itself, so callers
        // that modify it change that cached list.
        if (proNames.equals("中国")) {
            items = getAllDataPackages();
            return items;
        } else if (proNames.equals("增强版电子眼")) {
            items.add(getAdvancedCmrData());
            return items;
        }

        // Other input is read as comma-separated names; pieces are not trimmed, so a name with a
        // leading space finds no package, and empty pieces and unknown names are skipped. Input
        // A,,B looks up A and B only.
        String[] proList = proNames.split("\\,");
        if (proList != null && proList.length != 0) {
            int count = proList.length;
            for (int i = 0; i < count; i++) {
                if (proList[i] == null || "".equals(proList[i].trim()))
                    continue;
                BaseDataPackage temp = getDataPackageByName(proList[i]);
                if (temp != null)
                    items.add(temp);
            }
        }
        return items;
    }

    /**
     * Scans every dataCache value and keeps the last package with exactly this name in Hashtable
     * iteration order; returns null when none matches.
     */
    private static BaseDataPackage getDataPackageByName(String proName) {
        BaseDataPackage retItem = null;
        if (proName == null || "".equals(proName.trim()))
            return retItem;
        for (Object value : DataManager.dataCache.values()) {
            if (value instanceof BaseDataPackage) {
                BaseDataPackage bdp = (BaseDataPackage) value;
                if (bdp.getProvinceName().equals(proName)) {
                    retItem = bdp;
                }
            }
        }
        return retItem;
    }

    /**
     * 获取地图数据以及导航数据
     * 
     * @return
     */
    public static List<BaseDataPackage> getAllDataPackages() {
        // The list is built from dataCache only on the first call and reused afterwards, sorted
        // again on each call; packages added to dataCache later, or removed by clear, are not
        // reflected.
        if (mAllDataPackages != null) {
            sortDataPackages(mAllDataPackages);
            return mAllDataPackages;
        }
        mAllDataPackages = new LinkedList<BaseDataPackage>();
        for (Object value : DataManager.dataCache.values()) {
            if (value instanceof BaseDataPackage) {
                BaseDataPackage bdp = (BaseDataPackage) value;
                mAllDataPackages.add(bdp);
            }
        }
        // 排序
        sortDataPackages(mAllDataPackages);
        return mAllDataPackages;
    }

    private static void sortDataPackages(List<BaseDataPackage> items) {
        if (items == null || items.size() == 0)
            return;

        Collections.sort(items, new ComparatorValues());
        return;
    }

    /**
     * 根据状态获取当前有哪些下载
     * 
     * @return
     */
    public static List<BaseDataPackage> getLoaddingDataPackages() {
        // Collects packages in states 1, 2 or 3, plus packages in state 5 or 6 whose map half is
        // not yet in state 4, sorts them with ComparatorLoadingValues, and then puts the auto
        // download package first when it is itself in state 1, 2 or 3.
        List<BaseDataPackage> loadingItems = new LinkedList<BaseDataPackage>();
        // 获取全部数据项目
        List<BaseDataPackage> mDataItems = getAllDataPackages();

        if (mDataItems == null)
            return loadingItems;
        int size = mDataItems.size();

        for (int i = 0; i < size; i++) {
            // 如果是正在下载之中/等待于下载
            if (mDataItems.get(i).getState() == 2
                    || mDataItems.get(i).getState() == 1
                    || mDataItems.get(i).getState() == 3) {
                loadingItems.add(mDataItems.get(i));
            } else if ((mDataItems.get(i).getState() == 5 || mDataItems
                    .get(i).getState() == 6)
                    && mDataItems.get(i).getMapDataItem().getState() != 4) {
                loadingItems.add(mDataItems.get(i));
            }

        }

        sortLoadingSerail(loadingItems);

        // 自动下载功能
        BaseDataPackage tmpData = getAutoDownPackage();
        if (tmpData.getState() == 2 || tmpData.getState() == 1
                || tmpData.getState() == 3) {
            // Inserted after sorting, so it stays at index 0.
            loadingItems.add(0, tmpData);
        }
        return loadingItems;
    }

    // 自增长排序
    public static final class ComparatorValues implements
            Comparator<BaseDataPackage> {

        /**
         * Ascending by province code truncated to int; returns -1 whenever either side is null.
         */
        @Override
        public int compare(BaseDataPackage object1, BaseDataPackage object2) {
            if (object1 != null && object2 != null) {
                int code1 = (int) object1.getProvinceCode();
                int code2 = (int) object2.getProvinceCode();
                return code1 == code2 ? 0 : code1 > code2 ? 1 : -1;
            }
            return -1;
        }
    }

    /**
     * When states differ, state 2 goes first, then state 3; otherwise, or when neither state is 2
     * or 3, ascending by download serial code with 0 replaced by the province code. Example: state
     * 2 with code 9 precedes state 1 with code 3, but state 1 with code 9 follows state 5 with
     * code 3.
     */
    public static final class ComparatorLoadingValues implements
            Comparator<BaseDataPackage> {
        @Override
        public int compare(BaseDataPackage object1,
                BaseDataPackage object2) {
            int code1 = object1.getDownSerialCode();
            int code2 = object2.getDownSerialCode();
            if (code1 == 0) {
                code1 = (int) object1.getProvinceCode();
            }
            if (code2 == 0) {
                code2 = (int) object2.getProvinceCode();
            }

            if (object1.getState() != object2.getState()) {
                int state1_2 = 0;
                if (object1.getState() == 2) {
                    state1_2 = -1;
                } else if (object2.getState() == 2) {
                    state1_2 = 1;
                } else if (object1.getState() == 3) {
                    state1_2 = -1;
                } else if (object2.getState() == 3) {
                    state1_2 = 1;
                }
                if (state1_2 != 0) {
                    return state1_2;
                }
            }

            return code1 == code2 ? 0 : code1 > code2 ? 1 : -1;
        }
    }

    /**
     * Sorts in place; null or empty lists are left alone.
     */
    public static void sortLoadingSerail(List<BaseDataPackage> items) {
        if (items == null || items.size() == 0)
            return;

        Collections.sort(items, new ComparatorLoadingValues());
        return;
    }

    // 获取中国对象
    public static BaseZonePackage getChinaZonePackage() {
        // The zone is cached once found; while none is named 所有数据 this returns null and searches
        // again on the next call.
        if (mChinaZonePackage != null) {
            return mChinaZonePackage;
        }

        List<BaseZonePackage> items = getAllZonePackages();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (items.get(i).getZoneName().equals("所有数据")) {
                mChinaZonePackage = items.get(i);
                break;
            }
        }
        return mChinaZonePackage;
    }

    /**
     * 获取所有区域对象
     * 
     * 
     */
    public static List<BaseZonePackage> getAllZonePackages() {
        // Built from dataCache on the first call and reused afterwards, in Hashtable iteration
        // order and unsorted; zones added later are not included.
        if (mAllZonePackages != null) {
            return mAllZonePackages;
        }
        mAllZonePackages = new LinkedList<BaseZonePackage>();
        for (Object value : DataManager.dataCache.values()) {
            if (value instanceof BaseZonePackage) {
                BaseZonePackage bdp = (BaseZonePackage) value;
                mAllZonePackages.add(bdp);
            }
        }
        return mAllZonePackages;
    }

    /**
     * 检测当前状态是否有未知支付状态的订单
     *
     * @return
     */
    public static boolean isHasPayStateUnknown() {
        // 判断区域数据是否存在未知支付状态
        List<BaseZonePackage> allZoneItems = getAllZonePackages();
        // An order counts as pending when the item is not verified and holds an order with a
        // non-blank number; zones are checked first, then every data package, then the advanced
        // camera package.
        for (BaseZonePackage zone : allZoneItems) {
            if (!zone.isVerify() && zone.getOrderItem() != null
                    && !"".equals(zone.getOrderItem().getOrderNO().trim())) {
                return true;
            }

        }

        // 判断普通省份数据是否存在
        List<BaseDataPackage> allDataItems = getAllDataPackages();
        for (BaseDataPackage data : allDataItems) {
            if (!data.isVerify() && data.getOrderItem() != null
                    && !"".equals(data.getOrderItem().getOrderNO().trim())) {
                return true;
            }
        }

        // 判断电子眼是否存在
        if (!getAdvancedCmrData().isVerify()
                && getAdvancedCmrData().getOrderItem() != null
                && !"".equals(getAdvancedCmrData().getOrderItem().getOrderNO().trim())) {
            return true;
        }

        return false;
    }

    /**
     * Empties dataCache and the three name maps so the next requestDataList rebuilds packages from
     * JSON; the cached package list, zone list, China zone and parsed entity stay as they are.
     * Exceptions are printed, not thrown.
     */
    public static void clear() {
        try {
            DataManager.dataCache.clear();
            DataManager.fileName2Name.clear();
            DataManager.code2Name.clear();
            DataManager.name2Code.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 所有数据授权，数据升级情况
    public static int warn() {
        // The result equals isNewVersion plus twice eleeyeWarn: 1 means only the base data flag, 2
        // only the camera flag, 3 both, 0 neither. Since nRzt is set only after all checks, any
        // exception during them returns 0.
        int nRzt = 0;

        int isNewVersion = 0;
        int eleeyeWarn = 0;
        try {
            NaviDataMetadata mineMetadata = LicenseMgr.getDataVersion(getNaviBaseData().getNaviDataItem().getVersionPath());
            VersionItem mineVersion = null;
            if (mineMetadata != null) {
                mineVersion = LicenseCheck.Metadata2Item(mineMetadata);
            }
            // The base data flag needs navi base metadata whose version is below 201302 and
            // verified base data; missing metadata leaves the flag at 0.
            if ((mineVersion != null) && (mineVersion.getVersion() < 201302)) {
                /* 数据过期. */
                if (getBaseData().isVerify()) {
                    isNewVersion = 1;
                }
            } 

            // Base camera metadata is read from the fixed path /cn/base.cmr, while the advanced
            // one uses the advanced package's version path.
            NaviDataMetadata emiData = LicenseMgr.getDataVersion("/cn/base.cmr");
            VersionItem emiVersion = null;
            if (emiData != null) {
                emiVersion = LicenseCheck.Metadata2Item(emiData);
            }
            // 高级版电子眼
            NaviDataMetadata emiSavvyData = LicenseMgr.getDataVersion(getAdvancedCmrData().getNaviDataItem().getVersionPath());
            VersionItem emiSavvyVersion = null;
            if (emiSavvyData != null) {
                emiSavvyVersion = LicenseCheck.Metadata2Item(emiSavvyData);
            }
            // If the advanced data version, in lower case, contains VersionHelper.MAIPU_NAME, no
            // camera flag is set; otherwise the flag needs no advanced metadata, base camera
            // metadata whose lower-case data version contains that name, and a verified advanced
            // package.
            if (emiSavvyVersion != null && emiSavvyVersion.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) != -1) {
                // 当前数据版本不匹配
            } else if ((emiSavvyVersion == null && emiVersion != null && getAdvancedCmrData().isVerify()) && emiVersion.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) != -1) {
                // 当前数据过期
                eleeyeWarn = 1;

            }
           

            // 判断是否旧数据
            if (isNewVersion == 1 && eleeyeWarn == 0) {
                nRzt = 1;
            } else if (isNewVersion == 0 && eleeyeWarn == 1) {
                nRzt = 2;
            } else if (isNewVersion == 1 && eleeyeWarn == 1) {
                nRzt = 3;
            }
        } catch (Exception e) {
        }
        return nRzt;
    }

    /**
     * Returns 1 when the advanced camera package is not verified, 2 when its metadata data version
     * contains VersionHelper.MAIPU_NAME, 3 under the same condition that sets the camera flag in
     * warn, and 0 otherwise or on any exception after the first check.
     */
    public static int warnEleeye() {
        int nRzt = 0;
        try {
            // 增强版电子眼
            if (!getAdvancedCmrData().isVerify()) {
                return 1;
            }
            
            NaviDataMetadata emiData = LicenseMgr.getDataVersion("/cn/base.cmr");
            VersionItem emiVersion = null;
            if (emiData != null) {
                emiVersion = LicenseCheck.Metadata2Item(emiData);
            }
            // 高级版电子眼
            NaviDataMetadata emiSavvyData = LicenseMgr.getDataVersion(getAdvancedCmrData().getNaviDataItem().getVersionPath());
            VersionItem emiSavvyVersion = null;
            if (emiSavvyData != null) {
                emiSavvyVersion = LicenseCheck.Metadata2Item(emiSavvyData);
            }
            if (emiSavvyVersion != null && emiSavvyVersion.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) != -1) {
                // 当前数据版本不匹配
                nRzt = 2;
            } else if ((emiSavvyVersion == null && emiVersion != null && getAdvancedCmrData().isVerify()) && emiVersion.getDataVersion().toLowerCase().indexOf(VersionHelper.MAIPU_NAME) != -1) {
                // 当前数据过期
                nRzt = 3;
            }
        } catch (Exception e) {
        }
        return nRzt;
    }

    /**
     * Flag stored for callers; this class only returns what setAllowEntry stored.
     */
    public static boolean isAllowEntry() {
        return isAllowEntry;
    }

    public static void setAllowEntry(boolean isAllowEntry) {
        DataManager.isAllowEntry = isAllowEntry;
    }

    private static boolean isAllowEntry = false;
    /**
     * Bundled asset paths read by readJson when the current app version has no cached catalogue
     * yet.
     */
    private static final String mDataJsonAssertPath = "data/datajson.json";
    private static final String mDataVersionAssertPath = "data/dataversion.json";
    /**
     * Returned by getDataVersion until the first metadata read in updateMapDataInfo or
     * updateNaviDataInfo replaces it.
     */
    private static String mDataVersion = "NBC12";
    private static boolean mInitDataVersion = false;

}
