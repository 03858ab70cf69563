/*
 * Singleton entry point of the push SDK. It picks a push channel from the configured channel name,
 * initialises it and requests runtime permissions. Once both permission and a token are in hand,
 * it reports the token and a derived device ID to PushApi and to the caller's register callback.
 * Instance fields are shared by all calls: channel and channelVersion are cached after the first
 * read, and permissionGranted and tokenReceived gate notifyDeviceIdReady. registerPushService must
 * run before a device ID can be delivered, and bindTag and unbindTag fail until permission has
 * been granted.
 */
package cn.draritro.gamesdk.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.draritro.gamesdk.push.IKKKPush;
import cn.draritro.gamesdk.push.KKKPushCallback;
import cn.draritro.gamesdk.push.KKKPushSdk;
import cn.draritro.gamesdk.push.KKKPushService;
import cn.draritro.gamesdk.push.KKKRegisterCallback;
import cn.draritro.gamesdk.push.impl.gt.GetuiPushChannel;
import cn.draritro.gamesdk.push.request.PushApi;
import cn.draritro.gamesdk.push.util.Logger;
import cn.draritro.gamesdk.push.util.PushPrefs;
import cn.draritro.tools.UtmaUtils;
import cn.draritro.tools.encryption.Md5Utils;
import cn.draritro.tools.permission.PermissionGrantedListener;
import cn.draritro.tools.permission.PermissionsGrantActivity;

import java.util.ArrayList;

public class KKKPushManager implements IKKKPush {

    /**
     * Created on the first getInstance call and kept after that.
     */
    private static KKKPushManager instance = null;

    private String channel = null;//渠道标识
    private String channelVersion = null;//渠道版本
    /**
     * Set true when checkPermission finds everything granted or the permission request ends; it is
     * never set back to false.
     */
    private boolean permissionGranted = false;//权限申请情况
    /**
     * Changed only through setTokenReceived.
     */
    private boolean tokenReceived = false;//TOKEN获取情况

    /**
     * Stored by registerPushService and used by notifyDeviceIdReady as the Context for the token,
     * the device ID and the report.
     */
    private Activity activity;
    private KKKRegisterCallback registerCallback;
    /**
     * Null until initApplication or registerPushService sees the channel "getui"; every use checks
     * it for null.
     */
    private IPushChannel pushChannel;

    private KKKPushManager() {
    }

    /**
     * 获取单例
     *
     * @return KKKPushManager
     */
    public static KKKPushManager getInstance() {
        if (instance == null) {
            instance = new KKKPushManager();
        }
        return instance;
    }

    /**
     * 获取设备号
     */
    public String getDeviceId(Context context) {
        String appId = PushPrefs.getConfigValue(context, "KKK_PUSH_APPID");
        // Without a configured appId it returns null instead of hashing, and callers pass that null
        // on.
        if (TextUtils.isEmpty(appId)) {
            Logger.debug("getDeviceId -> appId is null");
            return null;
        }
        // MD5 of appId, channel and UTMA info joined by underscores; for example, appId 1001 with
        // the default channel hashes "1001_getui_" followed by the UTMA string.
        return Md5Utils.encodeByMD5(appId + "_" + getChannel(context) + "_" + UtmaUtils.getUtmaInfo(context));
    }

    /**
     * 申请权限
     */
    public void checkPermission(final Activity activity) {
        if (activity == null) {
            return;
        }
        ArrayList<String> pushSDKPermissions = null;
        if (pushChannel != null) {
            pushSDKPermissions = pushChannel.getDangerousPermissions();
        }
        // A null list from the channel, or no channel at all, leaves only the three fixed
        // permissions below.
        if (pushSDKPermissions == null) {
            pushSDKPermissions = new ArrayList<>();
        }

        String[] pushSDKPermissionArray = new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        // Appends each fixed permission not already listed, so [READ_PHONE_STATE, X] becomes
        // [READ_PHONE_STATE, X, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] with no duplicates.
        for (int i = 0; i < pushSDKPermissionArray.length; i++) {
            if (!pushSDKPermissions.contains(pushSDKPermissionArray[i])) {
                pushSDKPermissions.add(pushSDKPermissionArray[i]);
            }
        }

        final String[] allPermissionArray = new String[pushSDKPermissions.size()];
        pushSDKPermissions.toArray(allPermissionArray);
        if (!PermissionsGrantActivity.checkAllPermissionsGranted(activity, allPermissionArray)) {
            Logger.debug("checkPermission -> 开始申请危险权限");
            //权限没有授权，则弹出权限申请框
            PermissionGrantedListener permissionGrantedListener = new PermissionGrantedListener() {
                @Override
                public void onPermissionsResult(String[] notGrantedArray, String[] deniedAlwaysArray) {
                    Logger.debug("checkPermission -> 结束申请危险权限");
                    // The flag becomes true when the request ends, without reading the two result
                    // arrays, so bindTag and unbindTag pass their permission check afterwards.
                    KKKPushManager.this.permissionGranted = true;
                    KKKPushManager.this.notifyDeviceIdReady();//尝试回调注册接口
                }
            };
            // If starting the request throws, the exception is only printed and permissionGranted
            // stays false, so no device ID is delivered from this path.
            try {
                PermissionsGrantActivity.grantPermissions(activity, allPermissionArray, permissionGrantedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("checkPermission -> 危险权限已授权");
            // The flag is set and notifyDeviceIdReady runs before checkPermission returns.
            permissionGranted = true;
            notifyDeviceIdReady();//尝试回调注册接口
        }
    }

    /**
     * 设置TOKEN获取情况
     * 用于判断是否回调registerCallback.onReceiveDeviceId
     *
     * @param tokenReceived TOKEN获取情况
     */
    public void setTokenReceived(boolean tokenReceived) {
        Logger.debug("setTokenReceived -> " + tokenReceived);
        // Only stores the flag; after setting it to true, notifyDeviceIdReady must still be called
        // for the report to happen when permission was already granted.
        this.tokenReceived = tokenReceived;
    }

    /**
     * 读取渠道，读取后缓存，未配置时默认为getui
     *
     * @param context Context
     * @return 渠道
     */
    public String getChannel(Context context) {
        // Once a non-empty value is cached, the configuration is not read again.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = PushPrefs.getConfigValue(context, "KKK_PUSH_CHANNEL");
        if (TextUtils.isEmpty(channel))
            channel = "getui";
        return channel;
    }

    /**
     * 把设备号回调给使用者，创建接口时的回调
     */
    public void notifyDeviceIdReady() {
        Logger.debug("onDeviceIdCallback -> isGranted=" + permissionGranted + "，isTokenReceived=" + tokenReceived);
        // Both flags must be true; whichever of the two is set last, followed by a call here,
        // triggers the report.
        if (!permissionGranted || !tokenReceived) {
            return;
        }
        String token = null;
        if (pushChannel != null) {
            // The token is null when no channel was created, and it is still reported.
            token = pushChannel.getToken(activity);
        }
        String deviceId = getDeviceId(activity);
        // deviceId is null when KKK_PUSH_APPID is empty, and it is still passed to reportDeviceId and
        // to the callback.
        PushApi.reportDeviceId(activity, token, deviceId);
        if (registerCallback != null) {
            Logger.info("onDeviceIdCallback -> onReceiveDeviceId");
            registerCallback.onReceiveDeviceId(deviceId);
        }
    }

    @Override
    public void bindTag(Context context, String tag, KKKPushCallback callback) {
        Logger.debug("调用接口：bindTag");
        if (context == null) {
            Logger.info("bindTag调用失败，参数activity不能为空");
            if (callback != null) {
                callback.finish(false, "绑定标签失败，参数tag不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            Logger.info("bindTag调用失败，参数tag不能为空");
            if (callback != null) {
                callback.finish(false, "绑定标签失败，参数tag不能为空");
            }
            return;
        }
        // A tag of exactly 64 characters is accepted; 65 is rejected.
        if (tag.length() > 64) {
            Logger.info("bindTag调用失败，参数tag字符串长度不能超过64");
            if (callback != null) {
                callback.finish(false, "绑定标签失败，参数tag字符串长度不能超过64");
            }
            return;
        }
        // Checked after argument validation, so a bad tag is reported as such even before
        // permission is granted.
        if (!permissionGranted) {
            Logger.info("bindTag调用失败，请在申请危险权限之后调用");
            if (callback != null) {
                callback.finish(false, "绑定标签失败，请在申请危险权限之后调用");
            }
            return;
        }
        String deviceId = getDeviceId(context);
        PushApi.bindTag(context, tag, deviceId, callback);
    }

    /**
     * 读取渠道版本，读取后缓存，未配置时使用默认版本
     *
     * @param context Context
     * @return 渠道版本
     */
    public String getChannelVersion(Context context) {
        // Cached like channel; the fallback version is used only when the configuration has none.
        if (!TextUtils.isEmpty(channelVersion)) {
            return channelVersion;
        }
        channelVersion = PushPrefs.getConfigValue(context, "KKK_PUSH_CHANNEL_VERSION");
        if (TextUtils.isEmpty(channelVersion))
            channelVersion = "2.14.1.0";
        return channelVersion;
    }

    @Override
    public void initApplication(Application application) {

        Logger.info(PushPrefs.getConfigInfo(application));
        Logger.debug("调用接口：initApplication");
        Logger.debug("start initializing sdk");
        Logger.debug("sdk version = " + KKKPushSdk.VERSION);

        //渠道标识
        this.channel = getChannel(application);
        //渠道版本
        this.channelVersion = getChannelVersion(application);

        // channel is never null here because getChannel falls back to "getui"; any other name
        // leaves pushChannel as it was.
        switch (this.channel) {
            case "getui":
                pushChannel = new GetuiPushChannel();
                break;
        }
        if (pushChannel != null) {
            pushChannel.initApplication(application);
        }

    }

    @Override
    public <T extends KKKPushService> void registerPushService(Activity activity, Class<T> customPushServiceClass, KKKRegisterCallback registerCallback) {

        Logger.debug("调用接口：init");
        if (activity == null) {
            Logger.info("init调用失败，参数activity不能为空");
            return;
        }

        if (customPushServiceClass == null) {
            Logger.info("init调用失败，参数customPushServiceClass不能为空");
            return;
        }

        // A null callback is only logged; registration continues and notifyDeviceIdReady skips the
        // callback.
        if (registerCallback == null) {
            Logger.info("init调用错误，参数registerCallback不能为空");
        }

        //渠道标识
        this.channel = getChannel(activity);

        // Creates a new GetuiPushChannel that replaces the one from initApplication, so init runs
        // on a different instance from initApplication.
        switch (this.channel) {
            case "getui":
                pushChannel = new GetuiPushChannel();
                break;
        }
        if (pushChannel != null) {
            pushChannel.init(activity, customPushServiceClass);
        }

        // Both fields are stored before the permission check, because an already-granted check
        // calls notifyDeviceIdReady at once and reads them.
        this.activity = activity;
        this.registerCallback = registerCallback;
        //屏幕
        PushApi.cacheScreenResolution(activity);
        //申请权限
        checkPermission(activity);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // The flag is set first, so the debug line below already follows the new setting.
        Logger.setDebug(isDebug);
        Logger.debug("调用接口：setDebugMode " + isDebug);
    }

    @Override
    public void unbindTag(Context context, String tag, KKKPushCallback callback) {
        // Same validation order and messages pattern as bindTag, ending in PushApi.unbindTag with
        // the derived device ID.
        Logger.debug("调用接口：unbindTag");
        if (context == null) {
            Logger.info("unbindTag调用失败，参数activity不能为空");
            if (callback != null) {
                callback.finish(false, "解绑标签失败，参数tag不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            Logger.info("unbindTag调用失败，参数tag不能为空");
            if (callback != null) {
                callback.finish(false, "解绑标签失败，参数tag不能为空");
            }
            return;
        }
        if (tag.length() > 64) {
            Logger.info("unbindTag调用失败，参数tag字符串长度不能超过64");
            if (callback != null) {
                callback.finish(false, "解绑标签失败，参数tag字符串长度不能超过64");
            }
            return;
        }
        if (!permissionGranted) {
            Logger.info("unbindTag调用失败，请在申请危险权限之后调用");
            if (callback != null) {
                callback.finish(false, "解绑标签失败，请在申请危险权限之后调用");
            }
            return;
        }
        String deviceId = getDeviceId(context);
        PushApi.unbindTag(context, tag, deviceId, callback);
    }

}
