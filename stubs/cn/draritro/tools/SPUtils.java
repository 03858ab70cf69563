/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: one text
 * value under a key in a named SharedPreferences file.
 */
package cn.draritro.tools;

import android.content.Context;

public class SPUtils {
    public static String getSp(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setSp(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
