/*
 * The start: runs the app as Android and the game's scripts do. It starts the push server
 * replacement, creates the application and launches CCMirrorGame from the manifest (permissions
 * granted unless -Dstart.deny=true, with the WeChat stand-in if -Dstart.wechat=true), then performs
 * each line of -Dstart.calls: a Unity-side call "Class.Method arg ..." (where null and "" stand for
 * those values), "tap LABEL", which presses that button on the dialog that shows, or "key NAME",
 * which sends that key to the activity on top. It prints each return value, the app's log, the
 * toasts and dialogs that show and every message that reaches UnitySendMessage, and at the end
 * saves a PNG of the screen with the dialogs that show over it. Run through start.sh; the test run
 * leaves it out.
 */
package com.telletra.onrepx;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String[] PACKAGES = {"com.solrodor.android.", "platform.k3wan.android.",
            "cn.draritro.gamesdk.push.", "cn.draritro.gamesdk.", "com.igexin.sdk.", "com.telletra.onrepx.", ""};

    @Test
    public void start() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        Host.server();
        Host host = new Host(!Boolean.getBoolean("start.deny"));
        if (Boolean.getBoolean("start.wechat")) {
            host.installWeChat();
        }
        host.launch();
        host.settle(1500);
        for (String call : System.getProperty("start.calls", "").split("\n")) {
            if (!call.isBlank()) {
                String[] words = call.trim().split("\\s+");
                Object result = words[0].equals("tap") ? tap(call.trim().substring(4).trim())
                        : words[0].equals("key") ? key(host, words[1]) : perform(host, words);
                System.out.println("> " + call.trim() + " -> " + result);
                host.settle(Long.getLong("start.wait", 2500));
            }
        }
        Activity top = top(host);
        View screen = (top != null ? top : host.game.get()).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.drawARGB(128, 0, 0, 0);
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png);
    }

    /** Presses the button with this label on the latest dialog that shows it. */
    private static String tap(String label) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            for (Button button : Host.buttons(dialogs.get(i))) {
                if (label.equals(button.getText().toString())) {
                    button.performClick();
                    return "pressed";
                }
            }
        }
        return "no dialog that shows has a button " + label;
    }

    /** Sends the key down, then up, to the activity on top. */
    private static String key(Host host, String name) throws Exception {
        int code = KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
        Activity top = top(host);
        if (top == null) {
            return "no activity shows";
        }
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return "sent to " + top.getClass().getSimpleName();
    }

    /** The latest started activity of the app that has not finished. */
    private static Activity top(Host host) {
        List<Activity> activities = host.activities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    private static Object perform(Host host, String[] words) throws Exception {
        int dot = words[0].lastIndexOf('.');
        Class<?> type = find(words[0].substring(0, dot));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(words[0].substring(dot + 1))) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            int next = 0;
            for (int i = 0; i < params.length; i++) {
                if (params[i].isAssignableFrom(host.game.get().getClass())) {
                    values[i] = host.game.get();
                } else if (params[i].isInterface()) {
                    values[i] = printer(params[i]);
                } else if (next < args.length) {
                    values[i] = convert(params[i], args[next++]);
                } else {
                    next = -1;
                    break;
                }
            }
            if (next != args.length) {
                continue;
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(String.join(" ", words));
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class) return Float.parseFloat(text);
        return "null".equals(text) ? null : "\"\"".equals(text) ? "" : text;
    }

    private static Object printer(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("toString") ? type.getSimpleName() : null;
            }
            System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }
}
