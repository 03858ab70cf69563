/*
 * What Android does for the app, under Robolectric: it launches CCMirrorGame from the manifest
 * with the app's permissions granted or denied, gives the app this machine's free disk space and
 * memory, and settles the app by running the main looper in step with real time, the services and
 * in-app activities the app starts, the pause, stop and destroy of those that finish, the
 * permission requests it makes (answered as the permissions stand) and the alarms that fall due.
 * Activities of other apps are only recorded in started, but for the WeChat stand-in, which
 * answers each share by starting the app's wxapi.WXEntryActivity with errCode 0. The toasts and
 * dialogs that show are told to the start.
 */
package com.telletra.onrepx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import pushserver.PushServer;
import cn.draritro.gamesdk.push.crypto.RsaUtils;

/**
 * Drives the app the way Android would under Robolectric, one round at a time. Each instance
 * resets the app's static state and sets the permissions, so a test should build a new Host before
 * it launches the game.
 */
public class Host {
    /**
     * Static and shared by every Host in the run, so the listening socket is bound only once, on
     * port 443.
     */
    private static PushServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> started = new ArrayList<>();
    /**
     * Holds one controller per activity the host set up, in start order, with the launched game
     * first. Destroyed activities stay in the list, so indexes into activities() stay stable.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Maps each activity to the last permission request it was answered for, compared by
     * reference. A new request object, even one asking for the same permissions, is answered
     * again, while the same object is never answered twice.
     */
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    private final List<Dialog> toldDialogs = new ArrayList<>();
    /**
     * Counts the shown toasts already logged; it is an index into Robolectric's growing list of
     * shown toasts.
     */
    private int toldToasts;
    public ActivityController<CCMirrorGame> game;
    /**
     * Only picks the wording of the log line. The permission results themselves come from
     * checkSelfPermission, which reflects the grant or deny made in the constructor.
     */
    private boolean grant;
    private boolean wechat;
    /**
     * Holds the real-time point, in nanoseconds, up to which the main looper has been advanced.
     * runHost moves it forward by the real time that has passed since then.
     */
    private long clock = System.nanoTime();
    /**
     * Feeds onStartCommand a rising start id: 1 for the first service start in this host, then 2,
     * and so on.
     */
    private int startId;

    /** The push server replacement on this machine, started once for the whole run, and trusted. */
    public static synchronized PushServer server() throws Exception {
        if (server == null) {
            server = new PushServer(443);
            // Makes every HttpsURLConnection in the JVM use the server's TLS context, so HTTPS
            // calls from the app reach and trust this local server.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        }
        // Runs on every call, not only on creation. That way a public key a test swapped into
        // RsaUtils is put back before the next launch.
        RsaUtils.publicKey = server.publicKey();
        return server;
    }

    public Host(boolean grant) throws Exception {
        // The singletons must be cleared before the permissions are set and before anything
        // launches, or the app would reuse state from an earlier test.
        freshProcess();
        this.grant = grant;
        if (grant) {
            // Grants every permission the manifest requests, all at once. A Host made with false
            // denies all of them instead, so nothing is ever partly granted.
            shadowOf(app).grantPermissions(permissions());
        } else {
            shadowOf(app).denyPermissions(permissions());
        }
        machineFigures();
    }

    /** The app's activities that the host has started, in order. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : controllers) {
            activities.add(controller.get());
        }
        return activities;
    }

    /**
     * Starts the game through the manifest's launcher intent. setup() takes it through create,
     * start and resume before returning. Because its controller is added first,
     * activities().get(0) is always the game.
     */
    public CCMirrorGame launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        game = Robolectric.buildActivity(CCMirrorGame.class, intent).setup();
        controllers.add(game);
        return game.get();
    }

    /** Installs the WeChat stand-in: an app com.tencent.mm with a launcher activity. */
    public void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        wechat = true;
    }

    /** The free space of this machine's file systems, each at its mount point, and its memory. */
    private void machineFigures() throws Exception {
        // Each line of /proc/self/mounts is "device mountpoint type options ...". The second field
        // is the path registered with StatFs, so a StatFs on any mount point reports that file
        // system's real figures.
        for (String line : Files.readAllLines(Paths.get("/proc/self/mounts"))) {
            String mount = line.split(" ")[1];
            File root = new File(mount);
            ShadowStatFs.registerStats(mount, blocks(root.getTotalSpace()), blocks(root.getFreeSpace()),
                    blocks(root.getUsableSpace()));
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // /proc/meminfo gives kB, so the values are multiplied by 1024. For example, "MemTotal:
        // 16318412 kB" splits into ["MemTotal:", "16318412", "kB"] and becomes 16710053888 bytes.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] words = line.split("\\s+");
            if (words[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(words[1]) * 1024;
            } else if (words[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(words[1]) * 1024;
            }
        }
        // The kernel's low-memory mark stands for the threshold below which Android kills apps.
        memory.threshold = Long.parseLong(Files.readAllLines(Paths.get("/proc/sys/vm/min_free_kbytes")).get(0).trim()) * 1024;
        // The app sees low memory whenever available memory is at or below that mark, matching how
        // Android's MemoryInfo.lowMemory is read.
        memory.lowMemory = memory.availMem <= memory.threshold;
        ((ShadowActivityManager) Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE))).setMemoryInfo(memory);
    }

    /**
     * Turns bytes into StatFs blocks, because registerStats takes int block counts. A file system
     * with more than Integer.MAX_VALUE blocks is reported as exactly Integer.MAX_VALUE blocks, not
     * as a wrapped negative number.
     */
    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    public String[] permissions() throws Exception {
        // Reads the permissions declared in the merged manifest under test.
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
            // The pause gives the app's background threads, such as network calls to the push
            // server, real time to make progress between rounds.
            Thread.sleep(20);
        }
    }

    public void settle(long millis) throws Exception {
        settle(millis, null);
    }

    private void step() throws Exception {
        // Repeats rounds while the previous one found work, so a started activity's own starts and
        // requests are handled in the same step. The limit of 20 keeps work that keeps coming back
        // from spinning forever.
        for (int i = 0; i < 20 && runHost(); i++) {
            // until the host has nothing left to do
        }
        tell();
    }

    /**
     * Does one pass over everything Android would do on the app's behalf and returns whether any
     * of it happened. Order matters: services and activities started in this pass are set up
     * before finished activities, permission requests and alarms are looked at.
     */
    private boolean runHost() throws Exception {
        boolean busy = false;
        long now = System.nanoTime();
        // Moves the main looper's clock forward by the real time that has passed, so posts delayed
        // by N ms fall due after N real milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The intent must name an explicit component whose class is a Service, or this line
            // throws.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each start request becomes its own service instance, driven through create, one
            // onStartCommand and destroy within this pass.
            Robolectric.buildService(type, intent).create().startCommand(0, ++startId).destroy();
            busy = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                continue; // the system's permission dialog, answered below
            }
            started.add(intent);
            busy = true;
            // An intent with no component counts as outside the app, since its package is null.
            String pkg = intent.getComponent() == null ? null : intent.getComponent().getPackageName();
            if (app.getPackageName().equals(pkg)) {
                start(intent);
            } else {
                say("started outside the app: " + intent);
                if (wechat && "com.tencent.mm".equals(pkg)) {
                    say("WeChat answers the share with errCode 0");
                    // Starts the app's own WXEntryActivity by class name with errCode 0. This
                    // stands in for WeChat's return from a share, which the SDK stub reads in
                    // handleWXIntent.
                    start(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtra("errCode", 0));
                }
            }
        }
        for (ActivityController<? extends Activity> controller : controllers) {
            // The isDestroyed check means each finishing activity is taken down only once, even
            // though its controller stays in the list.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                say("finished " + controller.get().getClass().getName());
                controller.pause().stop().destroy();
                busy = true;
            }
        }
        for (Activity activity : activities()) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.get(activity) != request) {
                answered.put(activity, request);
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    // Each permission is answered with its current state, PERMISSION_GRANTED or
                    // PERMISSION_DENIED, so the answer matches what the constructor granted or
                    // denied.
                    results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
                }
                say("permission request answered: " + String.join(",", request.requestedPermissions)
                        + (grant ? " granted" : " denied"));
                // Delivers the result straight to the activity, as Android would once its
                // permission dialog closes.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                busy = true;
            }
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Fires every scheduled alarm whose trigger time, in wall-clock milliseconds, is at or
            // before now.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
                busy = true;
            }
        }
        // Runs what became due on the main looper through the work above, for example callbacks
        // posted by a service or an alarm.
        shadowOf(Looper.getMainLooper()).idle();
        return busy;
    }

    private void start(Intent intent) throws Exception {
        say("started " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start and resume in one go; the intent's
        // class must be an Activity.
        controllers.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Tells the start each toast and dialog that has shown since it was last told. */
    private void tell() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Picks up at the first toast not yet logged, so each toast is logged exactly once.
        for (; toldToasts < toasts.size(); toldToasts++) {
            Toast toast = toasts.get(toldToasts);
            // The toast text is read from the shadow's private field by reflection.
            say("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text")
                    + (toast.getDuration() == Toast.LENGTH_LONG ? " (long)" : " (short)"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is logged once, the first time a step sees it showing, and never again even
            // if it is shown a second time.
            if (dialog.isShowing() && !toldDialogs.contains(dialog)) {
                toldDialogs.add(dialog);
                ShadowDialog shadow = Shadow.extract(dialog);
                StringBuilder line = new StringBuilder("dialog: " + shadow.getTitle());
                // Only alert dialogs have a message to read; other dialogs log just their title
                // and buttons.
                CharSequence message = shadow instanceof ShadowAlertDialog ? ((ShadowAlertDialog) shadow).getMessage() : null;
                if (message != null && message.length() > 0) {
                    line.append(" / ").append(message);
                }
                for (Button button : buttons(dialog)) {
                    line.append(" [").append(button.getText()).append("]");
                }
                say(line.toString());
            }
        }
    }

    /** A dialog's buttons that show. */
    public static List<Button> buttons(Dialog dialog) {
        // Lists the buttons in positive, negative, neutral order. getButton gives null for a
        // button the dialog does not have, and isShown drops any button that is not visible on
        // screen.
        List<Button> buttons = new ArrayList<>();
        if (dialog instanceof AlertDialog) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.isShown()) {
                    buttons.add(button);
                }
            }
        }
        return buttons;
    }

    /** A new process: the app's singletons and session state start empty. */
    public static void freshProcess() throws Exception {
        // Each listed class must declare a static field named instance, or this throws
        // NoSuchFieldException. Setting it to null makes the next getInstance() build a new
        // object.
        for (Class<?> type : new Class<?>[]{cn.draritro.gamesdk.push.impl.KKKPushManager.class,
                com.igexin.push.core.report.ReportManager.class, com.igexin.sdk.PushManager.class,
                cn.draritro.gamesdk.KKKGameSdk.class, cn.draritro.tools.volley.VolleySingleton.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A launch waits for g_sDeviceId to stop being empty, so it has to start out empty.
        platform.k3wan.android.k3wanMirrorActivity.g_sUserId = "";
        platform.k3wan.android.k3wanMirrorActivity.g_bRelogin = false;
        platform.k3wan.android.k3wanMirrorActivity.g_sDeviceId = "";
    }

    /** The messages the game has received, as encoded. */
    public static List<String> unity() {
        // Keeps what lies between the prefix and the last character of each log line. For example,
        // "RootGame.OnBridgeMessage(abc)" gives "abc". The prefix is cut by its length without
        // being checked.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg.substring("RootGame.OnBridgeMessage(".length(), item.msg.length() - 1));
        }
        return messages;
    }

    public static boolean logged(String tag, String part) {
        return count(tag, part) > 0;
    }

    /**
     * Counts matching log entries, not occurrences: an entry that contains part twice still counts
     * once.
     */
    public static int count(String tag, String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(part) ? 1 : 0;
        }
        return n;
    }

    private static void say(String line) {
        // The host's narration only appears when a test has set ShadowLog.stream, for example to
        // System.out.
        if (ShadowLog.stream != null) {
            ShadowLog.stream.println(line);
        }
    }
}
