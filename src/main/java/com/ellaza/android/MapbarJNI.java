/*
 * Bridges the Java screens and a native navigation engine that is loaded when the single instance
 * is built. Most members are native declarations. The Java methods wrap them with coordinate
 * adjustments, HTTP plumbing, data-version checks, an update download, weather lookups and
 * periodic timer ticks. Screens register themselves through the setters, and background results
 * come back by posting codes to mHandler or mHandler2, which then touch those screens. init must
 * run first, because it creates the media player handle and starts MTimer; setRuning later stops
 * and restarts the ticks.
 */
package com.ellaza.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ellaza.android.aitalk.MAitalkManager;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.DetailEditActivity;
import com.ellaza.android.trybuynavi.LocMessageActivity;
import com.ellaza.android.trybuynavi.LocMessageInboxActivity;
import com.ellaza.android.trybuynavi.LocMessageOutboxActivity;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.NaviSwitch;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ResultContainer;
import com.ellaza.android.trybuynavi.SearchResultActivity;
import com.ellaza.android.trybuynavi.SettingsUtils;
import com.ellaza.android.trybuynavi.TMCCityActivity;
import com.ellaza.android.trybuynavi.TMCSearchActivity;
import com.ellaza.android.trybuynavi.TMCSettingActivity;
import com.ellaza.android.trybuynavi.Utils;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.ellaza.android.trybuynavi.datamodel.Weather_data;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The private constructor and getInstance mean only one instance exists. Its activity references
 * stay until a setter replaces them, and run lets the native timer also be driven from a plain
 * thread.
 */
public class MapbarJNI implements Runnable {

    /**
     * Private and assigned only in getInstance, so the Context given on the first call is kept for
     * the life of the process.
     */
    private static MapbarJNI m_jni = null;

    /**
     * Set in init, and only when the native init result is not 105; play and stopPlaySound do
     * nothing while it is null.
     */
    private MediaPlayerHandle mph;

    /**
     * Every use is null-checked, so route recalculation, refresh, weather and TMC dialog calls are
     * dropped until a map screen registers.
     */
    private MMapActivity mMapActivity;

    private TMCSearchActivity mTMCSearchActivity;

    private TMCCityActivity mTMCCityActivity;

    /**
     * Target of the update, download and data-update dialogs posted through mHandler, and of
     * showSMSAlert.
     */
    private MSubActivity mSubActivity;

    /**
     * Non-null exactly while a tick thread is running; setRuning uses it to avoid starting a
     * second thread or stopping one twice.
     */
    private MTimer timer = null;

    private Context mContext;

    /**
     * Filled only by the constructor, and only when the device id is empty at that moment;
     * otherwise it stays empty, and getIMEI falls back to the empty string.
     */
    private String macAddress = "";

    /**
     * Shared by the three data-version checks, so at most one update message is posted per
     * instance, whichever check fires first.
     */
    private boolean bHaveShowMessage = false;

    /**
     * Static, created on first getMAitalkManager; buildAitalkGrammar reads this field directly.
     */
    private static MAitalkManager mAitalkManager;

    private TelephonyManager mTelephonyManager;

    /**
     * Mutes native sound while a call rings or is active and restores it on idle.
     * ResultContainer.isPhoneRuning records that this listener did the muting.
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String ignored) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                try {
                    // An idle state with no earlier ring or off-hook leaves sound alone, because
                    // the flag is still false.
                    if (ResultContainer.isPhoneRuning) {
                        ResultContainer.isPhoneRuning = false;
                        // Sound is turned back on only when the user's sound setting in
                        // bSoundEnable is on.
                        if (ResultContainer.bSoundEnable) {
                            enableSound(true);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // Ringing and off-hook share one branch, so a ring followed by answering sets the flag
            // twice and needs only one idle to restore.
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                try {
                    if (ResultContainer.bSoundEnable) {
                        enableSound(false);
                    }
                    ResultContainer.isPhoneRuning = true;
                } catch (Exception e) {
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * The library must be loaded here, before any native method runs, or those calls fail with
     * UnsatisfiedLinkError.
     */
    private MapbarJNI(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Error: Context is null!");
        }
        mContext = context;
        System.loadLibrary("mapbar_navigation4.0");

        // Call-state listening starts with construction, so muting works before any screen
        // registers.
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        String imei = "";
        // getDeviceId can throw, for example without the phone-state permission; the exception is
        // swallowed and imei stays empty.
        try {
            imei = mTelephonyManager.getDeviceId();
        } catch (Exception e) {

        }
        // 没有IMEI时改用WiFi的MAC地址
        if (imei == null || imei.trim().length() == 0) {
            // Wi-Fi is switched on only long enough to read the MAC, and switched back off only
            // when this code turned it on, so a radio the user enabled is left as it was.
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            boolean bOpenWifi = false;
            int state = wifiManager.getWifiState();
            // An enabling state counts as on, so a radio that is already starting is not toggled.
            if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING) {
                wifiManager.setWifiEnabled(true);
                bOpenWifi = true;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null connection info leaves the MAC empty.
            macAddress = wifiInfo == null ? "" : wifiInfo.getMacAddress();
            if (bOpenWifi) {
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    /** 获取设备型号. */
    public String getMODEL() {
        return Build.MODEL;
    }

    /**
     * Returns the telephony device id, or the stored MAC without colons and upper-cased when the
     * id is null or blank, then passes it through formatImei. Example: a MAC of 0a:1b:2c:3d:4e:5f
     * becomes 0A1B2C3D4E5F before formatting.
     */
    public String getIMEI() {
        String imei = "";
        // Without a telephony manager the empty string is returned without formatting.
        if (mTelephonyManager == null) {
            return imei;
        }
        imei = "";
        try {
            imei = mTelephonyManager.getDeviceId();
        } catch (Exception e) {
        }

        if (imei == null || imei.trim().length() == 0) {
            imei = macAddress.replaceAll(":", "");
            imei = imei.toUpperCase();
        }

        return formatImei(imei);
    }

    /**
     * 格式化imei
     */
    public static String formatImei(String imei) {
        try {
            // Only a 15-character value with no letters counts as an IMEI; MAC-derived or shorter
            // values take the other layout.
            boolean isIMEI = true;
            if (imei.length() != 15) {
                isIMEI = false;
            } else {
                Pattern p = Pattern.compile("[A-Z,a-z]");
                Matcher m = p.matcher(imei);
                if (m.find()) {
                    isIMEI = false;
                }
            }

            // Normalises to exactly 14 characters: longer values are cut and shorter ones are
            // right-padded with 0. Example: 123456789012345 becomes 12345678901234, and
            // 0A1B2C3D4E5F becomes 0A1B2C3D4E5F00.
            int len = imei.length();
            if (len > 14) {
                imei = imei.substring(0, 14);
            } else if (len < 14) {
                StringBuffer sb = new StringBuffer(imei);
                for (int i = 0; i < 14 - len; i++) {
                    sb.append("0");
                }
                imei = sb.toString();
            }

            // PND layout 4-4-4-2 plus two more zeros: 0A1B2C3D4E5F00 gives 0A1B-2C3D-4E5F-0000.
            if (NaviSwitch.isLicense_activatePND) {
                imei = imei.substring(0, 4) + "-" + imei.substring(4, 8) + "-" + imei.substring(8, 12) + "-"
                        + imei.substring(12) + "00";
            } else if (isIMEI) {
                // IMEI layout 6-2-6: 12345678901234 gives 123456-78-901234.
                imei = imei.substring(0, 6) + "-" + imei.substring(6, 8) + "-" + imei.substring(8);
            } else {
                // Other ids use 2-6-6: 0A1B2C3D4E5F00 gives 0A-1B2C3D-4E5F00.
                imei = imei.substring(0, 2) + "-" + imei.substring(2, 8) + "-" + imei.substring(8);
            }
        } catch (Exception e) {

        }
        return imei;
    }

    /**
     * Creates the instance on first use; later calls ignore their context argument.
     */
    public static MapbarJNI getInstance(Context context) {
        if (m_jni == null) {
            m_jni = new MapbarJNI(context);
        }
        return m_jni;
    }

    /**
     * Removes the three grammar output files under the asr directory so the next
     * buildAitalkGrammar regenerates them; files that are already gone are skipped.
     */
    public void deleteMAitalkFiles() {
        String asrPath = Configs.MAPBAR_DATA_PATH + "asr/";
        String[] arsFile = new String[] { asrPath + "map", asrPath + "menus.rsl", asrPath + "menus" };
        File f;
        for (String file : arsFile) {
            f = new File(file);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    private void initMAitalkManager() {
        String asrPath = Configs.MAPBAR_DATA_PATH + "asr/";
        mAitalkManager = MAitalkManager.getInstance(mContext, asrPath);
    }

    /**
     * Rebuilds the speech grammar only when at least one of the three output files is missing; if
     * all exist it returns without work. getMAitalkManager must have been called first, because
     * buildGrammar is invoked on the static field directly.
     */
    public void buildAitalkGrammar() {
        String asrPath = Configs.MAPBAR_DATA_PATH + "asr/";
        boolean bAllHave = true;
        // 判断是否需要生产语法文件
        String[] arsFile = new String[] { asrPath + "map", asrPath + "menus.rsl", asrPath + "menus" };

        for (String file : arsFile) {
            File f = new File(file);
            if (!f.exists()) {
                bAllHave = false;
                break;
            }
        }

        // Leftover files are deleted first, so the build starts from none of the three rather than
        // a mix of old and new.
        if (!bAllHave) {
            // 需要生产语法文件，首先删除下面的文件
            File f;
            for (String file : arsFile) {
                f = new File(file);
                if (f.exists()) {
                    f.delete();
                }
            }

            InputStream is = null;
            try {
                // 生产语法文件
                is = mContext.getAssets().open("menu.xml");
                // The whole menu.xml asset is read into one buffer sized by available() and handed
                // to the manager; an IOException skips the build silently.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                mAitalkManager.buildGrammar(buffer);
            } catch (IOException e) {

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }

        }
    }

    /**
     * Lazily builds the manager on the asr directory under the data path.
     */
    public MAitalkManager getMAitalkManager() {
        if (mAitalkManager == null) {
            initMAitalkManager();
        }
        return mAitalkManager;
    }

    /**
     * The static reference is kept after destroy, so a later getMAitalkManager returns this same
     * object instead of building a new one.
     */
    public void destroyMAitalkManager() {
        if (mAitalkManager != null) {
            mAitalkManager.destroy();
        }
    }

    /**
     * Passing null switches off every callback that needs the map screen.
     */
    public void setMapActivity(MMapActivity _mapActivity) {
        mMapActivity = _mapActivity;
    }

    public void setMSubActivity(MSubActivity subActivity) {
        mSubActivity = subActivity;
    }

    /**
     * Passes flag unchanged to the map screen's route recalculation; does nothing without a
     * registered map screen.
     */
    public void resetRoute(int flag) {
        if (mMapActivity != null) {
            mMapActivity.sumRouteFromNav(flag);
        }
    }

    public void showString(String msg, int position) {

    }

    public void showChars(byte[] text) {

    }

    /**
     * Delegates to the handle set in init, so before init, or after init returned 105, nothing
     * plays.
     */
    public void play(String _path) {
        if (mph != null) {
            mph.play(_path);
        }
    }

    public void stopPlaySound() {
        if (mph != null) mph.stop();
    }

    /**
     * Starts the native engine. Unless it returns 105, it also takes the media player handle,
     * links it back here, initialises the native timer and starts an MTimer. The native result is
     * returned unchanged.
     */
    public int init(int[] buf, int w, int h, String path, int country, int language) {
        int right = initJNI(buf, w, h, path, country, language);
        if (right != 105) {
            mph = MediaPlayerHandle.getInstance();
            mph.setMapbarJNI(this);
            initTimer();
            timer = new MTimer();
            timer.start();
        }
        return right;
    }

    // 获取漫游数据版本信息
    private String getCmrDataVersionInfo2() {
        // Joins cmrInfo and cmrGUID with a dot. The checks split the joined value on dots, so
        // checkDataUpdateByNet reads its fifth field as gc. A null native result gives null, which
        // skips all three data checks.
        String cmr_version = null;
        CmrVersionInfo cmr = getCmrDataVersionInfo();
        if (cmr != null) {
            cmr_version = cmr.cmrInfo + "." + cmr.cmrGUID;
        }
        return cmr_version;
    }

    // 获取基础数据版本信息，数据类型取自other/tag.bin
    private String getNaviDataVersionInfo2() {
        // Replaces everything before the first dot of the native version with the datatype
        // property from other/tag.bin. Example: a native A.2012.10.24 with datatype=X yields
        // X.2012.10.24. A missing file, a missing property or a version without a dot leaves the
        // native value as it is.
        String navi_version = getNaviDataVersionInfo();
        FileInputStream propsIn = null;
        try {
            propsIn = new FileInputStream(Configs.MAPBAR_DATA_PATH + "other/tag.bin");
            Properties props = new Properties();
            props.load(propsIn);
            String datatype = props.getProperty("datatype");
            if ((datatype != null) && (navi_version != null) && (navi_version.indexOf(".") != -1)) {
                navi_version = datatype + navi_version.substring(navi_version.indexOf("."));
            }
        } catch (Exception e) {

        } finally {
            if (propsIn != null) {
                try {
                    propsIn.close();
                } catch (Exception e) {

                }
            }
        }
        return navi_version;
    }

    // 数据升级提醒（网络版）
    public void checkDataUpdateByNet() {
        // Runs at most once per process. ResultContainer.bCheckDataUpdate is set before either
        // check, so a check that fails is not retried.
        if (!ResultContainer.bCheckDataUpdate) {
            ResultContainer.bCheckDataUpdate = true;
            // 对比漫游数据（看是否要提示）
            if (isDateAfter(Configs.SETTINGS_CMRUPDATE, 2)) {
                checkCmrDataVersion(getNaviDataVersionInfo(), getCmrDataVersionInfo2());
            }
            // 对比导航数据（网络提醒）
            if (isDateAfter(Configs.SETTINGS_DATAUPDATE, 1)) {
                checkDataUpdateByNet(getNaviDataVersionInfo2(), getCmrDataVersionInfo2());
            }
        }
    }

    // 数据升级提醒（无网络）
    public void checkDataUpdateByGPSTime(long lastTime) {
        // Offline fallback: skipped once a server reply has arrived (bHaveCheckDataByNet), and
        // otherwise run at most once per process; lastTime goes to Utils.formatDate.
        if (!ResultContainer.bHaveCheckDataByNet && !ResultContainer.bCheckDataUpdateByGPSTime) {
            ResultContainer.bCheckDataUpdateByGPSTime = true;
            // 对比导航数据（GPS提醒）
            if (isDateAfter(Configs.SETTINGS_DATAUPDATE, 1)) {
                checkDataUpdateByGPSTime(getNaviDataVersionInfo(), getCmrDataVersionInfo2(), lastTime);
            }
        }
    }

    /**
     * 现在距time是否已过了halfMounth个半月（每月按30天计）
     * 
     * @param time
     *            例如：20121024，为0时直接返回true
     * @param halfMounth
     *            半个月的倍数
     */
    private boolean isDateAfter(int time, int halfMounth) {
        if (time == 0) {
            return true;
        }
        String oldTime = String.valueOf(time);
        String nowTime = ResultContainer.updateDateFormat.format(System.currentTimeMillis());
        int oldDay = Integer.parseInt(oldTime.substring(0, 4)) * 12 * 30 + Integer.parseInt(oldTime.substring(4, 6)) * 30 + Integer.parseInt(oldTime.substring(6));
        int nowDay = Integer.parseInt(nowTime.substring(0, 4)) * 12 * 30 + Integer.parseInt(nowTime.substring(4, 6)) * 30 + Integer.parseInt(nowTime.substring(6));
        if ((nowDay - oldDay) < (halfMounth * 15)) {
            return false;
        }
        return true;
    }

    // 比较漫游升级（仅提示）
    private void checkCmrDataVersion(String dataInfo, String cmrInfo) {
        // Posts message 28 with arg1 set to 1 when the first dot-separated field of the navi
        // version equals that of the roaming version. Only that field is compared, and a null
        // value or a message already shown skips the check.
        if (!bHaveShowMessage && (dataInfo != null) && (cmrInfo != null)) {
            String[] info1 = dataInfo.split("\\.");
            String[] info2 = cmrInfo.split("\\.");
            // 两者首段相同时提示
            String messageInfo = null;
            if (info1[0].equals(info2[0])) {
                messageInfo = mContext.getString(R.string.dialog_message111);
            }
            if (messageInfo != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 28;
                msg.obj = messageInfo;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
                bHaveShowMessage = true;
            }
        }
    }

    // 比较导航数据与漫游数据是否过旧（依靠GPS时间）
    private void checkDataUpdateByGPSTime(String dataInfo, String cmrInfo, long gpstime) {
        if (!bHaveShowMessage && (dataInfo != null) && (cmrInfo != null)) {
            String[] info1 = dataInfo.split("\\.");
            String[] info2 = cmrInfo.split("\\.");

            int dataTime = Integer.parseInt(info1[1]) * 12 * 30 + Integer.parseInt(info1[2]) * 30 + Integer.parseInt(info1[3]);
            int cmrTime = Integer.parseInt(info2[1]) * 12 * 30 + Integer.parseInt(info2[2]) * 30 + Integer.parseInt(info2[3]);
            Calendar c = Utils.formatDate(gpstime);
            // Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH (hence +1) and
            // DAY_OF_MONTH, counted in the same 360-day scale as the versions.
            int gpsTime = c.get(1) * 12 * 30 + (c.get(2) + 1) * 30 + c.get(5);
            String messageInfo = null;
            // Example: data 2012.1.15 counts as 724365 and a GPS date of 20 November 2012 as
            // 724670. That is 305 days, over the 270 limit, so message 113 is chosen, or 112 when
            // the roaming data is also more than 120 days old.
            if (((gpsTime - dataTime) > 270) && ((gpsTime - cmrTime) > 120)) {
                messageInfo = mContext.getString(R.string.dialog_message112);
            } else if ((gpsTime - dataTime) > 270) {
                messageInfo = mContext.getString(R.string.dialog_message113);
            } else if ((gpsTime - cmrTime) > 120) {
                messageInfo = mContext.getString(R.string.dialog_message114);
            }
            if (messageInfo != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 28;
                msg.obj = messageInfo;
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
                bHaveShowMessage = true;
            }
        }
    }

    // 比较数据与服务器数据
    private void checkDataUpdateByNet(String dataInfo, String cmrInfo) {
        // Sends the local version fields to the server and posts message 28 naming any newer map
        // or roaming version that comes back.
        if (!bHaveShowMessage && (dataInfo != null) && (cmrInfo != null)) {
            String[] info1 = dataInfo.split("\\.");
            String[] info2 = cmrInfo.split("\\.");
            NaviHttpHandler http = new NaviHttpHandler(mContext);
            String url = "http://market.pay.vendor.example/app/?tp=100";
            // Months are zero-padded to two digits, so year field 2012 with month 3 gives
            // mvt=201203. The roaming value needs at least five dot-separated fields, because
            // field 4 is sent as gc.
            url += "&dt=" + info1[0] + "&mvt=" + info1[1] + (info1[2].length() == 1 ? ("0" + info1[2]) : info1[2]);
            url += "&gc=" + info2[4] + "&cvt=" + info2[1] + (info2[2].length() == 1 ? ("0" + info2[2]) : info2[2]);
            // Marked POST with every parameter in the query string; caching is off, so each check
            // reaches the server.
            http.setRequest(url, HttpHandler.HttpRequestType.POST);
            http.setCache(false, HttpHandler.CacheType.NOCACHE);

            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    String messageInfo = null;
                    // Any non-null body, even one that does not match, counts as a finished online
                    // check and suppresses the GPS-time fallback.
                    if (result != null) {
                        ResultContainer.bHaveCheckDataByNet = true;
                        String response;

                        // 返回格式{"error_id":"","message":"","tips":"","map_version_name":"","cmr_version_name":""}
                        Pattern pattern = Pattern
                                .compile("^\\{\"error_id\":\"(.*?)\",\"message\":\"(.*?)\",\"tips\":\"(.*?)\",\"map_version_name\":\"(.*?)\",\"cmr_version_name\":\"(.*?)\"\\}$");
                        response = new String(result);
                        Matcher m = pattern.matcher(response.trim());
                        if (m.find()) {
                            String map_version_name = m.group(4);
                            String cmr_version_name = m.group(5);
                            // Both names filled gives the combined message with both joined; one
                            // filled picks the matching single message; neither filled posts
                            // nothing.
                            if ((map_version_name.length() > 0) && (cmr_version_name.length() > 0)) {
                                messageInfo = String.format(mContext.getString(R.string.dialog_message110), map_version_name + "和" + cmr_version_name);
                            } else if (map_version_name.length() > 0) {
                                messageInfo = String.format(mContext.getString(R.string.dialog_message108), map_version_name);
                            } else if (cmr_version_name.length() > 0) {
                                messageInfo = String.format(mContext.getString(R.string.dialog_message109), cmr_version_name);
                            }
                        }
                    }
                    if (messageInfo != null) {
                        // Posting through mHandler shows the dialog on the handler's thread rather
                        // than in this HTTP callback.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 28;
                        msg.obj = messageInfo;
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                        bHaveShowMessage = true;
                    }
                }

            });
            http.execute(url);
        }
    }

    /**
     * Created while this instance is built, so it runs on that thread's looper. Each 1003 tick
     * calls the native checkTimer while holding ResultContainer.mMapImageRGB's monitor, so a tick
     * does not overlap other code locking that buffer; ticks are dropped while the buffer is null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ResultContainer.mMapImageRGB != null) {
                switch (msg.what) {
                case 1003:
                    synchronized (ResultContainer.mMapImageRGB) {
                        checkTimer();
                    }
                    break;
                }
            }
        };
    };

    /**
     * Posts a tick about every 20 ms. Removing any pending 1003 before sending keeps at most one
     * tick queued, so a slow checkTimer does not build a backlog.
     */
    private class MTimer extends Thread {
        /**
         * volatile, so a destroy called from another thread stops the loop at its next check.
         */
        private volatile boolean isActive = false;

        public MTimer() {
            isActive = true;
        }

        /**
         * Stops the loop and waits for the thread to end, so once setRuning(false) returns this
         * thread posts nothing new; a tick already queued may still run.
         */
        public void destroy() {
            isActive = false;
            try {
                this.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            while (isActive) {
                handler.removeMessages(1003);
                handler.sendEmptyMessage(1003);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setCenter(int x, int y) {
        setCenterToC(x, y);
    }

    public Point getCursorPoint() {
        Point pt;
        // Map types below 2 place the cursor away from the engine center; other types use the
        // center directly.
        if (Configs.SETTINGS_MAPTYPE < 2) {
            if (ResultContainer.bLockMap) {
                pt = getCenterFromC();
            } else if (Configs.SETTINGS_MAPTYPE == 1) {
                // Type 1 moves the center to screen space, shifts it up by MAPVIEW_OFFSET_Y plus
                // half the status and title bar height, and converts back. Example: center at
                // image y 400, offset 20 and bar height 50 read the cursor at y 400-20-25 = 355.
                int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
                Point pt2 = getCenterFromC();
                pt = toImageCoordinate(pt2.x, pt2.y);
                int tmpX = pt.x;
                int tmpY = pt.y - ResultContainer.MAPVIEW_OFFSET_Y - tmp;
                pt = toMapCoordinate(tmpX, tmpY);
            } else {
                if ((mMapActivity != null) && (mMapActivity.isViewRoute())) {
                    pt = getCenterFromC();
                } else {
                    // Outside route viewing, the cursor is the screen center pushed down by
                    // MAPVIEW_OFFSET_Y, converted to map coordinates.
                    int x = ResultContainer.SCREEN_WIDTH / 2;
                    int y = ResultContainer.SCREEN_HEIGHT / 2 + ResultContainer.MAPVIEW_OFFSET_Y;
                    pt = toMapCoordinate(x, y);
                }
            }
        } else {
            pt = getCenterFromC();
        }
        return pt;
    }

    /**
     * Inverse of getCursorPoint for map type 1: the target is pushed down by the same offset in
     * screen space, and the map point there becomes the center, so the target lands under the
     * cursor. The locked, route-viewing and other cases center directly on the target.
     */
    public void setCenterToCursor(int lon, int lat) {
        if (Configs.SETTINGS_MAPTYPE < 2) {
            if (ResultContainer.bLockMap) {
                setCenterToC(lon, lat);
            } else if (Configs.SETTINGS_MAPTYPE == 1) {
                int tmp = Configs.HEIGHT_STATEBAR_TITLEBAR / 2;
                Point pt2 = toImageCoordinate(lon, lat);
                int tmpX = pt2.x;
                int tmpY = pt2.y + ResultContainer.MAPVIEW_OFFSET_Y + tmp;
                pt2 = toMapCoordinate(tmpX, tmpY);
                setCenterToC(pt2.x, pt2.y);
            } else {
                if ((mMapActivity != null) && (mMapActivity.isViewRoute())) {
                    setCenterToC(lon, lat);
                } else {
                    setCenterToC(lon, lat);
                }
            }
        } else {
            setCenterToC(lon, lat);
        }
    }

    /**
     * Converts a touch to map coordinates, then limits how far it may lie from the screen-center
     * point. A vertical gap over 300 snaps to the center, and otherwise each axis is clamped to
     * ±50. Example: center (1000, 2000) and touch at (1080, 1970) give (1050, 1970).
     */
    public Point to2DMapPoint(int x, int y) {
        Point pt = toMapCoordinate(x, y + ResultContainer.MAPVIEW_OFFSET_Y);
        int x1 = ResultContainer.SCREEN_WIDTH / 2;
        int y1 = ResultContainer.SCREEN_HEIGHT / 2 + ResultContainer.MAPVIEW_OFFSET_Y;
        Point oldPt = toMapCoordinate(x1, y1);
        int tmpX = pt.x - oldPt.x;
        int tmpY = pt.y - oldPt.y;
        if (tmpY > 300 || tmpY < -300) {
            pt = oldPt;
        } else {
            if (tmpX > 50) {
                tmpX = 50;
            } else if (tmpX < -50) {
                tmpX = -50;
            }
            pt.x = oldPt.x + tmpX;

            if (tmpY > 50) {
                tmpY = 50;
            } else if (tmpY < -50) {
                tmpY = -50;
            }
            pt.y = oldPt.y + tmpY;
        }
        return pt;
    }

    /**
     * Same conversion without the clamp, so distant touches map to their real location.
     */
    public Point to2DMapPoint2(int x, int y) {
        return toMapCoordinate(x, y + ResultContainer.MAPVIEW_OFFSET_Y);
    }

    public Point toImagePoint(int x, int y) {
        return toImageCoordinate(x, y);
    }

    public Point toMapPoint(int x, int y) {
        return toMapCoordinate(x, y);
    }

    /**
     * Returns a new vector in the same order; the input vector is not changed.
     */
    public Vector<Point> getImagePoint(Vector<Point> point) {
        Vector<Point> imgPt = new Vector<Point>();
        Iterator<Point> iterator = point.iterator();
        Point pt;
        while (iterator.hasNext()) {
            pt = iterator.next();
            imgPt.addElement(toImagePoint(pt.x, pt.y));
        }
        return imgPt;
    }

    public Point getImagePoint(Point point) {
        return toImagePoint(point.x, point.y);
    }

    public Point getCenter() {
        return getCenterFromC();
    }

    public void refreshMapFromC() {
        if (mMapActivity != null) {
            mMapActivity.autoScaleRefresh();
        }
    }

    /**
     * -1 asks for the current country's name from the country container. Otherwise, the four
     * listed city names get the 市 suffix, and a null name from the engine is returned as null.
     */
    public String getCityNameByCityId(int cityId) {
        String cityName;
        if (cityId == -1) {
            // 返回当前国家的名称
            CountryContainer mCountryContainer = getCountryContainer();
            CountryInfo ci = mCountryContainer.getCountryInfo(Configs.SETTINGS_COUNTRY);
            cityName = ci.mName;
        } else {
            cityName = getCityNameById(cityId);
            if (cityName != null && (cityName.equals("北京") || cityName.equals("上海") || cityName.equals("重庆") || cityName.equals("天津"))) {
                cityName += "市";
            }
        }
        return cityName;
    }

    /**
     * Appends gb=02, as the first query parameter when the URL contains binary and as an extra one
     * otherwise. The method argument is not used: every request is sent as POST.
     */
    public void requestHttp(String url, int id, String method, byte[] postData) {
        if (url != null) {
            if (url.indexOf("binary") != -1) {
                url += "?gb=02";
            } else {
                url += "&gb=02";
            }
            // Binary requests go to the map screen's connect dialog when the TMC connect prompt is
            // on, and are dropped if no map screen is registered.
            if (url.indexOf("binary") != -1 && TMCSettingActivity.getConnectPrompt(mContext)) {
                showTmcConnectDialog(url, id, method, postData);
            } else {
                NaviHttpHandler http = new NaviHttpHandler(mContext);
                http.setRequest(url, HttpHandler.HttpRequestType.POST);
                http.setPostData(postData);
                // The id travels with the listener, so the engine can match each status to its
                // request.
                http.setHttpHandlerListener(new NetStateListener(id));
                http.execute(url);
            }
        }
    }

    /**
     * Routes a TMC result by list type: 0 to the search screen, 1 and 2 to the city screen, and 3
     * refreshes the map only when error is 0. Other types and unregistered screens are ignored.
     */
    public void tmcSearchReady(int listType, int error) {
        switch (listType) {
        case 0:
            if (mTMCSearchActivity != null) {
                mTMCSearchActivity.tmcSearchReady(listType, error);
            }
            break;
        case 1:
            if (mTMCCityActivity != null) {
                mTMCCityActivity.tmcCityReady(listType, error);
            }
            break;
        case 2:
            if (mTMCCityActivity != null) {
                mTMCCityActivity.tmcCityOpenReady(listType, error);
            }
            break;
        case 3:
            if (error == 0) {
                if (mMapActivity != null) {
                    mMapActivity.refresh();
                }
            }
            break;
        }
    }

    /**
     * Turns a finished HTTP reply into the status sequence the engine expects through
     * requestStateChanged.
     */
    private class NetStateListener implements HttpHandler.HttpHandlerListener {
        private static final int HTTP_SEND_FAILED = 2;

        private static final int HTTP_CONNECT_SUC = 1;

        private static final int HTTP_READ = 3;

        private static final int HTTP_READ_FINISH = 4;

        private int stateId;

        public NetStateListener(int _id) {
            stateId = _id;
        }

        @Override
        public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
            if (responseCode != 200) {
                httpStateChanged(stateId, HTTP_SEND_FAILED, null, 0);
            } else {
                httpStateChanged(stateId, HTTP_CONNECT_SUC, null, 0);

                InputStream in = null;
                try {
                    byte[] buffer = new byte[1024];
                    in = new BufferedInputStream(new ByteArrayInputStream(result));
                    int length;
                    // The same buffer is reused for every chunk, so each requestStateChanged call
                    // must finish with the bytes before the next read.
                    while ((length = in.read(buffer)) != -1) {
                        httpStateChanged(stateId, HTTP_READ, buffer, length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                httpStateChanged(stateId, HTTP_READ_FINISH, null, 0);
            }
        }

        /**
         * Null data is replaced by an empty array, so the native side never gets null, with the
         * length argument carrying the valid byte count.
         */
        private void httpStateChanged(int id, int status, byte[] receivedData, int receivedDataLen) {
            if (receivedData == null) {
                receivedData = new byte[] {};
            }
            MessageData md = new MessageData(id, status, receivedData, receivedDataLen);
            requestStateChanged(md.id, md.status, md.receivedData, md.receivedDataLen);
        }
    }

    /**
     * Hands the full request, with gb already appended, to the map screen; without a map screen
     * the request is dropped.
     */
    public void showTmcConnectDialog(String path, int id, String method, byte[] postData) {
        if (mMapActivity != null) {
            mMapActivity.showTMCDialog(path, id, method, postData);
        }
    }

    /**
     * Holds the four status values that httpStateChanged passes on.
     */
    private class MessageData {
        public int id;

        public int status;

        public byte[] receivedData;

        public int receivedDataLen;

        public MessageData(int _id, int _status, byte[] _receivedData, int _receivedDataLen) {
            id = _id;
            status = _status;
            receivedData = _receivedData;
            receivedDataLen = _receivedDataLen;
        }
    }

    public void setTMCSearchActivity(TMCSearchActivity tmc) {
        mTMCSearchActivity = tmc;
    }

    public void setTMCCityActivity(TMCCityActivity cityList) {
        mTMCCityActivity = cityList;
    }

    /**
     * Calls checkTimer every 20 ms until an exception, including interruption, ends the loop.
     * Unlike MTimer, it calls directly without the handler or the image lock.
     */
    public void run() {
        try {
            while (true) {
                checkTimer();
                Thread.sleep(20);
            }
        } catch (Exception e) {

        }
    }

    /**
     * true starts an MTimer only when none is running; false joins the running thread and clears
     * the field, so repeated calls in either direction are harmless.
     */
    public void setRuning(boolean bRuning) {
        if (bRuning) {
            if (timer == null) {
                timer = new MTimer();
                timer.start();
            }
        } else {
            if (timer != null) {
                timer.destroy();
                timer = null;
            }
        }
    }

    /**
     * Server version and download URL from the last update reply; both stay from one reply to the
     * next if a later reply lacks those items.
     */
    private String netVersion = null;

    private String softUpdateUrl = null;

    /**
     * Package size from the update reply, used as the percentage divisor in downApk. It starts at
     * 1, so the division never divides by zero unless a reply sets 0.
     */
    private int softSize = 1;

    /**
     * Bytes written by the current download; mHandler hands it to freshLoadProcess on message 25.
     */
    private int curSize = 0;

    /**
     * While true, downApk stops posting progress messages but keeps downloading.
     */
    private boolean bRunBackGround = false;

    /**
     * Checked after each written block; downApk clears it on start.
     */
    private boolean bKillThread = false;

    public int getSoftSize() {
        return softSize;
    }

    public void setRunBackGround(boolean bGround) {
        bRunBackGround = bGround;
    }

    /**
     * Stops a running download at its next block and deletes the partial or finished update.bin.
     */
    public void cancleDown(boolean bKill) {
        bKillThread = bKill;
        if (new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").exists()) {
            new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").delete();
        }
    }

    public boolean isRunBackGround() {
        return bRunBackGround;
    }

    /**
     * Turns codes posted by the background work into screen calls. 22 to 26 and 9 open the dialog
     * of the same id on mSubActivity, 25 refreshes download progress, 27 hands weather (possibly
     * null) to the map screen, and 28 opens the data-update dialog with arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 22:
                if (mSubActivity != null) mSubActivity.showDialog(22);
                break;
            case 23:
                if (mSubActivity != null) mSubActivity.showDialog(23);// 已下载的安装包即为最新版
                break;
            case 24:
                if (mSubActivity != null) mSubActivity.showDialog(24);
                break;
            case 25:
                if (mSubActivity != null) mSubActivity.freshLoadProcess(curSize);
                break;
            case 26:
                if (mSubActivity != null) mSubActivity.showDialog(26);
                break;
            case 9:
                if (mSubActivity != null) mSubActivity.showDialog(9);
                break;
            case 27:
                if (mMapActivity != null) mMapActivity.refreshWeather((Weather_data) msg.obj);
                break;
            case 28:
                if (mSubActivity != null) mSubActivity.showDataUpdateDialog((String) msg.obj, msg.arg1);
                break;
            }
        }
    };

    /**
     * Makes checkVersion a once-per-instance silent check; update can still be called directly.
     */
    private boolean bCheckUpdate = false;

    public void checkVersion() {
        if (!bCheckUpdate) {
            update(false);
            bCheckUpdate = true;
        }
    }

    /**
     * Asks the update server for the newest package. With bShowResult false, failures and
     * already-current results stay silent, which is how checkVersion uses it.
     */
    public void update(final boolean bShowResult) {
        NaviHttpHandler http = new NaviHttpHandler(mContext);
        http.setRequest("http://203.0.113.144:8080/android/getApk.jsp", HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                if (result == null) {
                    if (bShowResult) mHandler.sendEmptyMessage(9);
                } else {
                    try {
                        byte[] buffer;
                        InputStream fis = new ByteArrayInputStream(result);
                        // Reply layout read here: 2 bytes skipped, a 4-byte package size, 11 bytes
                        // skipped, then a one-byte item count. Each item is a 2-byte length, one
                        // skipped key byte and that many UTF-8 bytes.
                        fis.skip(2);
                        buffer = new byte[4];
                        fis.read(buffer);
                        softSize = ByteArrayUtil.byte2Int(buffer);
                        fis.skip(11);
                        int index = fis.read();
                        String content;
                        int length;
                        // Item 1 is the server version and item 2 the download URL; other items
                        // are read and dropped. A reply too short for the count byte makes read()
                        // return -1, so no items are read.
                        for (int i = 0; i < index; ++i) {// 获取项数
                            buffer = new byte[2];
                            fis.read(buffer);// 获取长度
                            length = ByteArrayUtil.byte2Int(buffer);
                            fis.skip(1);// skip key
                            buffer = new byte[length];
                            fis.read(buffer);// 获取内容
                            content = new String(buffer, "UTF-8");
                            if (i == 1) {
                                netVersion = content;
                            }
                            if (i == 2) {
                                softUpdateUrl = content;
                            }
                        }
                        if (netVersion != null) {
                            // A different server version checks the package already stored in
                            // update.bin: none means 22, a different version deletes it and sends
                            // 22, and a matching one sends 23. An equal server version sends 26
                            // only when bShowResult is set.
                            if (!netVersion.equals(Configs.MAPBAR_VERSION)) {
                                String apkVersion = getApkVersion();
                                if (apkVersion == null) {
                                    mHandler.sendEmptyMessage(22);
                                } else {
                                    if (!apkVersion.equals(netVersion)) {// 已下载的安装包过旧，删除后重新下载
                                        if (new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").exists()) {
                                            new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").delete();
                                        }
                                        mHandler.sendEmptyMessage(22);
                                    } else {
                                        mHandler.sendEmptyMessage(23);// 已下载的安装包即为最新版
                                    }
                                }
                            } else {
                                if (bShowResult) mHandler.sendEmptyMessage(26);// 无新版本
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        http.execute("");
    }

    /**
     * Reads the leading length-prefixed UTF-8 string of update.bin as its version, or returns null
     * when the file is missing or unreadable.
     */
    private String getApkVersion() {
        String version = null;
        if (new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").exists()) {
            FileInputStream fis = null;
            try {
                byte[] buffer;
                fis = new FileInputStream(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin");
                buffer = new byte[2];
                fis.read(buffer);
                int length = ByteArrayUtil.byte2Int(buffer);
                buffer = new byte[length];
                fis.read(buffer);
                version = new String(buffer, "UTF-8");
            } catch (IOException e) {

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return version;
    }

    /**
     * Streams softUpdateUrl into update.bin on a new thread in 1000-byte reads. It reports through
     * mHandler: 25 for progress, 24 for success and 9 for failure. update must have run first to
     * set the URL and size.
     */
    public void downApk() {
        new Thread() {
            public void run() {
                bKillThread = false;
                curSize = 0;
                InputStream is = null;
                FileOutputStream fos = null;
                boolean bFailed = false;
                try {
                    // Any earlier file is removed first, so a failed or cancelled run never leaves
                    // an older package under this name.
                    if (new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").exists()) {
                        new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").delete();
                    }
                    URL myURL = new URL(softUpdateUrl);
                    URLConnection conn = myURL.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin");
                    byte buf[] = new byte[1000];
                    int temp = 0;
                    do {
                        int numread = is.read(buf);
                        if (numread <= 0) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        curSize += numread;
                        // The product is taken in long: 30,000,000 bytes times 100 is
                        // 3,000,000,000, past the int maximum of 2,147,483,647. With softSize
                        // 40,000,000 that gives 75.
                        int tt = (int) ((long) curSize * 100 / softSize);
                        // Progress is posted only when the whole percentage changes, at most about
                        // 100 times per download.
                        if (temp != tt) {
                            temp = tt;
                            if (!bRunBackGround) {
                                mHandler.sendEmptyMessage(25);

                            }
                        }
                        if (bKillThread) {
                            break;
                        }
                    } while (true);
                } catch (Exception e) {
                    e.printStackTrace();
                    bFailed = true;
                } finally {
                    try {
                        is.close();
                        fos.close();
                    } catch (Exception e) {

                    }
                }
                // After a cancel no dialog is touched and nothing is posted.
                if (!bKillThread) {
                    try {
                        // dismissDialog throws when dialog 25 was never shown; that is ignored.
                        if (mSubActivity != null) mSubActivity.dismissDialog(25);
                    } catch (Exception e) {

                    }
                    if (bFailed) {
                        // A failed download removes the partial file before reporting 9.
                        new File(Configs.MAPBAR_DATA_PATH + "userdata/" + "update" + ".bin").delete();
                        mHandler.sendEmptyMessage(9);
                    } else {
                        mHandler.sendEmptyMessage(24);
                    }
                }
            }
        }.start();
    }

    public void getWeather(final String cityName, final String getTime) {
        // Only one weather request runs at a time; ResultContainer.bGettingWeather is cleared only
        // in the response callback.
        if (cityName != null && !ResultContainer.bGettingWeather) {
            ResultContainer.bGettingWeather = true;
            String url = "http://wireless.vendor.example/search/?gb=02&&ch=utf-8&tp=121_2&day=1&newOld=1&timestamp=" + getTime + "&ct="
                    + DataAnalysis.encodeUTF8(cityName);
            NaviHttpHandler http = new NaviHttpHandler(mContext);
            http.setRequest(url, HttpHandler.HttpRequestType.POST);
            http.setCache(false, HttpHandler.CacheType.NOCACHE);

            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    Weather_data weather = null;
                    // A parsed reply is stamped with getTime and cached in
                    // ResultContainer.hm_getTheWeather under the city name, replacing any earlier
                    // entry.
                    if (result != null) {
                        ResultContainer.getWeatherFailTimes = 0;
                        weather = DataAnalysis.getREQ_WEATHER_DETAIL(result);
                        if (weather != null) {
                            weather.getTime = getTime;
                            if (ResultContainer.hm_getTheWeather == null) {
                                ResultContainer.hm_getTheWeather = new HashMap<String, Weather_data>();
                            }
                            ResultContainer.hm_getTheWeather.put(cityName, weather);
                        }
                    } else {
                        // Three null replies in a row call SettingsUtils.updateState with 17, 0, 0
                        // and reset the count; any non-null reply resets it too.
                        ResultContainer.getWeatherFailTimes++;
                        if (ResultContainer.getWeatherFailTimes >= 3) {
                            SettingsUtils.updateState(mContext, 17, 0, 0);
                            ResultContainer.getWeatherFailTimes = 0;
                        }
                    }

                    // Message 27 is sent even on failure, so the map screen's refreshWeather
                    // receives null then.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 27;
                    msg.obj = weather;
                    mHandler.sendMessage(msg);
                    ResultContainer.bGettingWeather = false;
                }

            });
            http.execute(url);
        }
    }

    /**
     * Acts on extras of an incoming intent, either in place when the context already is the target
     * screen or by starting that screen. It returns true exactly when it started a new activity.
     */
    public boolean isOnNewIntentFinish(Intent intent, Context context) {
        if (intent == null) return false;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;
        // Either extra handles the location-message list first; if that starts a new activity,
        // adaction is ignored.
        boolean showSmsList = bundle.getBoolean("showSmsList") || bundle.getBoolean("sms");
        if (showSmsList) {
            if (!(context instanceof LocMessageActivity)) {
                Intent intentLocMessage = new Intent();
                intentLocMessage.setClass(context, LocMessageActivity.class);
                intentLocMessage.putExtra("FROM_WHERE", 1);
                context.startActivity(intentLocMessage);
                return true;
            } else {
                ((LocMessageActivity) context).getTabHost().setCurrentTab(0);
            }
        }
        // A missing adaction reads as 0 and ends here.
        int action = bundle.getInt("adaction");
        if (action == 0) {
            return false;
        }
        switch (action) {
        // Shows the map, in place with nFromWhere reset to 0, or by starting the map with
        // ACTION_FLAG 3.
        case 1:
            if (context instanceof MMapActivity) {
                ((MMapActivity) context).checkViewRoute();
                ((MMapActivity) context).nFromWhere = 0;
                ((MMapActivity) context).viewMap();
            } else {
                Intent intentMap = new Intent();
                intentMap.setClass(context, MMapActivity.class);
                intentMap.putExtra("ACTION_FLAG", 3);
                context.startActivity(intentMap);
                return true;
            }
            break;

        // Route calculation: map_action 1 followed by checkAction and sumRoute in place, or
        // ACTION_FLAG 1 for a new map screen.
        case 2:
            if (context instanceof MMapActivity) {
                ((MMapActivity) context).checkViewRoute();
                ((MMapActivity) context).map_action = 1;
                ((MMapActivity) context).checkAction();
                ((MMapActivity) context).sumRoute();
            } else {
                Intent intentMap = new Intent();
                intentMap.setClass(context, MMapActivity.class);
                intentMap.putExtra("ACTION_FLAG", 1);
                context.startActivity(intentMap);
                return true;
            }
            break;

        // Opens the favourite editor; in place, it first marks the edit as coming from outside.
        case 3:
            if (context instanceof DetailEditActivity) {
                ResultContainer.detail_edit_from_outcall = true;
                ((DetailEditActivity) context).getTabHost().setCurrentTab(0);
            } else {
                Intent intentFavoriteEdit = new Intent();
                intentFavoriteEdit.setClass(context, DetailEditActivity.class);
                intentFavoriteEdit.putExtra("FROM_WHERE", 1);
                intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
                context.startActivity(intentFavoriteEdit);
                return true;
            }

            break;
        // In place sets map_action 21, otherwise ACTION_FLAG 21.
        case 5:
            if (context instanceof MMapActivity) {
                ((MMapActivity) context).checkViewRoute();
                ((MMapActivity) context).map_action = 21;
                ((MMapActivity) context).checkAction();
            } else {
                Intent intentMap = new Intent();
                intentMap.setClass(context, MMapActivity.class);
                intentMap.putExtra("ACTION_FLAG", 21);
                context.startActivity(intentMap);
                return true;
            }
            break;
        case 6:
            // 本地搜索
            if (ResultContainer.search_result_start == null) {
                POIObject cityPoi = ResultContainer.getNearbyPoint(context, ResultContainer.mCarPoint);
                ResultContainer.search_result_start = cityPoi;
            }
            searchLocal(context);
            break;
        // 4 and any unknown value only bring up the map.
        case 4:
        default:
            if (context instanceof MMapActivity) {
                ((MMapActivity) context).checkViewRoute();
            } else {
                Intent myIntent = new Intent();
                myIntent.setClass(context, MMapActivity.class);
                context.startActivity(myIntent);
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * Dialog of the running local search; each searchLocal replaces it.
     */
    private ProgressDialog dialog;

    /**
     * Shows a progress dialog, runs the keyword searches on a worker thread, and hands the context
     * to mHandler2 to open the result or map screen.
     */
    private void searchLocal(final Context context) {
        showProgressDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 100 ms before using the engine; an interrupt only shortens the wait.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // All engine calls of the search run while holding ResultContainer.lockCApi, so
                // they do not interleave with other code locking the same object.
                synchronized (ResultContainer.lockCApi) {
                    int cityId = ResultContainer.getLastTermData(context);

                    setPoiType(ResultContainer.default_typeTermData.arg1, ResultContainer.default_typeTermData.arg2);

                    SearchResult sr;
                    // 单个搜索处理
                    if (ResultContainer.search_result_start.isEmpty()) {
                        sr = searchByKeyword(cityId, 0, 100, ResultContainer.search_result_start.getName(), 0);
                        if (sr != null) {
                            ResultContainer.search_result_vPois = sr.getPOIs();
                        }
                    }

                    if (ResultContainer.search_result_end.isEmpty()) {
                        sr = searchByKeyword(cityId, 0, 100, ResultContainer.search_result_end.getName(), 0);
                        if (sr != null) {
                            ResultContainer.search_result_vPois2 = sr.getPOIs();
                        }
                    }
                }

                // Dismissal and hand-off happen after the lock is released, and the context
                // travels in msg.obj.
                dismissProgressDialog();
                Message msg = mHandler2.obtainMessage();
                msg.obj = context;
                mHandler2.sendMessage(msg);
            }
        }).start();
    }

    private void showProgressDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_message2));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // Consuming the search and back keys keeps them from closing the dialog, although it is
        // marked cancelable.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
    }

    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Finishes a local search on the handler's thread: a non-empty start or end becomes the route
     * origin or destination.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = (Context) msg.obj;
            if (!ResultContainer.search_result_start.isEmpty()) {
                ResultContainer.search_result_orig = ResultContainer.search_result_start;
            }
            if (!ResultContainer.search_result_end.isEmpty()) {
                ResultContainer.search_result_decs = ResultContainer.search_result_end;
            }
            // With both ends known, the route is set and the map calculates it with map_action or
            // ACTION_FLAG 5. Starting a new screen finishes the caller, so the context must be an
            // Activity.
            if (!ResultContainer.search_result_start.isEmpty() && !ResultContainer.search_result_end.isEmpty()) {
                ResultContainer.setRouteOrigDest(context);
                if (context instanceof MMapActivity) {
                    ((MMapActivity) context).checkViewRoute();
                    ((MMapActivity) context).map_action = 5;
                    ((MMapActivity) context).checkAction();
                } else {
                    Intent intentMap = new Intent();
                    intentMap.setClass(context, MMapActivity.class);
                    intentMap.putExtra("ACTION_FLAG", 5);
                    context.startActivity(intentMap);
                    ((Activity) context).finish();
                }
            } else {
                // Otherwise the result screen opens at step 2 when the start is known and step 1
                // when it is not, reusing an open result screen through init.
                if (!ResultContainer.search_result_start.isEmpty()) {
                    ResultContainer.search_result_step = 2;
                } else {
                    ResultContainer.search_result_step = 1;
                }
                ResultContainer.search_result_from_where = 1;
                if (context instanceof SearchResultActivity) {
                    ((SearchResultActivity) context).init();
                } else {
                    Intent intentSearchResult = new Intent();
                    intentSearchResult.setClass(context, SearchResultActivity.class);
                    context.startActivity(intentSearchResult);
                    ((Activity) context).finish();
                }
            }
        }
    };

    /**
     * An open inbox reloads its list; an open outbox switches its parent tab host to the first
     * tab, so that parent must be a LocMessageActivity.
     */
    public void showSMSAlert() {
        Toast.makeText(mContext, mContext.getString(R.string.toast_text_have_message), Toast.LENGTH_SHORT).show();
        if (mSubActivity != null) {
            if (mSubActivity instanceof LocMessageInboxActivity) {
                ((LocMessageInboxActivity) mSubActivity).showList();
            } else if (mSubActivity instanceof LocMessageOutboxActivity) {
                ((LocMessageActivity) mSubActivity.getParent()).getTabHost().setCurrentTab(0);
            }
        }
    }

    /**
     * Finds the first country whose data contains the point, or returns null when the container is
     * empty or no country matches.
     */
    public CountryInfo getCountryInfoByPoint(int x, int y) {
        CountryContainer cc = getCountryContainer();
        if (cc == null || cc.getTotalCount() == 0) {
            return null;
        }
        Iterator<CountryInfo> iterator = cc.getContainer().iterator();
        CountryInfo ci;
        while (iterator.hasNext()) {
            ci = iterator.next();
            // Each candidate becomes the current country before the lookup and the previous one is
            // not restored. The engine ends on the matching country, or on the last one tried when
            // none matches.
            setCurrentCountry(ci.mIndex);
            int id = getCityIDByPoint(x, y);
            if (id != -1) return ci;
        }
        return null;
    }

    /**
     * Run on every MTimer tick through handler and in the loop of run; initTimer is called once by
     * init before the first tick thread starts.
     */
    private native void checkTimer();

    private native void initTimer();

    public native void addAvoidance(int[] logs);

    public native boolean addFavorite(int favoriteItemIndex, int Longitude, int Latiude, int poiType, int typetype, String POIName, String POIAddress,
            String Telephone, String Postcode, String Extracode, String Memo, String PictureFileID);

    public native void addHistory(int index, int Longitude, int Latitude, int poiType, int typetype, String POIName, String POIAddress, String Telephone,
            String Extracode);

    public native void addRouteViapoint(int Longitude, int Latitude, String POIName);

    public native int addUseFulAddrItem(int index, int Longitude, int Latiude, int poiType, int typetype, String Title, String Phone, String Address,
            String extraCode);

    public native String angle2DirectionString(int angle);

    public native int angle2ImageID(int angle);

    public native int beginTrack();

    public native int caluScaleLevel(int pointFromX, int pointFromY, int pointToX, int pointToY);

    public native boolean checkCountryData(int id);

    public native int checkLicense();

    public native boolean checkWorldDataByFile(String WorldDataPath);

    public native boolean checkWorldDataByID(int worldId);

    public native void cleanUP3D();

    public native boolean clearAllAvoidance();

    public native boolean clearFavAllItems();

    public native boolean clearHistoryAllItems();

    public native boolean clearUseFulAddrAllItems();

    public native int createEBLibrary(String dataDir);

    public native POIObject decodeSMSContent(String smsContent);

    public native void deleteAllTracks();

    public native boolean deleteTrackItem(String pathname);

    public native void destroyApp();

    public native int distance(int x1, int y1, int x2, int y2);

    public native void draw3DMap();

    public native void enable3D(boolean on);

    public native void enableNativeTTS(boolean isEnable, boolean isMan);

    /**
     * Also used by the phone-state listener to mute during calls and restore sound afterwards.
     */
    public native void enableSound(boolean on);

    public native boolean enableTmcCityById(int cityId);

    public native String encodeSMSContent(int tabIndex, int smsPlusID, int flag, String Title, String cityID, String Content, String extraInfo);

    public native void endSimulationNavi();

    public native void exitTimer();

    public native int findFavoriteItem(int typeId, String name, String phone);

    public native PoiTypeObject getBigPoiType(boolean isOffLine);

    public native MRect getBusBoundById(int id);

    public native BusInfo getBusLines(int cityId, int start, int count, int lineId, int linetype);

    /**
     * getCursorPoint and getCenter read this as the map center in map coordinates.
     */
    public native Point getCenterFromC();

    public native Point getCityCenterPointById(int cityId);

    /**
     * getCountryInfoByPoint treats -1 as no city found for the current country.
     */
    public native int getCityIDByPoint(int Lon, int Lat);// 获取区域Id

    public native String getCityNameById(int cityID);

    public native int getCityParentById(int cityId);

    /**
     * cmrInfo and cmrGUID are joined by getCmrDataVersionInfo2; null skips every data-version
     * check.
     */
    public native CmrVersionInfo getCmrDataVersionInfo();

    public native String getCompleteRegionName(int index, int Province, int city);

    /**
     * Read by getCityNameByCityId for the country name and by getCountryInfoByPoint for the
     * country list.
     */
    public native CountryContainer getCountryContainer();

    public native String getCountryDir(int countryIndex);

    public native int getCountryNum();

    public native int getCurrentCountryIndex();

    public native CurrentRoadPoints getCurrentRoadPoints();

    public native RouteResultEx getCurrentRoute();

    public native String getDataVendor();

    public native String getDataVersion();

    public native boolean getDayNight();

    public native int getDestinationNum();

    public native String getDeviceId();

    public native String getEBookNameByIdx(int Idx);

    public native EBookPoiObject getEBookPoiByIdx(String EBookName, int Idx);

    public native int getEBookPoiCount(String EBookName);

    public native int getEbookCount();

    public native int getElevation();

    public native String getEngineVersion();

    public native SearchResult getFavorite();

    public native int getFavoriteCount();

    public native POIObject getFavoriteItem(int index);

    public native SearchResult getHistory();

    public native int getHistoryCount();

    public native LanguageContainer getLanguage();

    /**
     * synchronized, so each call holds this instance's monitor for as long as the native call
     * runs.
     */
    public synchronized native int getMapBuffer();

    /**
     * Dotted version string: field 0 is compared or replaced by the data type, and fields 1 to 3
     * are read as year, month and day.
     */
    public native String getNaviDataVersionInfo();

    public native PoiTypeObject getNearByType(int nindex);

    public native TMCDataResult getNextPageTMC(int PageIndex, int PageSize, int anchorType);

    public native MRect getPathBoundById(int id);

    public native String getRoadNamebyLoc(int RoadType, int localX, int localY);

    public native int getRotate();

    public native MRect getRouteBound();

    public native RouteInfo getRouteInfo(int index);

    public native POIObject getRoutePoint(int index);

    public native SearchResult getRouteStationsById(int id);

    public native int getRouterState();

    public native int getScale();

    public native int getSearchCityByIndex(int index);

    public native int getSearchCityNumber();

    public native SegmentGrabInfo getSegmentGrabInfo(int lon, int lat);

    public native int getSimSpeed();

    public native int getSkyHeight();

    public native PoiTypeObject getSmallPoiType(int newtype, int subtype);

    public native int getTMCResultTotalCount();

    public native TmcCityManager getTmcCityList();

    public native int getTmcCityNumber();

    public native TrackManager getTracks();

    public native int getTrafficDirection();

    public native String getTypeNameById(int id);

    public native int getUseFulAddrCount();

    public native POIObject getUseFulAddrItem(int index);

    public native String getWorldFileName(int cityIDDetail);

    public native int getWorldFirstChild(int lOffset);

    public native CityContainer getWorldItem(int lOffset, String name);

    public native CityContainer getWorldManager(int lOffset);

    public native int getWorldRoot();

    public native int getZoomLevel();

    public native Point gpsToMapPoint(int LonBeforeExcur, int LatBeforeExcur);

    public native void hideTrack();

    public native void init3D(int w, int h);

    public native void initExpandViewSize(int offset, int width);

    /**
     * Wrapped by init, which returns its result and skips media and timer setup when it is 105.
     */
    public native int initJNI(int[] buffer, int width, int height, String path, int country, int language);

    public native int initMap(int[] buffer, int width, int height);

    public native void initTMC(boolean point, boolean line, int requestTime);

    public native boolean isAvailPoint(int x, int y);

    public native boolean isLeftDirection();

    public native int isLicenseValid();

    public native boolean isRecording();

    public native boolean isRouting();

    public native boolean isShowExpandView();

    public native boolean isViapointFull();

    public native void jniDebug(boolean off);

    public native int openEBook(String dir, String ebookname);

    public native void pauseSimulationNavi();

    public native void playSimulationNavi();

    public native void playSoundCallBack();

    public native boolean registerLicense(String licKey, String licUser);

    public native int releaseEBLibrary();

    public native boolean removeCurrentRoute();

    public native void removeFavItem(int index);

    public native void removeHistoryItem(int index);

    public native void removeRouteViapoint(int viaIndex);

    public native void renameTrack(String oldname, String newname);

    public native void replaySound();

    public native void requestCityList();

    /**
     * Receives every HTTP status from NetStateListener, tagged with the id given to requestHttp.
     */
    public native void requestStateChanged(int id, int status, byte[] receivedData, int receivedDataLen);

    public native int resetSize(int width, int height);

    public native BusInfo searchBusRouteByKeyword(int cityId, String keyword);

    public native SearchResult searchBusStation(int cityId, int start, int count, String keyword, int sortType);

    /**
     * searchLocal calls this with start 0, count 100 and sort type 0 while holding lockCApi.
     */
    public native SearchResult searchByKeyword(int cityId, int start, int count, String keyword, int sortType);

    public native SearchResult searchIntersection(int cityId, int start, int count, String keyword, int sortType);

    public native SearchResult searchNearby(int x, int y, int range, int start, int count, int sortType);

    public native SearchResult searchNearbyKeyword(int x, int y, int range, int start, int count, int sortType, String keyword);

    public native int searchTMCByKey(int type, String keyword);

    public native int searchTMCByKeyBack(int type, String keyword);

    public native void setAntialised(boolean antialised);

    public native void setAutoScale(boolean on);

    public native void setBubbleStyleRoadName();

    /**
     * setCenter and setCenterToCursor both end in this call.
     */
    public native int setCenterToC(int x, int y);

    /**
     * getCountryInfoByPoint calls this for each country in turn.
     */
    public native boolean setCurrentCountry(int countryIndex);

    public native void setDayNightMode(int mode);

    public native boolean setElevation(int value);

    public native void setLanguage(int language);

    public native void setMonitorenable(boolean target);

    public native boolean setNearbyPoiType(int typeBig, int typeSmall);

    /**
     * searchLocal sets the default type from ResultContainer before its keyword searches.
     */
    public native boolean setPoiType(int newtype, int subtype);

    public native int setRotate(int angle);

    public native boolean setRotateWithInertia(int angle);

    public native void setRouteOrigDest(int OrigPoiType, int OrigTypeType, String OrigCityPoiID, int DestPoiType, int DistTypeType, String DestCityPoiID);

    public native void setRoutePoint(int destinationID, int POIID, int cityid, int poiType, int typetype, int IDType);

    public native void setScale(int scale);

    public native void setSimSpeed(int speed);

    public native boolean setSingleNearbyPoiType(int typeBig, int typeSmall);

    public native void setTmcRefreshFrequence(int tmcRefreshFrequence);

    public native void setTrafficDirection(boolean bOn);

    public native void setViewOffset(int pixelfromLeft, int pixelfromBottom);

    public native void setZoomLevel(int level);

    public native void showBusLine(int id);

    public native void showExpandView(boolean isShow, int width, int height);

    public native void showPathLine(int index);

    public native void showRoute(boolean isShow);

    public native void showTrack(String pathname);

    public native void startRoute(int RouteIndex, int type);

    public native void startSimulationNavi();

    public native void start_TMC(boolean point, boolean line, int requestTime);

    public native NaviRealtimeData stepRealTimeNavi();

    public native NaviRealtimeData stepRealTimeNavi(int flag, int gpsstate, int gpsx, int gpsy, int gpsSpeed);

    public native NaviRealtimeData stepSimulationNavi();

    public native void stopTrack();

    public native void stop_TMC();

    /**
     * Paired with toMapCoordinate in getCursorPoint and setCenterToCursor to shift a point in
     * screen space and return to map space.
     */
    public native Point toImageCoordinate(int x, int y);

    /**
     * Also used by the touch helpers after adding MAPVIEW_OFFSET_Y to the screen y.
     */
    public native Point toMapCoordinate(int x, int y);

    public native void unConnectGpsDevice();

    public native boolean updateFavorite(int index, int POITypeFlag, int Longitude, int Latiude, int poiType, int typetype, String POIName,
            String POIAddress, String Telephone, String Postcode, String Extracode, String Memo, String PictureFileID);

    public native void updateRoutePoint(int locationID, int destinationID, int POIID, String POIName);

    public native boolean updateUseFulAddrItem(int index, int POITypeFlag, int Longitude, int Latiude, int poiType, int typetype, String POIName,
            String POIAddress, String Telephone, String Extracode);

    public native void viewRoute();

    public native void worldInfoAt(int lOffset);

    public native int worldMoveNext(int lOffset);

    public native int zoomIn();

    public native int zoomOut();

}
