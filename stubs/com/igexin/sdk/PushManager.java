/*
 * Stand-in for the Getui push client (com.igexin.sdk), whose push service can't be had here. On
 * start the client takes this install's client id (made once and kept), stores its state through
 * ReportManager and tells the app's service its pid, client id and online state, each by starting
 * that service with an intent. The receive and click methods are what the push service would hand
 * the client; each is delivered to the app's service the same way.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.igexin.push.core.CoreState;
import com.igexin.push.core.report.ReportManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "GTClient";
    private static final int CLIENT_VERSION = 1;
    private static PushManager instance;

    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private String appId;
    private String clientId;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
        SharedPreferences prefs = this.context.getSharedPreferences("gt_client", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        clientId = prefs.getString("cid", null);
        boolean isNew = clientId == null;
        if (isNew) {
            // The client id is made here at random on the device and kept in preferences, unlike
            // the real push client, which is given its client id by the push server when it
            // registers.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).putLong("first_start", now).apply();
        }
        Log.i(TAG, "started, clientid = " + clientId);

        String packageName = this.context.getPackageName();
        String versionName = "";
        String appKey = null;
        try {
            PackageManager pm = this.context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            Bundle meta = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            appId = meta == null ? null : meta.getString("PUSH_APPID");
            appKey = meta == null ? null : meta.getString("PUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
        }
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        CoreState.key2Value = clientId;
        CoreState.deviceInfo = Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER;
        CoreState.key20Value = appId;
        CoreState.clientVersion = CLIENT_VERSION;
        CoreState.deviceIdInfo = Build.FINGERPRINT;
        CoreState.key11Value = now;
        CoreState.key12Value = Process.myPid();
        CoreState.key13Value = packageName;
        CoreState.key15Value = metrics.widthPixels;
        CoreState.key16Value = metrics.heightPixels;
        CoreState.key17Value = metrics.density;
        CoreState.key18Value = Build.VERSION.SDK_INT;
        CoreState.key19Value = String.valueOf(appKey);
        CoreState.sdkFlag = 1;
        CoreState.key46Value = Locale.getDefault().getLanguage();
        CoreState.key47Value = 0;
        CoreState.key48Value = "";

        ReportManager reportManager = ReportManager.getInstance();
        reportManager.open(this.context);
        reportManager.saveCoreState();
        reportManager.saveAppId(appId);
        reportManager.saveClientId(isNew, clientId);
        reportManager.saveAppInfo(packageName, versionName, serviceClass.getName(), appKey);
        reportManager.saveStartTimes(prefs.getLong("first_start", now), now);
        reportManager.saveOnlineState(true);

        deliver(GTIntentService.SERVICE_PID, Process.myPid());
        deliver(GTIntentService.CLIENT_ID, clientId);
        deliver(GTIntentService.ONLINE_STATE, true);
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /** Accepts feedback on a message the client has, with one of the custom actions 90001 to 90999. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        boolean accepted = clientId != null && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId)
                && actionId >= 90001 && actionId <= 90999;
        Log.i(TAG, "feedback taskid=" + taskId + " messageid=" + messageId + " actionid=" + actionId + " accepted=" + accepted);
        if (accepted) {
            ReportManager.getInstance().saveLastTaskId(taskId);
        }
        deliver(GTIntentService.COMMAND_RESULT, new GTCmdMessage("feedback " + actionId, accepted));
        return accepted;
    }

    public void receiveTransmitMessage(Context context, String taskId, String messageId, String payload) {
        deliver(GTIntentService.TRANSMIT, new GTTransmitMessage(appId, taskId, messageId, packageName(),
                clientId, payload == null ? null : payload.getBytes()));
    }

    public void receiveNotificationMessage(Context context, String taskId, String messageId, String title, String content) {
        deliver(GTIntentService.NOTIFICATION_ARRIVED, new GTNotificationMessage(appId, taskId, messageId,
                packageName(), clientId, title, content));
    }

    public void clickNotificationMessage(Context context, String taskId, String messageId, String title, String content) {
        deliver(GTIntentService.NOTIFICATION_CLICKED, new GTNotificationMessage(appId, taskId, messageId,
                packageName(), clientId, title, content));
    }

    private String packageName() {
        return context == null ? null : context.getPackageName();
    }

    private void deliver(int action, Serializable value) {
        if (serviceClass == null) {
            Log.w(TAG, "not started, dropped action " + action);
            return;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(GTIntentService.EXTRA_ACTION, action);
        intent.putExtra(GTIntentService.EXTRA_VALUE, value);
        context.startService(intent);
    }
}
