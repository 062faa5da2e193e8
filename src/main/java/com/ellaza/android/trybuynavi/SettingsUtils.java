/*
 * Keeps the navigation settings held in the static fields of Configs and ResultContainer in step
 * with the default SharedPreferences. Country, language and language type each live under their
 * own int key, while every other setting is stored as one comma-separated string of
 * "type,value,value2" triples under a key that ends with the country id. init must run first: it
 * loads the three int keys, builds that per-country key, then parses the saved triple string (or
 * the built-in defaults) and applies each triple through the per-type switch. updateState and
 * restoreDefault later apply a change and write it back, and the light setting also acquires or
 * releases a screen wake lock.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.ellaza.android.Point;

import java.util.Locale;

public class SettingsUtils {

    /**
     * Type codes used both as the first number of each stored triple and as the switch cases; 0 to
     * 21 are serialized in the triple string, while 22 to 24 are saved under their own keys.
     */
    public static final int SETTINGS_TYPE_ROUTE = 0;
    public static final int SETTINGS_TYPE_TRACK = 1;
    public static final int SETTINGS_TYPE_MAPTYPE = 2;
    public static final int SETTINGS_TYPE_DAYTYPE = 3;
    public static final int SETTINGS_TYPE_LIGHT = 4;
    public static final int SETTINGS_TYPE_CAMERA = 5;
    public static final int SETTINGS_TYPE_SOUND = 6;
    public static final int SETTINGS_TYPE_CARPOINT = 7;
    public static final int SETTINGS_TYPE_ZOOMLEVEL = 8;
    public static final int SETTINGS_TYPE_ELEVATION = 9;
    public static final int SETTINGS_TYPE_NET = 10;
    public static final int SETTINGS_TYPE_NAVI_SOUND = 11;
    public static final int SETTINGS_TYPE_DISCLAIMER = 12;
    public static final int SETTINGS_TYPE_EXPANDVIEW = 13;
    public static final int SETTINGS_TYPE_SCREEN_CUTMODE = 14;
    public static final int SETTINGS_TYPE_SCREEN_MODE = 15;
    public static final int SETTINGS_TYPE_ROUTE_DEFAULT = 16;
    public static final int SETTINGS_TYPE_WEATHER = 17;
    public static final int SETTINGS_TYPE_CELLLOCATION = 18;
    public static final int SETTINGS_TYPE_AITALK = 19;
    public static final int SETTINGS_TYPE_DATAUPDATE = 20;
    public static final int SETTINGS_TYPE_CMRUPDATE = 21;
    public static final int SETTINGS_TYPE_COUNTRY = 22;
    public static final int SETTINGS_TYPE_LANGUAGE = 23;
    public static final int SETTINGS_TYPE_LANGUAGE_TYPE = 24;

    /**
     * Tracks whether the wake lock is currently held, so repeated start or release calls do not
     * acquire or release it twice.
     */
    private static boolean bWakeLock = false;
    /**
     * Created lazily on the first start request and reused by every later start and release.
     */
    private static PowerManager.WakeLock wl = null;

    /**
     * Builds the factory triple string in the same order and layout as getSettings, so parsing it
     * gives a complete baseline; for example it begins "0,1,1,1,1,1,2,2,2", which sets route 1,
     * track 1 and map type 2. Light is 0 here, so applying the defaults acquires the wake lock;
     * zoom level 2 and screen mode 2 (sensor orientation) are the other non-zero values.
     */
    private static String getDefaultSettings() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SETTINGS_TYPE_ROUTE + "," + 1
                + "," + 1);
        buffer.append(","+SETTINGS_TYPE_TRACK + "," + 1 + "," + 1);
        buffer.append(","+SETTINGS_TYPE_MAPTYPE + "," + 2 + "," + 2);
        buffer.append(","+SETTINGS_TYPE_DAYTYPE + "," + 2 + "," + 2);
        buffer.append(","+SETTINGS_TYPE_LIGHT + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CAMERA + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_SOUND + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CARPOINT + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_ZOOMLEVEL + "," + 2 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_ELEVATION + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_NET + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_NAVI_SOUND + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_DISCLAIMER + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_EXPANDVIEW + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_SCREEN_CUTMODE + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_SCREEN_MODE + "," + 2 + "," + 2);
        buffer.append(","+SETTINGS_TYPE_ROUTE_DEFAULT + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_WEATHER + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CELLLOCATION + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_AITALK + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_DATAUPDATE + "," + 0 + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CMRUPDATE + "," + 0 + "," + 0);
        return buffer.toString();
    }

    /**
     * Serializes the current live values back into the triple layout; only the car point uses the
     * second number (its x and y), and every other type writes a fixed filler there that
     * setConfigs does not read.
     */
    private static String getSettings() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(SETTINGS_TYPE_ROUTE + "," + Configs.SETTINGS_ROUTE + ","
                + Configs.SETTINGS_ROUTE_TEMP);
        buffer.append(","+ SETTINGS_TYPE_TRACK + "," + Configs.SETTINGS_TRACK
                + "," + 1);
        buffer.append(","+ SETTINGS_TYPE_MAPTYPE + "," + Configs.SETTINGS_MAPTYPE
                + "," + 2);
        buffer.append(","+ SETTINGS_TYPE_DAYTYPE + "," + Configs.SETTINGS_DAYTYPE
                + "," + 2);
        buffer.append(","+SETTINGS_TYPE_LIGHT + "," + Configs.SETTINGS_LIGHT + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CAMERA + "," + Configs.SETTINGS_CAMERA + "," + 0);
        buffer.append(","+SETTINGS_TYPE_SOUND + "," + Configs.SETTINGS_SOUND + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CARPOINT + "," + ResultContainer.mCarPoint.x + ","
                + ResultContainer.mCarPoint.y);
        buffer.append(","+SETTINGS_TYPE_ZOOMLEVEL + "," + ResultContainer.zoomLevel + "," + 0);
        buffer.append(","+SETTINGS_TYPE_ELEVATION + "," + ResultContainer.mapElevation + "," + 0);
        buffer.append(","+SETTINGS_TYPE_NET + "," + Configs.SETTINGS_NET + "," + 0);
        buffer.append(","+SETTINGS_TYPE_NAVI_SOUND + "," + Configs.SETTINGS_NAVI_SOUND + "," + 0);
        buffer.append(","+SETTINGS_TYPE_DISCLAIMER + "," + Configs.SETTINGS_HIDE_DISCLAIMER + "," + 0);
        buffer.append(","+SETTINGS_TYPE_EXPANDVIEW + "," + Configs.SETTINGS_SHOW_EXPANDVIEW + "," + 0);
        buffer.append(","+SETTINGS_TYPE_SCREEN_CUTMODE + "," + Configs.SETTINGS_SCREEN_CUTMODE + "," + 0);
        buffer.append(","+SETTINGS_TYPE_SCREEN_MODE + "," + Configs.SETTINGS_SCREEN_MODE + "," + 2);
        buffer.append(","+SETTINGS_TYPE_ROUTE_DEFAULT + "," + Configs.SETTINGS_ROUTE_DEFAULT + "," + 0);
        buffer.append(","+SETTINGS_TYPE_WEATHER + "," + Configs.SETTINGS_WEATHER + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CELLLOCATION + "," + Configs.SETTINGS_CELLLOCATION + "," + 0);
        buffer.append(","+SETTINGS_TYPE_AITALK + "," + Configs.SETTINGS_AITALK + "," + 0);
        buffer.append(","+SETTINGS_TYPE_DATAUPDATE + "," + Configs.SETTINGS_DATAUPDATE + "," + 0);
        buffer.append(","+SETTINGS_TYPE_CMRUPDATE + "," + Configs.SETTINGS_CMRUPDATE + "," + 0);
        return buffer.toString();
    }
    
    private static final String SETTINGS_TYPE_COUNTRY_KEY = "settings_type_country";
    private static final String SETTINGS_TYPE_LANGUAGE_KEY = "settings_type_language";
    private static final String SETTINGS_TYPE_LANGUAGE_TYPE_KEY = "settings_type_language_type";
    /**
     * Set by init from the country id read at that time; updateState and restoreDefault write
     * under whatever key it holds, so they rely on init having run first.
     */
    private static String settings_type_others_key;

    public static void init(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Configs.SETTINGS_COUNTRY = settings.getInt(SETTINGS_TYPE_COUNTRY_KEY, Configs.SETTINGS_COUNTRY);
        Configs.SETTINGS_LANGUAGE = settings.getInt(SETTINGS_TYPE_LANGUAGE_KEY, Configs.SETTINGS_LANGUAGE);
        Configs.SETTINGS_LANGUAGE_TYPE = settings.getInt(SETTINGS_TYPE_LANGUAGE_TYPE_KEY, Configs.SETTINGS_LANGUAGE_TYPE);
        // Each country keeps its own set of triples, e.g. country 3 reads and writes
        // "settings_type_others_countryid_3".
        settings_type_others_key = "settings_type_others_countryid_" + Configs.SETTINGS_COUNTRY;
        // When nothing is saved yet for this country the default string is parsed instead, and
        // nothing is written until a later update or restore.
        String[] tmpSettings = settings.getString(settings_type_others_key,getDefaultSettings()).split(",");
        setConfigs(context, tmpSettings);
    }

    /**
     * Walks the tokens three at a time; a trailing group of one or two tokens is ignored, so 7
     * tokens yield two triples. A non-numeric token makes parseInt throw NumberFormatException,
     * which is not caught here.
     */
    private static void setConfigs(Context context, String[] tmpSettings) {
        for (int length = 3; length <= tmpSettings.length; length += 3) {
            int type = Integer.parseInt(tmpSettings[length - 3]);
            int x = Integer.parseInt(tmpSettings[length - 2]);
            int y = Integer.parseInt(tmpSettings[length - 1]);
            setConfigs(context, type, x, y);
        }
    }

    public static void updateState(Context context, int type, int newState, int newState2) {
        // The live fields are changed first because, for the triple-stored types, the saved string
        // is rebuilt from those fields by getSettings; saving before applying would write the old
        // value.
        setConfigs(context, type, newState, newState2);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Codes 22, 23 and 24 are the country, language and language-type constants; they are kept
        // outside the per-country string so init can read them before that string's key is built.
        if (type == 22) {
            settings.edit().putInt(SETTINGS_TYPE_COUNTRY_KEY, newState).commit();
        }else if (type == 23) {
            settings.edit().putInt(SETTINGS_TYPE_LANGUAGE_KEY, newState).commit();
        }else if (type == 24) {
            settings.edit().putInt(SETTINGS_TYPE_LANGUAGE_TYPE_KEY, newState).commit();
        }else{
            // The whole triple string is rewritten from the live values, not just the changed
            // entry.
            settings.edit().putString(settings_type_others_key, getSettings()).commit();
        }
    }

    /**
     * Applies and saves the factory triples for the current country only; country, language and
     * language type keep their values.
     */
    public static void restoreDefault(Context context) {
        String settings = getDefaultSettings();
        setConfigs(context, settings.split(","));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(settings_type_others_key,settings).commit();
    }

    /**
     * Assigns one setting from a decoded triple; newState2 is read only for the car point, and
     * unknown codes fall to the default branch and change nothing.
     */
    private static void setConfigs(Context context, int type, int newState, int newState2) {
        switch (type) {
        case SETTINGS_TYPE_ROUTE:
            Configs.SETTINGS_ROUTE = newState;
            // Both route fields receive the same value, so the second stored route number is never
            // restored on its own.
            Configs.SETTINGS_ROUTE_TEMP = newState;
            break;
        case SETTINGS_TYPE_TRACK:
            Configs.SETTINGS_TRACK = newState;
            break;
        case SETTINGS_TYPE_MAPTYPE:
            Configs.SETTINGS_MAPTYPE = newState;
            break;
        case SETTINGS_TYPE_DAYTYPE:
            Configs.SETTINGS_DAYTYPE = newState;
            break;
        case SETTINGS_TYPE_LIGHT:
            // A light value of 0 keeps the screen on by holding the wake lock; any other value
            // releases it.
            if (newState == 0) {
                startWakelock(context);
            } else {
                releaseWakelock();
            }
            Configs.SETTINGS_LIGHT = newState;
            break;
        case SETTINGS_TYPE_CAMERA:
            Configs.SETTINGS_CAMERA = newState;
            break;
        case SETTINGS_TYPE_SOUND:
            Configs.SETTINGS_SOUND = newState;
            break;
        case SETTINGS_TYPE_CARPOINT:
            ResultContainer.mCarPoint = new Point(newState, newState2);
            break;
        case SETTINGS_TYPE_ZOOMLEVEL:
            ResultContainer.zoomLevel = newState;
            break;
        case SETTINGS_TYPE_ELEVATION:
            ResultContainer.mapElevation = newState;
            break;
        case SETTINGS_TYPE_NET:
            Configs.SETTINGS_NET = newState;
            break;
        case SETTINGS_TYPE_NAVI_SOUND:
            Configs.SETTINGS_NAVI_SOUND = newState;
            break;
        case SETTINGS_TYPE_DISCLAIMER:
            Configs.SETTINGS_HIDE_DISCLAIMER = newState;
            break;
        case SETTINGS_TYPE_EXPANDVIEW:
            Configs.SETTINGS_SHOW_EXPANDVIEW = newState;
            break;
        case SETTINGS_TYPE_SCREEN_CUTMODE:
            Configs.SETTINGS_SCREEN_CUTMODE = newState;
            break;
        case SETTINGS_TYPE_SCREEN_MODE:
            Configs.SETTINGS_SCREEN_MODE = newState;
            break;
        case SETTINGS_TYPE_ROUTE_DEFAULT:
            Configs.SETTINGS_ROUTE_DEFAULT = newState;
            break;
        case SETTINGS_TYPE_WEATHER:
            Configs.SETTINGS_WEATHER = newState;
            break;
        case SETTINGS_TYPE_CELLLOCATION:
            Configs.SETTINGS_CELLLOCATION = newState;
            break;
        case SETTINGS_TYPE_AITALK:
            Configs.SETTINGS_AITALK = newState;
            break;
        case SETTINGS_TYPE_DATAUPDATE:
            Configs.SETTINGS_DATAUPDATE= newState;
            break;
        case SETTINGS_TYPE_CMRUPDATE:
            Configs.SETTINGS_CMRUPDATE = newState;
            break;
        case SETTINGS_TYPE_COUNTRY:
            Configs.SETTINGS_COUNTRY = newState;
            break;
        case SETTINGS_TYPE_LANGUAGE:
            Configs.SETTINGS_LANGUAGE = newState;
            break;
        case SETTINGS_TYPE_LANGUAGE_TYPE:
            Configs.SETTINGS_LANGUAGE_TYPE = newState;
            break;
        default:
            break;
        }
    }

    /**
     * Creates a screen-bright wake lock through PowerManager; any failure is swallowed and leaves
     * wl as it was.
     */
    private static void mapbar_PM(Context context) {
        try {
            final PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "MainActivity");
        } catch (Exception e) {

        }
    }

    /**
     * Acquires at most once until the next release; exceptions, including one from a wake lock
     * that could not be created, are swallowed.
     */
    public static void startWakelock(Context context) {
        try {
            if (!bWakeLock) {
                bWakeLock = true;
                if (wl == null) {
                    mapbar_PM(context);
                }
                wl.acquire();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Releases only when a prior start set the flag, and clears the flag before calling release.
     */
    public static void releaseWakelock() {
        try {
            if (bWakeLock) {
                bWakeLock = false;
                wl.release();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Forces the font scale back to 1 so the system font-size setting does not resize the app's
     * text; the resources are updated only when the scale differs.
     */
    public static void updateConfiguration(final Context context) {
        final Configuration mConfiguration = context.getResources()
                .getConfiguration();
        if (mConfiguration.fontScale != 1) {
            mConfiguration.fontScale = 1;
            context.getResources().updateConfiguration(mConfiguration, null);
        }
    }

    /**
     * Maps screen mode 0 to portrait, 1 to landscape and 2 to sensor-driven rotation, and asks for
     * a change only when the wanted orientation differs from the current request, so an unchanged
     * mode triggers no new orientation request.
     */
    public static void setRequestedOrientation(final Activity context) {
        int orientation = 0;
        switch (Configs.SETTINGS_SCREEN_MODE) {
        case 0:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case 1:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case 2:
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            break;
        default:
            break;
        }
        if (orientation != context.getRequestedOrientation()) {
            context.setRequestedOrientation(orientation);
        }

    }

    /**
     * Language type 0 maps to the zh_CN locale; any other type indexes Configs.LANGUAGE_LOCALE,
     * and a type past the end of that array keeps the current locale. The configuration is pushed
     * to the resources in every case.
     */
    public static void setLanguage(final Context context) {
        final Configuration mConfiguration = context.getResources()
                .getConfiguration();
        try {
            // 简体中文
            if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
                mConfiguration.locale = new Locale("zh","CN");
            } else if (Configs.SETTINGS_LANGUAGE_TYPE < Configs.LANGUAGE_LOCALE.length) {
                mConfiguration.locale = new Locale(
                        Configs.LANGUAGE_LOCALE[Configs.SETTINGS_LANGUAGE_TYPE]);
            }
        } catch (Exception e) {
        }
        context.getResources().updateConfiguration(mConfiguration, null);

    }
}
