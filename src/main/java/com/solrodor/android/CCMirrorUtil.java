/*
 * Static helpers for the bridge: they encode and decode the string protocol used for messages with
 * the C# side, read device and display properties, inspect running processes and restart the app.
 * The encoder joins a class name to its arguments with {#t1} and ends each argument with {#t2}.
 * The decoder splits on {#t2} and turns the {empty} marker back into an empty string. Process
 * checks compare names from getRunningAppProcesses with the package name.
 */
package com.solrodor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.util.List;

// Android 封装实用对象，提供 C#部分的调用
public class CCMirrorUtil {
	private CCMirrorUtil() {
	}
	
	 /**
	  * Regex-escaped forms of the tokens for String.split, where bare braces would be read as
	  * quantifiers.
	  */
	 private static String[] StringSplitTokenReg = { "\\{#t1\\}", "\\{#t2\\}", "\\{#t3\\}" };
	 /**
	  * Literal tokens used when building messages by concatenation.
	  */
	 private static String[] StrSplitTokens = { "{#t1}", "{#t2}", "{#t3}" };
	 /**
	  * Marker that ArgsDecode turns into an empty argument.
	  */
	 private static String ParamEmpty = "{empty}"; 

	// 解码协议
	// 参数1{#t2}参数2{#t2}参数3
    public static String[] ArgsDecode(String message) {
        // Null input yields a single empty argument.
        if (message == null)
            return new String[] { "" };

        String ByReg = StringSplitTokenReg[1];
        // Splits on {#t2} only. String.split drops trailing empty strings, so "a{#t2}b{#t2}" gives
        // [a, b], and any {#t1} stays inside the text.
        String[] strHelpers = message.split(ByReg);
        for (int i = 0; i < strHelpers.length; i++) {
            if (strHelpers[i].equals(ParamEmpty))
                strHelpers[i] = "";
        }
        return strHelpers;
    }

    // 类名{#t1}参数1{#t2}参数2{#t2}参数3{#t2}
    public static String EncodeBridgeMessage(String classname, String... messages) {
        // Class C with arguments a and b gives "C{#t1}a{#t2}b{#t2}", always ending with the
        // separator; null arguments become "null".
        int argLength = messages.length;

        String strHelper = classname + StrSplitTokens[0];// 通用分割
        for (int i = 0; i < argLength; i++) {
            strHelper += messages[i] + StrSplitTokens[1];
        }
        return strHelper;
    }

    public static String GetCurProcessName(Context context) {

        // Finds the running-process entry with this pid and returns its name, or an empty string
        // when none matches.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return "";
    }

    // 获取手机品牌
    public static String GetDeviceBrand() {
        return Build.BRAND;
    }

    // 获取手机制造商
    public static String GetDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    // 获取手机型号
    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    // 获取设备实际数值分辨率，含没显示的虚拟按钮区域
    public static Point GetDeviceRect(Activity mContext) {
        Point outSize = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        outSize.x = metrics.widthPixels;
        outSize.y = metrics.heightPixels;
        return outSize;
    }

    public static Point GetDisplayRect(Activity mContext) {
        Point outSize = new Point();
        Display disPlay = mContext.getWindowManager().getDefaultDisplay();
        // From API 19 getRealSize reports the full display including system bars; below that,
        // getSize excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            disPlay.getRealSize(outSize);
        } else {
            disPlay.getSize(outSize);
        }
        return outSize;
    }

    /**
     * (0: 运行中但不在前台 1: 前台 -1:不存在)
     */
    public static int IsAppAlive(Context mContext, String packageName) {
        // Starts at -1 and stops at the first process whose name equals packageName exactly. That
        // entry sets 1 when in the foreground and 0 otherwise.
        int isAppRunning = -1;

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        for (int i = 0; i < procInfos.size(); i++) {

        	ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
            if (procInfo.processName.equals(packageName)) {
                isAppRunning = 0;
                if(procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("CCMirrorUtil", String.format("the %s is running foreground", packageName));
                    isAppRunning = 1;
                }
                else
                   Log.i("CCMirrorUtil", String.format("the %s is running", packageName));
                break;
            }
        }

        if (isAppRunning == -1) {
            Log.i("CCMirrorUtil", String.format("the %s is not running", packageName));
        }

        return isAppRunning;

    }

    // 是否是进程
    public static boolean IsAppProcess(Context ctx) {
		String pn = ctx.getPackageName();
		String cp = GetCurProcessName(ctx);
		// False when the current process name is not found. Otherwise true only for the process
		// named exactly after the package, not one with a suffix such as ":remote".
		if (TextUtils.isEmpty(cp))
			return false;
		return cp.equals(pn);
    }

    public static void RestartApp(Context ctx) {
		String pn = ctx.getPackageName();
		// NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task that replaces the
		// current one, and then this process is killed.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivities(new Intent[] { intent });
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    // 检测某一个权限
	public static boolean checkPermission(Context mContext, String permission) {
		// Below API 23 permissions are granted at install time, so the check reports true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
