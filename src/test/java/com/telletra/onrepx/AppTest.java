/*
 * Robolectric tests start the app through Host and check what the CCMirrorBridge, CCMirrorActivity
 * and CCMirrorUtil entry points answer or do. Each test builds a new Host, whose flag grants
 * permissions as AppStart passes it, and launches CCMirrorGame where the test needs the game. It
 * then calls settle so that posted work runs, and asserts on the log (logged, count), on the
 * messages sent to Unity (unity) or on the shadow state of system services. Unity messages take
 * the form Name{#t1}arg{#t2}arg{#t2}.
 */
package com.telletra.onrepx;

import static com.telletra.onrepx.Host.count;
import static com.telletra.onrepx.Host.logged;
import static com.telletra.onrepx.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodor.android.CCMirrorActivity;
import com.solrodor.android.CCMirrorBridge;
import com.solrodor.android.CCMirrorUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.k3wan.android.k3wanMirrorApplication;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsSdksInTheMainProcessOnly() throws Exception {
        Host host = new Host(true);
        // The bridge must hand back the application context, and the platform title must be
        // "k3wan".
        assertEquals(host.app.getApplicationContext(), CCMirrorBridge.GetAppContext());
        assertEquals("k3wan", CCMirrorBridge.GetPfTitle());
        assertTrue(logged("KKKGameSdk", "attachBaseContext com.telletra.onrepx"));
        assertTrue(logged("KKKGameSdk", "initApplication com.telletra.onrepx"));
        assertTrue(logged("KKKPush", "KKK_PUSH_APPID=kkk10001"));

        // The only process listed has this pid but the push-service name, so this process no
        // longer looks like the app's main process.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.telletra.onrepx:pushservice", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(other));
        // This second application goes through attachBaseContext and then onCreate, the order the
        // framework uses.
        k3wanMirrorApplication second = new k3wanMirrorApplication();
        second.attachBaseContext(host.app.getBaseContext());
        second.onCreate();
        assertTrue(logged("Application", "not app proc | "));
        // A count of 1 shows that the second onCreate logged "not app proc" and did not initialize
        // the SDK again.
        assertEquals(1, count("KKKGameSdk", "initApplication"));
    }

    @Test
    public void gameScreenHostsThePlayerFullScreenWithTheSplash() throws Exception {
        Host host = new Host(true);
        CCMirrorGame game = host.launch();
        // The player is read as child 0 of the content frame, so this relies on it being the first
        // view added.
        UnityPlayer player = player(game);
        assertEquals(game, CCMirrorBridge.GetActivity());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // The bridge joins real width and height with "|", so a 1080 by 1920 screen gives
        // "1080|1920".
        Point real = CCMirrorUtil.GetDeviceRect(game);
        assertEquals(real.x + "|" + real.y, CCMirrorBridge.GetDeviceDisplayRect());
        // Until the game reports ready, the splash is the player's first child and is as wide as
        // the real screen.
        ImageView splash = (ImageView) player.getChildAt(0);
        assertNotNull(splash.getDrawable());
        assertEquals(real.x, splash.getLayoutParams().width);
        host.settle(0);
        // contains matches a whole message: init succeeded, then 1001 and onrepx01, each argument
        // ending in {#t2}.
        assertTrue(unity().contains("OnSdkInit{#t1}true{#t2}1001{#t2}onrepx01{#t2}"));
    }

    @Test
    public void splashClosesOnGameReadyAndShowsAgain() throws Exception {
        Host host = new Host(true);
        CCMirrorGame game = host.launch();
        CCMirrorActivity.DoGameReady("ready");
        // The splash is removed through posted work, so settle gets the condition and reports
        // whether the player ends up with no children.
        assertTrue(host.settle(0, () -> player(game).getChildCount() == 0));
        CCMirrorBridge.DoShowSplash();
        host.settle(0);
        assertTrue(player(game).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void bridgeProtocolEncodesAndDecodes() {
        // A null argument is written as the text "null", and every argument ends with {#t2}.
        assertEquals("C{#t1}a{#t2}null{#t2}", CCMirrorUtil.EncodeBridgeMessage("C", "a", null));
        // Decoding splits only on {#t2}, turns {empty} into "", and leaves {#t1} inside an
        // argument as it is. The trailing separator adds no empty last element.
        assertEquals(Arrays.asList("a", "", "b{#t1}c"), Arrays.asList(CCMirrorUtil.ArgsDecode("a{#t2}{empty}{#t2}b{#t1}c{#t2}")));
        // A null input decodes to one empty string, not to an empty array.
        assertEquals(Arrays.asList(""), Arrays.asList(CCMirrorUtil.ArgsDecode(null)));
        CCMirrorActivity.SendToUnityBridgeRoot(null, null);
        // With a null name and null arguments, the log shows the message going to RootGame as
        // "empty()".
        assertTrue(logged("UnitySendMessage", "RootGame.empty()"));
    }

    @Test
    public void queriesAnswerFromTheRunningApp() throws Exception {
        Host host = new Host(true);
        host.launch();
        assertEquals("onrepx", CCMirrorBridge.GetAppName());
        assertEquals("com.telletra.onrepx", CCMirrorBridge.GetPackageName());
        assertEquals(BuildConfig.VERSION_CODE, CCMirrorBridge.GetVersionCode());
        assertEquals(BuildConfig.VERSION_NAME, CCMirrorBridge.GetVersionName());
        // Model, brand and manufacturer are joined with "|," between each pair.
        assertEquals(Build.MODEL + "|," + Build.BRAND + "|," + Build.MANUFACTURER, CCMirrorBridge.GetDeviceInfo());
        // Free space is reported as a bare digit count for the cache directory, which is also the
        // temp directory.
        assertTrue(CCMirrorBridge.GetDiskSpaceFreeSize(CCMirrorBridge.GetTempDirectory()).matches("\\d+"));
        assertEquals(host.app.getCacheDir().getAbsolutePath(), CCMirrorBridge.GetTempDirectory());
        // Four comma-separated numbers are expected, and the last must not start with 0; for
        // example "512.5,1024,2048,4096" matches.
        assertTrue(CCMirrorBridge.GetMemoryStatus().matches("[0-9.]+,[0-9.]+,[0-9.]+,[1-9][0-9.]*"));
        // Each GetUUID call returns a new value.
        assertNotEquals(CCMirrorBridge.GetUUID(), CCMirrorBridge.GetUUID());
    }

    @Test
    public void networkIdentityFollowsTheActiveNetwork() throws Exception {
        Host host = new Host(true);
        host.launch();
        assertNotNull(CCMirrorBridge.GetImei());
        assertNotNull(CCMirrorBridge.GetMacAddress());
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi maps to 1, mobile to 2, and no active network to 0.
        assertEquals(1, CCMirrorBridge.GetNetworkState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, CCMirrorBridge.GetNetworkState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, CCMirrorBridge.GetNetworkState());
        // After InitActivity(null), the MAC answer is the fixed "02:00:00:00:00:00" and the
        // network state stays 0.
        CCMirrorBridge.InitActivity(null);
        assertEquals("02:00:00:00:00:00", CCMirrorBridge.GetMacAddress());
        assertEquals(0, CCMirrorBridge.GetNetworkState());
    }

    @Test
    public void localNotificationsAreScheduledPostedAndRemoved() throws Exception {
        Host host = new Host(true);
        host.launch();
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The last argument is a delay in seconds: the alarm is due 1 s ahead, so settling 1200 ms
        // lets it fire and post notification id 1.
        CCMirrorBridge.SetLocalNotification(1, "Title", "Text", 1);
        assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(alarms).peekNextScheduledAlarm().type);
        host.settle(1200);
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens CCMirrorGame, because the receiver builds it from the app's
        // launch intent.
        assertEquals(CCMirrorGame.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // A one-shot alarm leaves the schedule once it has fired.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        CCMirrorBridge.SetRepeatLocalNotification(2, "Daily", "Come back", 60, 3600);
        // The repeat interval is given in seconds: 3600 becomes 3,600,000 ms.
        assertEquals(3600000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
        // Removing id 2 cancels its repeating alarm. RemoveAll then clears the posted notification
        // id 1 as well.
        CCMirrorBridge.RemoveLocalNotification(2);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        CCMirrorBridge.RemoveAllLocalNotifications();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void toastsAndTheMessageWindowWhoseOkRestartsTheApp() throws Exception {
        Host host = new Host(true);
        CCMirrorGame game = host.launch();
        CCMirrorBridge.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The loopers are recorded before MessageBox, so the one it creates can be found
        // afterwards as the only new one.
        List<Looper> loopers = new ArrayList<>(ShadowLooper.getAllLoopers());
        CCMirrorBridge.MessageBox("Disk full", "Err", false);
        // With false, MessageBox shows a toast in the form "[title]text", here "[Err]Disk full".
        assertTrue(host.settle(0, () -> "[Err]Disk full".equals(ShadowToast.getTextOfLatestToast())));
        Thread toastThread = ShadowLooper.getAllLoopers().stream().filter(l -> !loopers.contains(l)).findFirst().get().getThread();
        // Advancing the main clock 5 s lets the toast time out. After that, the test expects the
        // toast's thread to end within the 5 s join.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        toastThread.join(5000);
        assertFalse(toastThread.isAlive());
        CCMirrorBridge.MessageWnd("Update ready", "Notice");
        host.settle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        // Pressing OK on the MessageWnd dialog must start CCMirrorGame again with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(0);
        Intent restart = host.started.get(0);
        assertEquals(CCMirrorGame.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void notchFitAnswersTheGameAndIsUndone() throws Exception {
        Host host = new Host(true);
        CCMirrorGame game = host.launch();
        // An unknown notch type still answers false with zero sizes and the manufacturer, and
        // still switches the window to short-edges cutout mode.
        CCMirrorBridge.OnNotchFit("no such type");
        host.settle(0);
        assertTrue(unity().contains("OnNotchFit{#t1}false{#t2}0{#t2}0{#t2}" + Build.MANUFACTURER + "{#t2}"));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // OnNotchFitUnUse puts the cutout mode back to the default.
        CCMirrorBridge.OnNotchFitUnUse();
        host.settle(0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void webViewOverlayIsCreatedDrivenAndDestroyed() throws Exception {
        Host host = new Host(true);
        CCMirrorGame game = host.launch();
        ViewGroup content = game.findViewById(android.R.id.content);
        CCMirrorBridge.WebViewCreate();
        host.settle(0);
        assertTrue(unity().contains("OnWebViewCreate{#t1}"));
        // Child 0 of content is the player. The web view sits inside a FrameLayout added as child
        // 1 and stays GONE until it is made visible.
        WebView web = (WebView) ((FrameLayout) content.getChildAt(1)).getChildAt(0);
        assertEquals(View.GONE, web.getVisibility());
        CCMirrorBridge.WebViewLoadUrl("https://example.com/notice");
        // The second margin argument is the top margin, as the check below shows.
        CCMirrorBridge.WebViewSetMargins(1, 2, 3, 4);
        CCMirrorBridge.WebViewSetVisibility(true);
        host.settle(0);
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        assertEquals(2, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, web.getVisibility());
        CCMirrorBridge.WebViewDestroy();
        host.settle(0);
        // Destroying the overlay removes its frame, leaving only the player.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void backPressIsOnlyLogged() throws Exception {
        Host host = new Host(true);
        CCMirrorGame game = host.launch();
        // The bridge's back press only writes a log line; the game must not start finishing.
        CCMirrorBridge.onBackPressed();
        host.settle(0);
        assertTrue(logged("CCMirrorActivity", "onBackPressed"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void processHelpersAnswerForTheRunningApp() throws Exception {
        // Permissions are not granted here, so CAMERA starts out denied.
        Host host = new Host(false);
        CCMirrorGame game = host.launch();
        // The answer is 1 for this running package and -1 for a package that is not running.
        assertEquals(1, CCMirrorUtil.IsAppAlive(game, "com.telletra.onrepx"));
        assertEquals(-1, CCMirrorUtil.IsAppAlive(game, "com.other.app"));
        assertTrue(CCMirrorUtil.IsAppProcess(game));
        assertEquals("com.telletra.onrepx", CCMirrorUtil.GetCurProcessName(game));
        assertEquals(CCMirrorUtil.GetDeviceRect(game), CCMirrorUtil.GetDisplayRect(game));
        assertFalse(CCMirrorUtil.checkPermission(game, "android.permission.CAMERA"));
        // A grant made on the application shadow changes the answer checked through the activity.
        shadowOf(host.app).grantPermissions("android.permission.CAMERA");
        assertTrue(CCMirrorUtil.checkPermission(game, "android.permission.CAMERA"));
    }

    /**
     * The player is child 0 of the content frame, as the splash checks above also assume.
     */
    private static UnityPlayer player(CCMirrorGame game) {
        return (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }
}
