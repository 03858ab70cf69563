/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: this
 * install's device identifier, made once at random and kept in the app's preferences.
 */
package cn.draritro.tools;

import android.content.Context;

import java.util.UUID;

public class UtmaUtils {
    public static synchronized String getUtmaInfo(Context context) {
        String utma = SPUtils.getSp(context, "utma", "utma");
        if (utma == null) {
            utma = UUID.randomUUID().toString().replace("-", "");
            SPUtils.setSp(context, "utma", "utma", utma);
        }
        return utma;
    }
}
