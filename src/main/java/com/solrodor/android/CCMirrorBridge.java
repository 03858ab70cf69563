/*
 * Static bridge that the C# side calls into for Android services. It holds an application Context
 * and an Activity, set by InitApplication and InitActivity, and every other method reads that
 * shared state. Queries such as package, version, memory, disk and device info return strings,
 * often joined with pipes or commas, for the caller to parse. Actions go one of three ways:
 * forwarded as integer messages to the activity, which must be a CCMirrorActivity; delegated to
 * helper singletons for web views and SDK data; or scheduled through AlarmManager as local
 * notifications. Most methods need the matching Init call first and return null, empty or zero
 * otherwise.
 */
package com.solrodor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import platform.k3wan.android.k3wanSdkExchange;

// Android操作部分，提供C#部分的调用实现
public class CCMirrorBridge {
	/**
	 * Action string placed on every intent built by SetLocalNotification and
	 * SetRepeatLocalNotification.
	 */
	protected static String NOTIFICATION_ACTION = "com.solrodor.android.notification";
	
	// 当前的 Context 上下文环境
	protected static Context mAppContext;

	// Activity 参数
	protected static Activity mActivity;
	/**
	 * SDK level captured by InitActivity. GetMemoryStatus branches on it, so until InitActivity
	 * runs it stays 0 and the /proc path is taken.
	 */
	public static int mCurrentApiVersion;
	
	/**
	 * When set, Exit and InitApplication pause for five seconds. With the default false, DebugWait
	 * returns at once.
	 */
	public static boolean mIsDebug = false;
	public static void DebugWait() {
		if (mIsDebug) {
			// An interrupt ends the pause early and is swallowed.
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
			}
		}
	}

	// C#部分调用，启动激活事件
	public static void DoActiveSendMessage(int nMessage) {
		// Drops the message when no activity is registered. The cast requires the registered
		// activity to be a CCMirrorActivity.
		if (mActivity != null) {
			((CCMirrorActivity)mActivity).SendActivityMessage(nMessage);
		}
	}

	public static void DoActiveSendMessage(int nMessage, Object obj) {
		if (mActivity != null) {
			((CCMirrorActivity)mActivity).SendActivityMessage(nMessage, obj);
		}
	}

	// 显示启动图
	public static void DoShowSplash() {
		// Goes through the activity message path, so it does nothing before InitActivity.
		DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_SPLASH_SHOW);
	}


	// 退出处理
	public static void Exit() {
		Log.i("CCMirrorBridge", "exit=0");
		// Logs, pauses in debug mode, then ends the VM with status 0.
		DebugWait();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// Activity 方式获取 Context上下文环境
	public static Activity GetActivity() {
		return mActivity;
	}

	public static Context GetAppContext() {
		return mAppContext;
	}

	// 获取程序名称
	public static String GetAppName() {
		// Reads the label resource id from this package's ApplicationInfo and loads that string.
		// Any failure is printed and yields null, including a context not yet set or a label
		// without a resource id.
		try {
			Context context = mAppContext;
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String GetDeviceDisplayRect() {
		// Width and height joined by a pipe, e.g. 1080|2340.
		return String.format("%s|%s", CCMirrorActivity.screenWidth, CCMirrorActivity.screenHeight);
	}

	public static String GetDeviceInfo() {
		String device_model = CCMirrorUtil.GetDeviceModel();
		String device_brand = CCMirrorUtil.GetDeviceBrand();
		String device_manufacturer = CCMirrorUtil.GetDeviceManufacturer();

		// 任一项为空时，型号部分留空
		String model_part = device_manufacturer == null ? "" : device_brand == null ? "" : device_model == null ? "" : device_model;

		// Three fields separated by "|,". Model M, brand B and manufacturer X give "M|,B|,X"; a
		// null brand or manufacturer prints as "null" through String.format.
		return String.format("%s|,%s|,%s", model_part, device_brand, device_manufacturer);
	}

	/**
	 * 获取磁盘剩余大小, 单位 MB<br/>
	 */
	public static String GetDiskSpaceFreeSize(String folderName) {
		try {
			StatFs statFs = new StatFs(folderName);

			// Available bytes divided by 1048576 (1024*1024) give whole MB, truncated:
			// 1,600,000,000 bytes becomes 1525.
			long nFreeMB = statFs.getAvailableBytes() / 1048576;
	 
			return String.format("%d", nFreeMB);
		} catch (Throwable e) {
			return "";
		}
	}

	public static String GetImei() {
		// Delegates to CCNetUtil with the activity; null before InitActivity.
		if (mActivity != null) {
			return CCNetUtil.GetImei(mActivity);
		}
		return null;
	}

	public static String GetMacAddress() {
		if (mActivity != null) {
			return CCNetUtil.GetMacAddress(mActivity);
		}
        
        // Fixed address string returned when no activity is registered.
        return  "02:00:00:00:00:00";
	}

	/**
	 * Returns four comma-separated MB values: total memory, available memory, the low-memory
	 * threshold and this process's total PSS.
	 */
	public static String GetMemoryStatus() {
		ActivityManager activityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);

		// availMem and threshold are in bytes; dividing by 1024*1024 gives MB as doubles.
		double availableMegs = mi.availMem / (1024.*1024.);
		double thresholdMegs = mi.threshold / (1024.*1024.);

		double realTotalMegs = 0;
		int pid = 0;
		int[] _pids = new int[1];
		_pids[0]=pid;//设置进程的 PID

		// Below API 16 totalMem is not read. The total comes from /proc/meminfo instead, and the
		// pid from a scan of running processes.
		if (mCurrentApiVersion < Build.VERSION_CODES.JELLY_BEAN) {
			FileReader localFileReader = null;
			String memStr = null;
			float totalMemSize = 0;
			// A read failure is swallowed and leaves the total at 0.
			try {
				localFileReader = new FileReader("/proc/meminfo");
				BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
				memStr = localBufferedReader.readLine();//读取meminfo第一行，系统内存大小

				localBufferedReader.close();
				localFileReader.close();

				// Takes the text between the first ':' and the first 'k'. "MemTotal:  2048000 kB"
				// yields 2048000 KB, which /1024 turns into 2000 MB.
				String str2 = memStr.substring(memStr.indexOf(':') + 1, memStr.indexOf('k')).trim();
				int iTotalSize = Integer.parseInt(str2);
				totalMemSize = (float)(iTotalSize / 1024.0);
				realTotalMegs = totalMemSize;
			} catch (IOException e) {
			}

			List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo appProcess : appProcessList){
				// Picks the process whose name equals the package name ignoring case. If none
				// matches, the pid keeps its initial 0.
				if (appProcess.processName.compareToIgnoreCase(mAppContext.getPackageName())==0) {
					pid = appProcess.pid;
					_pids[0]=pid;//设置进程的 PID
					break;
				}
			}

			android.os.Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(_pids);
			// getTotalPss is in KB, so /1024 gives MB.
			double realSizeMB = memInfoArray[0].getTotalPss() / 1024.0;

			// %f prints six decimals per value, e.g. 2000.000000,812.500000,…
			return String.format("%f,%f,%f,%f", realTotalMegs,availableMegs,thresholdMegs,realSizeMB);
		} else {
			// From API 16 the total comes from MemoryInfo.totalMem, and the pid from
			// getMyMemoryState for the calling process.
			realTotalMegs = mi.totalMem / (1024. * 1024.);

			ActivityManager.RunningAppProcessInfo memoryInfo = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(memoryInfo);
			pid = memoryInfo.pid;

			_pids[0]=pid;//设置进程的 PID

			android.os.Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(_pids);
			double realSizeMB = memInfoArray[0].getTotalPss() / 1024.0;

			return String.format("%f,%f,%f,%f", realTotalMegs,availableMegs,thresholdMegs,realSizeMB);
		}
	}

	public static int GetNetworkState() {
		// Delegates to CCNetUtil; 0 when no activity is registered.
		if (mActivity != null) {
			return CCNetUtil.GetNetworkState(mActivity);
		}
		return 0;
	}
	
	public static String GetPackageName() {
		// Returns an empty string when no context is set or the package lookup fails.
		if (mAppContext == null)
			return "";

		String pkgName = "";
		try {
			Context context = mAppContext.getApplicationContext();
			PackageManager manager = context.getPackageManager();
			PackageInfo info = null;

			info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
			pkgName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return pkgName;
	}

	public static String GetPfTitle() {
		// Forwards to the SDK exchange singleton that the application initialises.
		return k3wanSdkExchange.getK3wanInstance().GetStrNamePf();
	}

	public static String GetTempDirectory() {
		// Absolute path of the app cache directory; needs InitApplication first.
		return mAppContext.getCacheDir().getAbsolutePath();
	}

	public static String GetUUID() {
		// Builds a new random version-4 UUID on every call, so the value differs between calls.
		return UUID.randomUUID().toString();
	}

	public static int GetVersionCode() {
		// versionCode of this package. Any exception, including a null context, is printed and
		// gives 0.
		try {
			Context context = mAppContext;
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = null;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String GetVersionName() {
		// Returns an empty string when no context is set or the lookup fails.
		if (mAppContext == null)
			return "";

		String versionCode = "";
		try {
			Context context = mAppContext.getApplicationContext();
			PackageManager manager = context.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
			versionCode = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return versionCode;
	}

	public static void InitActivity(Activity activity) {
		// Registers the activity used for message forwarding, dialogs, notifications and network
		// queries. Also records the SDK level that GetMemoryStatus reads.
		mActivity = activity;
		mCurrentApiVersion = android.os.Build.VERSION.SDK_INT;
		Log.i("CCMirrorBridge", "curApiVersion=" + mCurrentApiVersion);
	}

	// 可能的情况，C#部分首次启动，已经获取到上下文 Context后，调用该函数进行保存
	public static void InitApplication(Context context) {
		// The debug pause runs before the context is stored, so calls made during it still see the
		// previous context.
		DebugWait();

		mAppContext = context;
	}

	// 显示一个飘过的提示
	public static void MessageBox(String content, String title, boolean bLong) {
		final String text = new String(content);
		// Title in brackets followed by the content: title Err and content Disk full give
		// "[Err]Disk full".
		final String caption = "[" + new String(title) + "]" + text;
		if (bLong) {
			// Each toast is shown from a new thread that prepares its own Looper, because Toast
			// needs one on the calling thread. Looper.loop then keeps that thread processing
			// messages until the Looper quits, once the toast has had time to hide.
			new Thread() {
				public void run() {
					Looper.prepare();
					Toast.makeText(CCMirrorBridge.GetAppContext(), caption, Toast.LENGTH_LONG).show();
					quitLooperAfterToast();
					Looper.loop();
				};
			}.start();
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					Toast.makeText(CCMirrorBridge.GetAppContext(), caption, Toast.LENGTH_SHORT).show();
					quitLooperAfterToast();
					Looper.loop();
				};
			}.start();
		}
	}

	// Quits the calling thread's Looper after the longest toast (3.5 s) and its fade, so that the
	// thread that showed the toast ends.
	private static void quitLooperAfterToast() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Looper.myLooper().quitSafely();
			}
		}, 5000);
	}
	
	public static void MessageWnd(String content, String title) {

		// Reads the activity once so the posted runnable uses the same instance; returns early
		// when there is none.
		final Activity activity = mActivity;
		if (activity == null)
			return;

		final String text = new String(content);
		final String caption = new String(title);
		// The dialog is built on the UI thread and cannot be cancelled. Its only button restarts
		// the app through CCMirrorUtil.RestartApp.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(caption).setMessage(text)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CCMirrorUtil.RestartApp(CCMirrorBridge.GetAppContext());
							}
						}).setCancelable(false).show();
			}
		});
	}

	// 开启刘海屏支持
	public static void NotchFit(final String notchScreenType_str) {
		NotchScreenType notchScreenType;
		try {
			// valueOf throws on null or unknown names, and the catch falls back to FULL_SCREEN.
			notchScreenType = NotchScreenType.valueOf(notchScreenType_str);
		} catch (Exception e) {
			notchScreenType = NotchScreenType.FULL_SCREEN;
		}

		Log.i("CCMirrorBridge", "NotchScreenType=" + notchScreenType.name());

		// The callback forwards the result to Unity as OnNotchFit, passing the enable flag, width,
		// height and manufacturer as strings.
		NotchFit.fit(mActivity, notchScreenType, new OnNotchCallBack() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				String isNotchEnable = Boolean.toString(notchProperty.isNotchEnable());
				String notchWidth = Integer.toString(notchProperty.getNotchWidth());
				String notchHeight = Integer.toString(notchProperty.getNotchHeight());
				String notchManufacturer = notchProperty.getManufacturer();

				CCMirrorActivity.SendMessageToUnity("OnNotchFit", isNotchEnable, notchWidth, notchHeight, notchManufacturer);
			}
		});
	}

	// 取消刘海屏支持
	public static void NotchFitUnUse() {
		NotchFit.fitUnUse(mActivity);
	}

	// 刘海屏支持信息返回
	public static void OnNotchFit(String notchInfo) {
		// Forwards the notch info as activity message 13 with the string payload.
		DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_NOTCHFIT, notchInfo);
	}

	// 刘海屏支持已经取消的返回
	public static void OnNotchFitUnUse() {
		// Forwards activity message 14 without a payload.
		DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_NOTCHFIT_UNUSE);
	}

	public static void RemoveAllLocalNotifications() {

		Context _context = CCMirrorBridge.GetAppContext();
		if (_context == null)
			return;
		
		Log.i("Unity", "RemoveAllLocalNotifications ");
		// Cancels all notifications currently posted by this app through NotificationManager.
		NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
	
	public static void RemoveLocalNotification(int idx) {
		Activity _context = CCMirrorBridge.GetActivity();
		if (_context == null)
			return;
		
		Log.i("Unity", "RemoveLocalNotification ");
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

        // Builds a broadcast PendingIntent for CCNotificationReceiver with request code idx and the
        // scheduling action, so that it matches the scheduled one, and hands it to AlarmManager.cancel.
        Intent intent = new Intent(_context, CCNotificationReceiver.class);
        intent.setAction(NOTIFICATION_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, idx, intent,
        		PendingIntent.FLAG_UPDATE_CURRENT );
        alarmManager.cancel(pendingIntent);
	}
	
	public static void ReportUserData(String key, String value) {
		// Forwards the key/value pair to the SDK exchange singleton that the application initialises.
		k3wanSdkExchange.getK3wanInstance().ReportUserData(key, value);
	}
	
	public static void SetLocalNotification(int newIdx, String title, String text, int delaySec) {
		
		// Schedules a one-shot broadcast to CCNotificationReceiver that wakes the device; title,
		// message and index travel as extras.
		Activity _context = CCMirrorBridge.GetActivity();
		if (_context == null)
			return;
		
		Log.i("Unity", "SetLocalNotification " + newIdx + "|" + title + " |" +  text + "|" + delaySec);
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(_context, CCNotificationReceiver.class);
        intent.setAction(NOTIFICATION_ACTION);
        // Lets the broadcast reach the app while it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        
        intent.putExtra("title", title);
        intent.putExtra("msg", text);
        intent.putExtra("idx", newIdx);
        
        // 一个间隔计数毫秒为间隔
        long delayMs = delaySec * 1000L;
        
        // delaySec 90 becomes 90000 ms past the current wall-clock time. From API 23 setExact is
        // used, and set on older releases. Reusing newIdx as request code with FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier pending intent with the same index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
	        		PendingIntent.getBroadcast(_context, newIdx, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
	        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
	        		PendingIntent.getBroadcast(_context, newIdx, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
	
	public static void SetRepeatLocalNotification(int newIdx, String title, String text,
			int delaySec, int reminder) {
		// Builds the same intent as SetLocalNotification, but the alarm repeats. delaySec 60 with
		// reminder 3600 fires after one minute, then about hourly.
		Activity _context = CCMirrorBridge.GetActivity();
		if (_context == null)
			return;
		
		Log.i("Unity", "SetRepeatLocalNotification " + newIdx + "|" + title + " |" +  text + "|" + delaySec + "|" + reminder);
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(_context, CCNotificationReceiver.class);
        intent.setAction(NOTIFICATION_ACTION);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        
        intent.putExtra("title", title);
        intent.putExtra("msg", text);
        intent.putExtra("idx", newIdx);
        
        // 一个间隔计数毫秒为间隔
        long delayMs = delaySec * 1000L;
        // Multiplying by 1000L widens to long before the product, so large second counts do not
        // overflow int.
        long reminderMs = reminder * 1000L;
        // From API 23 the repeat is inexact, so the system may shift the firing times; older
        // releases use setRepeating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, reminderMs, 
	        		PendingIntent.getBroadcast(_context, newIdx, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, reminderMs, 
					PendingIntent.getBroadcast(_context, newIdx, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	public static void ShowToast(String message) {
		// Ignores null or empty text and does nothing without an activity. Like any Toast, it must
		// be called on a thread with a Looper.
		if (message == null || message.isEmpty())
			return;

		if (mActivity != null) {
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		}
	}

	public static void WebViewCreate() {
		// The WebView methods forward directly to the CCWebViewUtil singleton.
		CCWebViewUtil.getInstance().createWebView();
	}

	public static void WebViewDestroy() {
		CCWebViewUtil.getInstance().destroyWebView();
	}

	public static void WebViewLoadUrl(String url) {
		CCWebViewUtil.getInstance().loadUrl(url);
	}

	public static void WebViewSetMargins(int left, int top, int right, int bottom) {
		CCWebViewUtil.getInstance().setWebViewMargins(left, top, right, bottom);
	}

	public static void WebViewSetVisibility(boolean bShow) {
		CCWebViewUtil.getInstance().setWebViewVisibility(bShow);
	}

	public static void onBackPressed() {
		// Forwards a back press as activity message 11.
		CCMirrorBridge.DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_BACKPRESSED);
	}
}
