/*
 * Keeps SDK state in one lazily created instance. Initialize stores the application context and
 * reads a platform title from manifest meta-data, ActivityOnCreate stores the activity context,
 * and the getters return them. The remaining callbacks only return 0.
 */
package com.solrodor.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class CCSDKExchange {
    private Context m_appContext = null;
    private Context m_activityContext = null;
    private String m_strNamePf = "";

    public int ActivityOnCreate(Context context) {
        m_activityContext = context;
        return 0;
    }

    public int ApplicationOnCreate() {
        return 0;
    }

    public Context GetActivityContext() {
        return m_activityContext;
    }

    public Context GetAppContext() {
        return m_appContext;
    }

    public String GetStrNamePf() {
        return m_strNamePf;
    }

    public int Initialize(Context context) {
        m_appContext = context;
        m_strNamePf = "";
        String strAppPackageName = context.getPackageName();
        try {
            // Reads the "pf_title" entry of the application's manifest meta-data; if the package
            // lookup throws, the title keeps the empty string set just above.
            m_strNamePf = context.getPackageManager().getApplicationInfo(strAppPackageName,
                    PackageManager.GET_META_DATA).metaData.getString("pf_title");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    public int OnSdkLoginSuccess(String userData) {
        return 0;
    }

    public void ReportUserData(String tag, String content) {
        // Nothing is logged unless both tag and content are non-empty, so a null or empty value is
        // dropped.
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(content)) {
                Log.i(tag, content);
            }
        }
    }

    public static CCSDKExchange getInstance() {
        return CCSDKExchangeInstance.instance;
    }

    /**
     * The holder class loads only on the first getInstance call, which is when the single instance
     * is built.
     */
    private static class CCSDKExchangeInstance {
        private static final CCSDKExchange instance = new CCSDKExchange();
    }
}
