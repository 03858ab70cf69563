/*
 * Public entry point of the push SDK: a lazily created singleton whose IKKKPush methods all
 * forward their arguments unchanged to the KKKPushManager singleton, so all state and behavior
 * live there.
 */
package cn.draritro.gamesdk.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.draritro.gamesdk.push.impl.KKKPushManager;

public class KKKPushSdk implements IKKKPush {
	/**
	 * sdk 版本号
	 */
	public static final String VERSION = "1.0.0";

	/**
	 * Created on the first getInstance call; the private constructor keeps other code from making
	 * more instances.
	 */
	private static KKKPushSdk instance = null;

	private KKKPushSdk() {

	}

	public static KKKPushSdk getInstance() {
		if (instance == null) {
			instance = new KKKPushSdk();
		}
		return instance;
	}

	@Override
	public void initApplication(Application application) {
		KKKPushManager.getInstance().initApplication(application);
	}

	@Override
	public <T extends KKKPushService> void registerPushService(Activity activity, Class<T> pushService, KKKRegisterCallback callback) {
		KKKPushManager.getInstance().registerPushService(activity, pushService, callback);
	}

	@Override
	public void bindTag(Context context, String tag, KKKPushCallback callback) {
		KKKPushManager.getInstance().bindTag(context, tag, callback);
	}

	@Override
	public void unbindTag(Context context, String tag, KKKPushCallback callback) {
		KKKPushManager.getInstance().unbindTag(context, tag, callback);
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		KKKPushManager.getInstance().setDebugMode(debugMode);
	}

}
