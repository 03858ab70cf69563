/*
 * Starts the game and push SDKs only in the app's main process. attachBaseContext finds the
 * current process name and stores it in processName. onCreate, which Android calls afterwards, reads
 * the same field and returns early when it differs from the package name. In the main process,
 * attachBaseContext passes the base context to the k3wanSdkExchange singleton. onCreate then runs
 * that singleton's setup, the mirror bridge and the push SDK, in that order.
 */
package platform.k3wan.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.draritro.gamesdk.push.KKKPushSdk;

import com.solrodor.android.CCMirrorBridge;

import java.util.Iterator;
import java.util.List;

/**
 * 渠道Application
 */

public class k3wanMirrorApplication extends Application {

    private String processName;

    /**
     * 获取指定pid的进程名
     *
     * @param pID 当前pid
     * @return 进程名，找不到时返回空字符串
     */
    private String getProcessName(int pID) {
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        PackageManager pm = getPackageManager();
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningApps.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo pi = it.next();
            try {
                if (pi.pid == pID) {
                    // The label is thrown away. The lookup matters only because it throws for a
                    // process name that is not an installed package, such as a secondary process.
                    // The exception is swallowed, so that process gets "".
                    pm.getApplicationLabel(pm.getApplicationInfo(pi.processName, PackageManager.GET_META_DATA));
                    return pi.processName;
                }
            } catch (Exception e) {
            }

        }
        return "";
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        processName = getProcessName(android.os.Process.myPid());
        //仅在主进程中初始化SDK
        if (!getPackageName().equals(processName)) {
            Log.i("Application", "not app proc | " + processName);
            return;
        }

        k3wanSdkExchange.getK3wanInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        //执行父类逻辑
        super.onCreate();

        if (!getPackageName().equals(processName)) {
            if (processName == null)
                processName = "";
            Log.i("Application", "not app proc | " + processName);
            return;
        }

        Log.i("Application", "onCreate");
        // The order holds: Initialize and ApplicationOnCreate come before the SDK's
        // initApplication, and push setup runs last.
        k3wanSdkExchange.getK3wanInstance().Initialize(this.getApplicationContext());
        k3wanSdkExchange.getK3wanInstance().ApplicationOnCreate();
        k3wanSdkExchange.getK3wanInstance().initApplication(this);
        CCMirrorBridge.InitApplication(this.getApplicationContext());

        //设置调试模式
        KKKPushSdk.getInstance().setDebugMode(false);

        //Application初始化
        KKKPushSdk.getInstance().initApplication(this);
    }
}
