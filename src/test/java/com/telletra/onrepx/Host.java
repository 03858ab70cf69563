/*
 * What Android does for the app, under Robolectric: it launches CCMirrorGame from the manifest
 * with the app's permissions granted or denied, and settles the app by running the main looper
 * in step with real time, the services and in-app activities the app starts, the permission
 * requests it makes (answered as the permissions stand) and the alarms that fall due. Activities
 * of other apps are only recorded in started.
 */
package com.telletra.onrepx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;
import cn.draritro.gamesdk.push.crypto.RsaUtils;

public class Host {
    private static PushServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> started = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    public ActivityController<CCMirrorGame> game;
    private boolean grant;
    private long clock = System.nanoTime();
    private int startId;

    /** The push server replacement on this machine, started once for the whole run. */
    public static synchronized PushServer server() throws Exception {
        if (server == null) {
            server = new PushServer(80);
        }
        RsaUtils.publicKey = server.publicKey();
        return server;
    }

    public Host(boolean grant) throws Exception {
        freshProcess();
        this.grant = grant;
        if (grant) {
            shadowOf(app).grantPermissions(permissions());
        } else {
            shadowOf(app).denyPermissions(permissions());
        }
    }

    public CCMirrorGame launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        game = Robolectric.buildActivity(CCMirrorGame.class, intent).setup();
        activities.add(game.get());
        return game.get();
    }

    public String[] permissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        return info.requestedPermissions;
    }

    /** Settles for at least millis of real time, then until condition holds or 10 s have passed. */
    public boolean settle(long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long limit = end + 10000;
        while (true) {
            step();
            long now = System.currentTimeMillis();
            if (now >= end && (condition == null || condition.getAsBoolean())) {
                return true;
            }
            if (now >= limit) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public void settle(long millis) throws Exception {
        settle(millis, null);
    }

    private void step() throws Exception {
        for (int i = 0; i < 20 && runHost(); i++) {
            // until the host has nothing left to do
        }
    }

    private boolean runHost() throws Exception {
        boolean busy = false;
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, ++startId).destroy();
            busy = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue; // the system's permission dialog, answered below
            }
            started.add(intent);
            busy = true;
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                say("started " + intent.getComponent().getClassName());
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup().get());
            } else {
                say("started outside the app: " + intent);
            }
        }
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.get(activity) != request) {
                answered.put(activity, request);
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
                }
                say("permission request answered: " + String.join(",", request.requestedPermissions)
                        + (grant ? " granted" : " denied"));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                busy = true;
            }
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
                busy = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return busy;
    }

    /** A new process: the app's singletons and session state start empty. */
    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{cn.draritro.gamesdk.push.impl.PushManager2.class,
                com.igexin.push.core.report.ReportManager.class, com.igexin.sdk.PushManager.class,
                cn.draritro.gamesdk.KKKGameSdk.class, cn.draritro.tools.volley.VolleySingleton.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        platform.k3wan.android.k3wanMirrorActivity.g_sUserId = "";
        platform.k3wan.android.k3wanMirrorActivity.g_bRelogin = false;
        platform.k3wan.android.k3wanMirrorActivity.g_sDeviceId = "";
    }

    /** The messages the game has received, as encoded. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg.substring("RootGame.OnBridgeMessage(".length(), item.msg.length() - 1));
        }
        return messages;
    }

    public static boolean logged(String tag, String part) {
        return count(tag, part) > 0;
    }

    public static int count(String tag, String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(part) ? 1 : 0;
        }
        return n;
    }

    private static void say(String line) {
        if (ShadowLog.stream != null) {
            ShadowLog.stream.println(line);
        }
    }
}
