/*
 * Forwards Application and Activity lifecycle events from the mirror layer to the KKKGameSdk
 * singleton. One eagerly created instance is shared through getK3wanInstance. The Application
 * calls attachBaseContext and initApplication during startup, and the activity callbacks pass
 * lifecycle events through. Activity-scoped events use the Activity obtained from
 * GetActivityContext. Permission, activity-result and new-intent events pass their arguments
 * straight on. Every int-returning callback returns 0 whatever the SDK does.
 */
package platform.k3wan.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.tools.multidex.MultiDex;

import com.solrodor.android.CCSDKExchange;

public class k3wanSdkExchange extends CCSDKExchange {

    /**
     * Created when the class loads, so getK3wanInstance never returns null and every caller shares
     * this one object.
     */
    private static k3wanSdkExchange instance = new k3wanSdkExchange();

    public static k3wanSdkExchange getK3wanInstance() {
        return instance;
    }

    //====implement application====

    /**
     * 在k3wanMirrorApplication.attachBaseContext()中调用，需要扩展时可实现
     * @param application 实例
     */
    public void attachBaseContext(Application application, Context base) {
        // 解决兼容性问题, google提供的支持库中MultiDex类
        // 与API 21或更高版本的设备兼容，因为低版本没有单个应用程序的多个Dex的限制，
        // 这个MultiDex方法调用将有这些设备的无过载
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Runs before the SDK receives the base context, so on these older releases the
            // install happens first.
            MultiDex.install(application);
        }

        KKKGameSdk.getInstance().attachBaseContext(application, base);
    }

    /**
     * 在k3wanMirrorApplication.onCreate()中调用，需要扩展时可实现
     *
     * @param application 实例
     */
    public void initApplication(Application application) {
        KKKGameSdk.getInstance().initApplication(application);
    }

    //====implement activity====

    /**
     * 在k3wanMirrorActivity.OnActiveOnRequestPermissionsResult()中调用，需要扩展时可实现
     *
     * @param requestCode  请求码
     * @param permissions  请求权限
     * @param grantResults 同意权限
     * @return 回调ID
     */
    public int ActiveOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        KKKGameSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onActivityResult()中调用，需要扩展时可实现
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     * @return 回调ID
     */
    public int ActivityOnActivityResult(int requestCode, int resultCode, Intent data) {
        KKKGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onBackPressed()中调用，需要扩展时可实现
     *
     * @return 回调ID
     */
    public int ActivityOnBackPressed() {
        // Back presses get no SDK handling here; the method only reports 0.
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onCreate()中调用，需要扩展时可实现
     *
     * @param context 上下文
     * @return 回调ID
     */
    @Override
    public int ActivityOnCreate(Context context) {
        // All creation work comes from the base class; nothing SDK-specific is added.
        super.ActivityOnCreate(context);

        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onDestroy()中调用
     * @return 回调ID
     */
    public int ActivityOnDestroy() {
        // GetActivityContext() is cast to Activity, so it must return an Activity when this runs
        // or the cast throws ClassCastException. The same holds for pause, restart, resume, start
        // and stop.
        KKKGameSdk.getInstance().onDestroy((Activity) GetActivityContext());
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onNewIntent()中调用，需要扩展时可实现
     * @param intent 栈参数
     * @return 回调ID
     */
    public int ActivityOnNewIntent(Intent intent) {
        KKKGameSdk.getInstance().onNewIntent(intent);
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onPause()中调用，需要扩展时可实现
     * @return 回调ID
     */
    public int ActivityOnPause() {
        KKKGameSdk.getInstance().onPause((Activity) GetActivityContext());
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onRestart()中调用，需要扩展时可实现
     * @return 回调ID
     */
    public int ActivityOnRestart() {
        KKKGameSdk.getInstance().onRestart((Activity) GetActivityContext());
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onResume()中调用，需要扩展时可实现
     * @return 回调ID
     */
    public int ActivityOnResume() {
        KKKGameSdk.getInstance().onResume((Activity) GetActivityContext());
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onStart()中调用，需要扩展时可实现
     * @return 回调ID
     */
    public int ActivityOnStart() {
        KKKGameSdk.getInstance().onStart((Activity) GetActivityContext());
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onStop()中调用，需要扩展时可实现
     * @return 回调ID
     */
    public int ActivityOnStop() {
        KKKGameSdk.getInstance().onStop((Activity) GetActivityContext());
        return 0;
    }

    /**
     * 在k3wanMirrorActivity.onWindowFocusChanged()中调用，需要扩展时可实现
     *
     * @param hasFocus 是否有焦点
     */
    public void ActivityOnWindowFocusChanged(boolean hasFocus) {
        // hasFocus is not passed on; the SDK is only told that focus changed.
        KKKGameSdk.getInstance().onWindowFocusChanged();
    }

    @Override
    public int OnSdkLoginSuccess(String data) {
        // Login data goes only to the base class handler, and the result is 0 whatever that
        // handler does.
        super.OnSdkLoginSuccess(data);
        return 0;
    }

    public int OnSdkPaySuccess(String t) {
        return 0;
    }
}
