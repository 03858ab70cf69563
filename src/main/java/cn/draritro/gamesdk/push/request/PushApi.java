/*
 * Builds the push server's API calls. Each public method starts from buildCommonParams' app and
 * device fields, adds its own keys and posts them through ApiRequest, treating code 0 as success.
 * bindTag and unbindTag report the outcome to a KKKPushCallback with fixed messages;
 * reportDeviceId only logs the result, and reportPushClick ignores it. Screen resolution is stored
 * in a static field and in shared preferences by cacheScreenResolution, and read back by
 * getScreenResolution.
 */
package cn.draritro.gamesdk.push.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.draritro.gamesdk.push.KKKPushCallback;
import cn.draritro.gamesdk.push.KKKPushSdk;
import cn.draritro.gamesdk.push.impl.KKKPushManager;
import cn.draritro.gamesdk.push.util.Logger;
import cn.draritro.gamesdk.push.util.PushPrefs;
import cn.draritro.tools.DensityUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.UtmaUtils;
import cn.draritro.tools.device.DeviceInfoUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PushApi {

	/**
	 * Null until something is cached or read; the value "0x0" is treated as unknown.
	 */
	private static String cachedScreen = null;

	public static String getScreenResolution(Context context) {
		// Re-reads preferences while the cache is null or "0x0", and returns "0x0" if that read
		// also gives null.
		if (cachedScreen == null || TextUtils.equals(cachedScreen, "0x0")) {
			cachedScreen = SPUtils.getSp(context, "screen", "screen");
		}
		return cachedScreen != null ? cachedScreen : "0x0";
	}

	private static String encodeOrNone(String content) {
		// Null or empty becomes "none"; any other value is URL-encoded, for example "Model X"
		// becomes "Model+X".
		return TextUtils.isEmpty(content) ? "none" : URLEncoder.encode(content);
	}

	/**
	 * 缓存屏幕分辨率
	 * @param activity
	 */
	public static void cacheScreenResolution(Activity activity) {
		if (activity != null) {
			String resolution = DensityUtils.getResolutionByFullScreen(activity);
			// A "0x0" result is not stored, so a failed measurement never overwrites a good cached
			// or saved value.
			if (!TextUtils.equals(resolution, "0x0")) {
				cachedScreen = resolution;

				SPUtils.setSp(activity, "screen", "screen", resolution);
			}
		}
	}

	public static void reportDeviceId(Context context, String token, String deviceId) {
		try {
			JSONObject params = buildCommonParams(context);
			params.put("token", token);
			params.put("device_id", deviceId);

			ApiRequest.post(context, "https://api.example/sdk/reportDeviceId",
					params, new ResultCallback() {
						@Override
						public void onResult(int code, String msg, Object any) {
							// Any code other than 0, including -1 from a network or parse failure,
							// is logged as an error.
							if (code == 0) {
								Logger.info("sdk login success.");
							} else {
								Logger.error("sdk login fail. msg=" + msg);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void bindTag(Context context, String tag, String deviceId, final KKKPushCallback callback) {
		try {
			JSONObject params = buildCommonParams(context);
			params.put("tag", tag);
			params.put("device_id", deviceId);

			ApiRequest.post(context, "https://api.example/sdk/bindTag",
					params, new ResultCallback() {
						@Override
						public void onResult(int code, String msg, Object any) {
							if (code == 0) {
								Logger.info("sdk bind tag success.");
								if (callback != null) {
									callback.finish(true, "绑定标签成功");
								}
							} else {
								Logger.error("sdk bind tag fail. msg=" + msg);
								if (callback != null) {
									callback.finish(false, "绑定标签失败");
								}
							}
						}
					});
		} catch (Exception e) {
			// Only exceptions thrown here before posting, such as from params.put, arrive at this
			// block. In that case the callback runs synchronously; otherwise it runs later from
			// the request's listener.
			e.printStackTrace();
			if (callback != null) {
				callback.finish(false, "绑定标签失败");
			}
		}
	}

	/**
	 * If any step throws, filling stops, but the keys already put remain and the partial object is
	 * still returned, so callers always get a non-null object. The system, idfa and prison_break
	 * values are constants in this code.
	 */
	private static JSONObject buildCommonParams(Context context) {
		JSONObject params = new JSONObject();
		try {
			String appId = PushPrefs.getConfigValue(context, "KKK_PUSH_APPID");
			String appKey = PushPrefs.getConfigValue(context, "KKK_PUSH_APPKEY");
			String channel = KKKPushManager.getInstance().getChannel(context); // 渠道名称
			
			params.put("app_id", appId);
			params.put("app_key", appKey);
			params.put("channel", channel);

			params.put("operator", DeviceInfoUtils.getSimOperator(context));
			params.put("imei", DeviceInfoUtils.getImei(context));
			params.put("idfa", "");
			params.put("screen", getScreenResolution(context));
			params.put("system", 2);
			params.put("system_version", Build.VERSION.RELEASE);
			params.put("system_language", DeviceInfoUtils.getLanguage());
			params.put("model", encodeOrNone(DeviceInfoUtils.getModel()));
			params.put("root", DeviceInfoUtils.isRooted() ? 1 : 0);
			params.put("prison_break", 0);
			params.put("simulator", DeviceInfoUtils.isEmulator(context) ? 1 : 0);
			params.put("mac", encodeOrNone(DeviceInfoUtils.getMacAddress(context)));
			params.put("net", DeviceInfoUtils.getNet(context));
			params.put("device", UtmaUtils.getUtmaInfo(context));
			
			params.put("sdk_version", KKKPushSdk.VERSION);
			params.put("channel_sdk_version", KKKPushManager.getInstance().getChannelVersion(context));
			params.put("app_version", PushPrefs.getAppVersion(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static void reportPushClick(Context context, String deviceId, String taskId) {
		try {
			JSONObject params = buildCommonParams(context);
			params.put("device_id", deviceId);
			params.put("task_id", taskId);
			// A null callback is passed, so the server's reply is only logged by ApiRequest.
			ApiRequest.post(context, "https://api.example/sdk/log/pushMessageClick", params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same flow as bindTag against the unbind endpoint, with unbind messages.
	 */
	public static void unbindTag(Context context, String tag, String deviceId, final KKKPushCallback callback) {
		try {
			JSONObject params = buildCommonParams(context);
			params.put("tag", tag);
			params.put("device_id", deviceId);

			ApiRequest.post(context, "https://api.example/sdk/unbindTag", params, new ResultCallback() {
				@Override
				public void onResult(int code, String msg, Object any) {
					if (code == 0) {
						Logger.info("sdk unbind tag success.");
						if (callback != null) {
							callback.finish(true, "解绑标签成功");
						}
					} else {
						Logger.error("sdk unbind tag fail. msg=" + msg);
						if (callback != null) {
							callback.finish(false, "解绑标签失败");
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.finish(false, "解绑标签失败");
			}
		}
	}

}
