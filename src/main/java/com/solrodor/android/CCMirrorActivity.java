/*
 * Hosts the Unity player in an Android activity that keeps the screen on, hides the system bars
 * and shows a splash sequence until the game reports it is ready. Callers post integer codes
 * through SendActivityMessage to a Handler, and OnActivityMessage turns each code into an exit,
 * back, splash or notch-fit action. The device size measured in onCreate is kept in static fields
 * and reused for added views and after configuration changes. Messages to Unity go through
 * SendMessageToUnity, which encodes them and delivers them to the RootGame object's
 * OnBridgeMessage method.
 */
package com.solrodor.android;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class CCMirrorActivity extends UnityPlayerActivity {
	public static final int ACTIVITY_MESSAGE_USER = 200;

	public static final int ACTIVITY_MESSAGE_EXIT = 1;
	public static final int ACTIVITY_MESSAGE_BACKPRESSED = 11;
	public static final int ACTIVITY_MESSAGE_GAME_READY = 12;
	public static final int ACTIVITY_MESSAGE_NOTCHFIT = 13;
	public static final int ACTIVITY_MESSAGE_NOTCHFIT_UNUSE = 14;
	public static final int ACTIVITY_MESSAGE_SPLASH_SHOW = 15;
	public static final int ACTIVITY_MESSAGE_SPLASH_NEXT = 16;
	public static final int ACTIVITY_MESSAGE_SPLASH_DISAPPEAR = 17;

	/**
	 * Created lazily by OnSplashShow; the next, disappear and close methods return without effect
	 * while it is still null.
	 */
	private CCSplashView mSplashView = null;
	/**
	 * Passed with mSplashTypeList to SetSplashInfo on the first OnSplashShow; subclasses can
	 * replace both arrays in InitSplashInfo, which runs before that call.
	 */
	protected String[] mSplashNameList = { "ic_splash", "ic_splash2" };
	protected int[] mSplashTypeList = { CCSplashView.SPLASH_IMAGE_RES, CCSplashView.SPLASH_IMAGE_RES, };

	/**
	 * Set only in onCreate from CCMirrorUtil.GetDeviceRect; both stay 0 until then, so an earlier
	 * AddViewToUnityPlayer would pass a 0 by 0 size.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private static final String LogTag = "Unity";

	/**
	 * Empty hook that onCreate calls just before the first OnSplashShow, so an override can still
	 * change the splash lists in time.
	 */
	protected void InitSplashInfo() {

	}

	public boolean IsUnityPlayerValid() {
		return mUnityPlayer != null;
	}

	// 设置视图隐藏虚拟按键
	public void setViewSystemUiVisibility(View v) {
		// onResume, window focus gain and volume key releases all call back into this method to
		// reapply the same flags.
		if (v != null) {
			// 隐藏虚拟按键
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	// 设置当前窗口隐藏虚拟按键
	public void setViewSystemUiVisibility() {
		View v = getWindow().getDecorView();
		setViewSystemUiVisibility(v);
	}

	public void AddViewToUnityPlayer(ImageView v) {
		// Sizes the added view to the device rectangle recorded in onCreate.
		mUnityPlayer.addView(v, screenWidth, screenHeight);

		// 隐藏虚拟按键
		setViewSystemUiVisibility(v);
	}

	public void RemoveViewFromUnityPlayer(ImageView v) {
		mUnityPlayer.removeView(v);
	}

	// Java消息映射处理
	private Handler m_activityHandler = new Handler() {
		// Overrides dispatchMessage rather than handleMessage, so every message goes straight to
		// OnActivityMessage on the looper of the thread that built the activity.
		@Override
		public void dispatchMessage(Message msg) {
			OnActivityMessage(msg);
		};
	};

	// 向Java发送消息
	public void SendActivityMessage(int msg) {
		m_activityHandler.sendEmptyMessage(msg);
	}

	public void SendActivityMessage(int msg, Object obj) {
		Message m = new Message();
		m.obj = obj;
		m.what = msg;
		m_activityHandler.sendMessage(m);
	}

	// Java消息处理
	protected void OnActivityMessage(Message msg) {
		// Codes not listed here, such as ACTIVITY_MESSAGE_USER, are ignored; subclasses can
		// override this method to handle them.
		switch (msg.what) {
		case ACTIVITY_MESSAGE_EXIT:
			OnExit();
			break;
		case ACTIVITY_MESSAGE_BACKPRESSED:
			onBackPressed();
			break;
		case ACTIVITY_MESSAGE_GAME_READY:
			// The game-ready code closes the splash outright instead of stepping to the next
			// image.
			CloseSplash();
			break;
		case ACTIVITY_MESSAGE_NOTCHFIT:
			// Reads obj, so this code must be sent through the two-argument SendActivityMessage
			// with a non-null object.
			OnNotchFit(msg.obj.toString());
			break;
		case ACTIVITY_MESSAGE_NOTCHFIT_UNUSE:
			OnNotchFitUnUse();
			break;
		case ACTIVITY_MESSAGE_SPLASH_SHOW:
			OnSplashShow();
			break;
		case ACTIVITY_MESSAGE_SPLASH_NEXT:
			OnSplashNext();
			break;
		case ACTIVITY_MESSAGE_SPLASH_DISAPPEAR:
			OnSplashDisappear();
			break;
		}
	}

	// 发送Unity消息
	public static void SendMessageToUnity(String logic, String... args) {
		String message = CCMirrorUtil.EncodeBridgeMessage(logic, args);
		SendToUnityBridgeRoot("OnBridgeMessage", message);
	}

	public static void SendToUnityBridgeRoot(String method, String message) {
		// A null method or message is replaced with "empty" or "", so UnitySendMessage always
		// receives non-null strings.
		if (method == null) {
			method = "empty";
		}
		if (message == null) {
			message = "";
		}
		UnityPlayer.UnitySendMessage("RootGame", method, message);
	}

	public static void DoGameReady(String msg) {
		// Hands the game-ready code to CCMirrorBridge.DoActiveSendMessage; the msg argument is not
		// passed on.
		CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_GAME_READY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏虚拟按键
		setViewSystemUiVisibility();

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The bridge receives the activity before the screen size is measured and before the
		// splash is shown.
		CCMirrorBridge.InitActivity(this);

		// Measured once here; onConfigurationChanged and AddViewToUnityPlayer reuse these values
		// instead of measuring again.
		Point v = CCMirrorUtil.GetDeviceRect(this);
		screenWidth = v.x;
		screenHeight = v.y;

		Log.i("Unity", "----> device origin rect=" + screenWidth + "x" + screenHeight);

		InitSplashInfo();
		OnSplashShow();
	}

	// 初始化闪屏
	public void OnSplashShow() {
		// Only the first call builds the view and hands over the lists; later calls reuse it, so
		// changes to the lists after that point are not seen.
		if (mSplashView == null) {
			mSplashView = new CCSplashView();
			mSplashView.SetActivity(this);

			mSplashView.SetSplashInfo(mSplashNameList, mSplashTypeList);
		}
		mSplashView.OnSplashShow();
	}

	// 换下一个闪屏
	public void OnSplashNext() {
		if (mSplashView == null)
			return;
		mSplashView.OnSplashNext();
	}

	// 消失闪屏
	public void OnSplashDisappear() {
		if (mSplashView == null)
			return;
		mSplashView.OnSplashDisappear();
	}

	/**
	 * Posts through the Handler, so the step runs on the Handler's thread whichever thread calls
	 * this.
	 */
	public void DoSendNextSplashMessage() {
		SendActivityMessage(ACTIVITY_MESSAGE_SPLASH_NEXT);
	}

	public void DoSendDisappearSplashMessage() {
		SendActivityMessage(ACTIVITY_MESSAGE_SPLASH_DISAPPEAR);
	}

	public void CloseSplash() {
		if (mSplashView == null)
			return;
		mSplashView.CloseSplash();
	}

	public void DoSendGameReadyMessage() {
		SendActivityMessage(ACTIVITY_MESSAGE_GAME_READY);
	}

	// 运行环境变化监听
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Forces the Unity view back to the size measured in onCreate, so it keeps that size
		// across configuration changes.
		mUnityPlayer.getView().getLayoutParams().width = screenWidth;
		mUnityPlayer.getView().getLayoutParams().height = screenHeight;

		Log.i("Unity", "----> device origin rect=" + screenWidth + "x" + screenHeight);
	}

	protected void OnExit() {
		CCMirrorBridge.Exit();
	}

	// 刘海屏适配
	protected void OnNotchFit(String msg) {
		CCMirrorBridge.NotchFit(msg);
	}

	// 刘海屏适配
	protected void OnNotchFitUnUse() {
		CCMirrorBridge.NotchFitUnUse();
	}

	// 屏蔽操作
	@Override
	public void onBackPressed() {
		// Logs only and never calls super, so neither the Back key nor
		// ACTIVITY_MESSAGE_BACKPRESSED finishes the activity.
		Log.i("CCMirrorActivity", "onBackPressed");
	}

	@Override
	protected void onResume() {
		// Reapplies the immersive flags each time the activity returns to the foreground.
		setViewSystemUiVisibility();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 隐藏虚拟按键
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Flags are reapplied only when focus is gained; losing focus leaves them untouched.
		if (hasFocus)
			setViewSystemUiVisibility();
		super.onWindowFocusChanged(hasFocus);
	}

	// 音量隐藏虚拟按键
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Both volume keys reapply the flags on release, and the event still reaches super.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			setViewSystemUiVisibility();
		}
		return super.onKeyUp(keyCode, event);
	}
}
