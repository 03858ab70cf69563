/*
 * The push SDK's settings: its configuration comes from the app's manifest meta-data, and the
 * values it keeps for itself live in its own SharedPreferences file.
 */
package cn.draritro.gamesdk.push.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Reads the SDK's configuration from the app's manifest meta-data and keeps its own values in a
 * private SharedPreferences file named by PREFS_NAME. getConfigValue is the one reader of
 * configuration, and getConfigInfo builds a log line from it over the four CONFIG_KEYS. The JSON
 * and app version helpers stand alone and share no state.
 */
public class PushPrefs {
    private static final String PREFS_NAME = "kkk_push";
    private static final String[] CONFIG_KEYS = {"KKK_PUSH_APPID", "KKK_PUSH_APPKEY", "KKK_PUSH_CHANNEL", "KKK_PUSH_CHANNEL_VERSION"};

    /**
     * The manifest meta-data value under key as text, or null when it is not configured.
     */
    public static String getConfigValue(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares no meta-data at all, which is treated
            // like a missing key.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf lets a numeric meta-data value such as 1001 come back as "1001"
            // instead of failing a cast.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getConfigInfo(Application application) {
        StringBuilder sb = new StringBuilder("push config:");
        for (String key : CONFIG_KEYS) {
            // A missing key is appended as the text "null", for example " KKK_PUSH_APPKEY=null".
            sb.append(' ').append(key).append('=').append(getConfigValue(application, key));
        }
        return sb.toString();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean hasKey(JSONObject json, String key) {
        // A key mapped to JSON null counts as absent, so callers can read the value without a null
        // check.
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Failure yields an empty string, not null, so callers can append it directly.
            return "";
        }
    }
}
