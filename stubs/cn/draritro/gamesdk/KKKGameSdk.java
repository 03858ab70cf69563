/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here.
 * It signs in the account that the run gives it in the system properties kkk.account (the name)
 * and kkk.account.age, and answers from that account and from what it is given. Billing answers
 * unpaid. Lifecycle calls and reports are logged under the tag KKKGameSdk.
 */
package cn.draritro.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.tools.encryption.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KKKGameSdk {
    private static final String TAG = "KKKGameSdk";
    private static final int PERMISSION_REQUEST_CODE = 7001;
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static KKKGameSdk instance;

    /** Billing is not rebuilt: every charge answers unpaid. */
    private static boolean paid = false;

    private KKKGameCallBack callBack;
    private String userId;
    private String lastUserId;
    private int userAge;
    private boolean phoneBound;
    private PermissionCallBack permissionCallBack;
    private List<String> alreadyGranted;
    private KKKCallback shareCallback;

    public static synchronized KKKGameSdk getInstance() {
        if (instance == null) {
            instance = new KKKGameSdk();
        }
        return instance;
    }

    public void attachBaseContext(Application application, Context base) {
        Log.i(TAG, "attachBaseContext " + base.getPackageName());
    }

    public void initApplication(Application application) {
        Log.i(TAG, "initApplication " + application.getPackageName());
    }

    public void onEvent(Activity activity, int event, Object extra) {
        Log.i(TAG, "onEvent " + event);
    }

    public void init(Activity activity, KKKGameInitInfo initInfo, KKKGameCallBack callBack) {
        Log.i(TAG, "init " + initInfo);
        this.callBack = callBack;
        callBack.initOnFinish(0, "init success");
    }

    public int getDeployId(Activity activity) {
        Object value = metaData(activity, "KKK_GAME_DEPLOY_ID");
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getPackageId(Activity activity) {
        return String.valueOf(metaData(activity, "KKK_GAME_PACKAGE_ID"));
    }

    public void login(Activity activity) {
        String account = System.getProperty("kkk.account");
        if (account == null || account.isEmpty()) {
            callBack.loginOnFinish(2, "no account to sign in");
            return;
        }
        lastUserId = userId;
        userId = account;
        userAge = Integer.parseInt(System.getProperty("kkk.account.age", "0"));
        SharedPreferences prefs = activity.getSharedPreferences("kkk_game_accounts", Context.MODE_PRIVATE);
        boolean registered = !prefs.contains(account);
        prefs.edit().putBoolean(account, true).apply();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            JSONObject result = new JSONObject();
            result.put("userId", userId);
            result.put("guid", UUID.nameUUIDFromBytes(userId.getBytes(StandardCharsets.UTF_8)).toString());
            result.put("sign", Md5Utils.encodeByMD5(userId + "|" + timestamp + "|" + getPackageId(activity)));
            result.put("agreementState", "1");
            result.put("timestamp", timestamp);
            result.put("platformChanleId", getDeployId(activity));
            result.put("user_age", userAge);
            result.put("cp_ext", "");
            result.put("isChangeUser", lastUserId != null && !lastUserId.equals(userId));
            result.put("isReward", false);
            result.put("is_reg_user", registered ? 1 : 0);
            result.put("hasCheck", userAge > 0);
            callBack.loginOnFinish(0, result.toString());
        } catch (JSONException e) {
            callBack.loginOnFinish(2, e.getMessage());
        }
    }

    public void reLogin(Activity activity) {
        login(activity);
    }

    public void charge(Activity activity, KKKGameChargeInfo chargeInfo) {
        Log.i(TAG, "charge " + chargeInfo);
        if (paid) {
            callBack.chargeOnFinish(0, "paid");
        } else {
            callBack.chargeOnFinish(2, "unpaid");
        }
    }

    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        Log.i(TAG, "roleCreate " + roleData);
    }

    public void roleLogin(Activity activity, KKKGameRoleData roleData) {
        Log.i(TAG, "roleLogin " + roleData);
    }

    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
        Log.i(TAG, "roleLevelUpdate " + roleData);
    }

    public void checkPermission(Activity activity, String[] permissions, PermissionCallBack permissionCallBack) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionCallBack.checkPermissionResult(granted.toArray(new String[0]), null);
            return;
        }
        this.permissionCallBack = permissionCallBack;
        this.alreadyGranted = granted;
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallBack == null) {
            return;
        }
        List<String> granted = alreadyGranted;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        PermissionCallBack permissionCallBack = this.permissionCallBack;
        this.permissionCallBack = null;
        permissionCallBack.checkPermissionResult(granted.isEmpty() ? null : granted.toArray(new String[0]),
                denied.isEmpty() ? null : denied.toArray(new String[0]));
    }

    public boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public void goToSettingPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The account page: switch account answers reloginOnFinish(0), log out answers logoutOnFinish(0). */
    public void showPersonView(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Account")
                .setMessage(userId == null ? "Not signed in" : "User " + userId + ", age " + userAge)
                .setPositiveButton("Switch account", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userId = null;
                        callBack.reloginOnFinish(0, "switch account");
                    }
                })
                .setNegativeButton("Log out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userId = null;
                        callBack.logoutOnFinish(0, "logout");
                    }
                })
                .setNeutralButton("Close", null).show();
    }

    public void openRealNamePage(Activity activity, int showClose) {
        Log.i(TAG, "openRealNamePage showClose=" + showClose);
        callBack.extendFunctionOnFinish("realName", "{\"userAge\":\"" + (userId == null ? 0 : userAge) + "\"}");
    }

    public void openBindPhonePage(Activity activity, KKKCallback callback) {
        if (userId == null) {
            callback.onFailure("not signed in", 1);
            return;
        }
        phoneBound = true;
        callback.onSuccess("1");
    }

    public boolean checkBindPhoneState() {
        return userId != null && phoneBound;
    }

    public void openGmPage(Activity activity) {
        Log.i(TAG, "openGmPage user=" + userId);
    }

    public Object extendFunctionExecute(Activity activity, String function, String params) {
        if ("getUserAge".equals(function)) {
            return userId == null ? 0 : userAge;
        }
        return null;
    }

    /** "share" hands the share to WeChat, whose return reaches handleWXIntent. */
    public Object extendFunctionExecute(Activity activity, String function, String params, KKKCallback callback) {
        if (!"share".equals(function)) {
            callback.onFailure("unknown function " + function, -1);
            return null;
        }
        Intent wechat = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (wechat == null) {
            callback.onFailure("WeChat is not installed, share " + params, -2);
            return null;
        }
        shareCallback = callback;
        activity.startActivity(wechat.putExtra("share", params));
        return null;
    }

    /** WeChat's answer: errCode 0 is a share that went through. */
    public void handleWXIntent(Intent intent) {
        KKKCallback callback = shareCallback;
        shareCallback = null;
        if (callback == null) {
            return;
        }
        int errCode = intent.getIntExtra("errCode", -1);
        if (errCode == 0) {
            callback.onSuccess("share ok");
        } else {
            callback.onFailure("share failed: " + intent.getStringExtra("errStr"), errCode);
        }
    }

    /** The exit view is there once init has been called. */
    public boolean hasExitView(Activity activity) {
        return callBack != null;
    }

    public void showExitView(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.exitViewOnFinish(0, "exit");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.exitViewOnFinish(2, "cancel");
                    }
                }).show();
    }

    public void onStart(Activity activity) { Log.i(TAG, "onStart"); }
    public void onRestart(Activity activity) { Log.i(TAG, "onRestart"); }
    public void onResume(Activity activity) { Log.i(TAG, "onResume"); }
    public void onPause(Activity activity) { Log.i(TAG, "onPause"); }
    public void onStop(Activity activity) { Log.i(TAG, "onStop"); }
    public void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }
    public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode); }
    public void onWindowFocusChanged() { Log.i(TAG, "onWindowFocusChanged"); }

    private static Object metaData(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
