package cn.draritro.gamesdk.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public interface IKKKPush {

	/**
	 * 初始化Application
	 * @param application
	 */
	void initApplication(Application application);

	/**
	 * 初始化推送服务
	 * @param activity 注意：只能是Activity
	 * @param pushService 消息接收服务，需要继承于KKKPushService。
	 * @param callback 推送初始化回调
	 */
	<T extends KKKPushService> void registerPushService(Activity activity, Class<T> pushService, KKKRegisterCallback callback);

	/**
	 * 绑定标签
	 * @param context
	 * @param tag 标签
	 * @param callback 绑定回调
	 */
	void bindTag(Context context, String tag, KKKPushCallback callback);

	/**
	 * 解绑标签
	 * @param context
	 * @param tag 标签
	 * @param callback 解绑回调
	 */
	void unbindTag(Context context, String tag, KKKPushCallback callback);

	/**
	 * 设置调试模式
	 * @param isDebug 传入true表示开启调试模式
	 */
	void setDebugMode(boolean isDebug);
}
