/*
 * Tests drive the static Sdk* entry points of k3wanMirrorActivity and check what reaches
 * KKKGameSdk's log and the Unity messages. launch sets or clears the kkk.account property (with
 * age 20) before the game starts, so a test picks whether sign-in can succeed. call runs an
 * action, settles, and decodes the newest Unity message with the given name. Some tests set static
 * SDK fields by reflection to reach the paid and missing-instance cases.
 */
package com.telletra.onrepx;

import static com.telletra.onrepx.Host.count;
import static com.telletra.onrepx.Host.logged;
import static com.telletra.onrepx.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;

import com.solrodor.android.CCMirrorUtil;
import com.telletra.onrepx.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import platform.k3wan.android.k3wanMirrorActivity;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    /**
     * The fields are {#t2}-separated, and the SDK log reads them back as amount 600, rate 10,
     * chargeMount 60, productIdCp gem60, productName Gems, serverName Server 1, roleId r1,
     * roleName Hero, vipLevel vip2, cpSign sign, and cpRoleChannelId ch9 as the last field.
     */
    private static final String PAY = "600{#t2}10{#t2}60{#t2}gem60{#t2}Gems{#t2}60 gems{#t2}cb{#t2}http://cb{#t2}s1{#t2}"
            + "Server 1{#t2}r1{#t2}Hero{#t2}30{#t2}vip2{#t2}100{#t2}guild{#t2}3{#t2}4{#t2}5{#t2}sign{#t2}ch9{#t2}";
    /**
     * This follows the type prefix. {empty} decodes to "", and the log shows roleId r1, roleName
     * Hero, roleLevel 30, serverId s1, and partyRoleId pr1 with partyRoleName Leader.
     */
    private static final String ROLE = "s1{#t2}Server 1{#t2}r1{#t2}Hero{#t2}30{#t2}2{#t2}100{#t2}1700000000{#t2}{empty}{#t2}"
            + "m{#t2}7{#t2}Mage{#t2}999{#t2}p1{#t2}Guild{#t2}3{#t2}4{#t2}5{#t2}pr1{#t2}Leader{#t2}extra{#t2}";

    /**
     * launch sets host and game, and call relies on host, so launch must run first in each test.
     */
    private Host host;
    private CCMirrorGame game;

    /**
     * grant is passed to Host. The account property is cleared first so that one left by an
     * earlier test cannot sign in.
     */
    private void launch(boolean grant, String account) throws Exception {
        host = new Host(grant);
        System.clearProperty("kkk.account");
        if (account != null) {
            System.setProperty("kkk.account", account);
            System.setProperty("kkk.account.age", "20");
        }
        game = host.launch();
        host.settle(0);
    }

    /**
     * Returns null when no message has this name. Messages are searched newest first, so an older
     * reply with the same name is skipped.
     */
    private String[] call(String name, Runnable action) throws Exception {
        action.run();
        host.settle(0);
        List<String> messages = unity();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).startsWith(name + "{#t1}")) {
                // The offset skips the name plus the five characters of {#t1}; for example
                // "OnSdkLoginFailed{#t1}ok{#t2}" decodes to ["ok"].
                return CCMirrorUtil.ArgsDecode(messages.get(i).substring(name.length() + 5));
            }
        }
        return null;
    }


    @Test
    public void signInReplaysReloginAndLogout() throws Exception {
        launch(true, null);
        // With no account set, sign-in fails and answers "ok".
        assertEquals("ok", call("OnSdkLoginFailed", () -> k3wanMirrorActivity.SdkLogin("x"))[0]);
        // The SDK's stored callback is read by reflection and invoked directly. The test expects
        // this to add no Unity message and to leave g_sUserId empty.
        KKKGameCallBack sdk = ReflectionHelpers.getField(KKKGameSdk.getInstance(), "callBack");
        sdk.loginOnFinish(0, "{\"userId\":\"bob\"}");
        assertEquals("OnSdkLoginFailed{#t1}ok{#t2}", unity().get(unity().size() - 1));
        assertEquals("", k3wanMirrorActivity.g_sUserId);

        System.setProperty("kkk.account", "alice");
        System.setProperty("kkk.account.age", "20");
        // With the account set after launch, sign-in succeeds with 14 arguments: the account
        // first, age "20" at index 10, and "1" at index 13 on a fresh sign-in.
        String[] login = call("OnSdkLoginSuccess", () -> k3wanMirrorActivity.SdkLogin("x"));
        assertEquals(14, login.length);
        assertEquals("alice", login[0]);
        assertEquals("1", login[4]);
        assertEquals("1001", login[7]);
        assertEquals("onrepx01", login[9]);
        assertEquals("20", login[10]);
        assertEquals("1", login[13]);

        // A second sign-in gives the same second argument and logs "start finish".
        assertEquals(login[1], call("OnSdkLoginSuccess", () -> k3wanMirrorActivity.SdkLogin("x"))[1]);
        assertTrue(logged("kkkLogin", "start finish"));

        k3wanMirrorActivity.SdkResetRelogin("");
        // After SdkResetRelogin, the next sign-in logs "start relogin" and sends "0" at index 13.
        assertEquals("0", call("OnSdkLoginSuccess", () -> k3wanMirrorActivity.SdkLogin("x"))[13]);
        assertTrue(logged("kkkLogin", "start relogin"));

        k3wanMirrorActivity.SdkShowPersonView("");
        host.settle(0);
        // On the person view dialog, the negative button signs out and clears g_sUserId.
        assertEquals("ok", call("OnSdkLogoutSuccess", () -> ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick())[0]);
        assertEquals("", k3wanMirrorActivity.g_sUserId);

        call("OnSdkLoginSuccess", () -> k3wanMirrorActivity.SdkLogin("x"));
        k3wanMirrorActivity.SdkShowPersonView("");
        host.settle(0);
        // After signing in again, the positive button sends OnSdkRelogin with "0" as its second
        // argument and sets g_bRelogin.
        assertEquals("0", call("OnSdkRelogin", () -> ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick())[1]);
        assertTrue(k3wanMirrorActivity.g_bRelogin);
    }

    @Test
    public void payReachesChargeAndAnswersUnpaid() throws Exception {
        launch(true, "alice");
        call("OnSdkLoginSuccess", () -> k3wanMirrorActivity.SdkLogin("x"));
        // While the SDK reports unpaid, paying answers OnSdkPayFailed with the account as the
        // first argument, after charge has logged the mapped fields.
        assertEquals("alice", call("OnSdkPayFailed", () -> k3wanMirrorActivity.SdkPay(PAY))[0]);
        assertTrue(logged("KKKGameSdk", "amount=600, rate=10, chargeMount=60, productName=Gems"));
        assertTrue(logged("KKKGameSdk", "roleId=r1, roleName=Hero, serverName=Server 1, productIdCp=gem60"));
        assertTrue(logged("KKKGameSdk", "vipLevel=vip2, cpRoleChannelId=ch9, cpSign=sign"));

        // Without the last field, the input is only logged under kkkCharge, so charge is still
        // counted once.
        k3wanMirrorActivity.SdkPay(PAY.substring(0, PAY.lastIndexOf("ch9")));
        host.settle(0);
        assertTrue(logged("kkkCharge", "gem60"));
        assertEquals(1, count("KKKGameSdk", "charge {"));

        // paid is a static field, and the finally block sets it back so that later tests see an
        // unpaid SDK.
        Field paid = KKKGameSdk.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            assertEquals("alice", call("OnSdkPaySuccess", () -> k3wanMirrorActivity.SdkPay(PAY))[0]);
        } finally {
            paid.set(null, false);
        }
    }

    @Test
    public void roleDataReachesTheSdkByType() throws Exception {
        launch(true, null);
        String[] kinds = {"roleCreate", "roleLogin", "roleLevelUpdate"};
        // Types 1 to 3 select kinds[type - 1]: for example, 2 logs roleLogin. Each call maps the
        // same role fields.
        for (int type = 1; type <= 3; type++) {
            k3wanMirrorActivity.SdkRoleCollect(type + "{#t2}" + ROLE);
            host.settle(0);
            assertTrue(logged("KKKGameSdk", kinds[type - 1] + " {roleId=r1, roleName=Hero, roleLevel=30, serverId=s1"));
        }
        assertTrue(logged("KKKGameSdk", "partyRoleId=pr1, partyRoleName=Leader}"));
        // The log is expected to never show roleLevelMTime.
        assertFalse(logged("KKKGameSdk", "roleLevelMTime"));
        // A too-short input is only logged under "kkk role collect" and makes no second
        // roleCreate.
        k3wanMirrorActivity.SdkRoleCollect("1{#t2}s1{#t2}");
        host.settle(0);
        assertTrue(logged("kkk role collect", "1{#t2}s1{#t2}"));
        assertEquals(1, count("KKKGameSdk", "roleCreate"));
    }

    @Test
    public void permissionDeniedForGoodOpensTheSettingsPage() throws Exception {
        // CAMERA starts denied. started is cleared so that only intents from this request are
        // counted.
        launch(false, null);
        host.started.clear();
        // With permission denied for good, the denial is logged once for CAMERA and the app's
        // settings page is opened for this package.
        k3wanMirrorActivity.SdkRequestPermisssion("0{#t2}9{#t2}");
        host.settle(0);
        assertTrue(logged("kkk_sdk", "拒绝的权限 = android.permission.CAMERA"));
        assertEquals(1, count("kkk_sdk", "拒绝的权限"));
        Intent settings = host.started.get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.telletra.onrepx", settings.getDataString());

        shadowOf(host.app).grantPermissions("android.permission.CAMERA");
        // Once CAMERA is granted, the grant is logged and no second intent is started, so started
        // still holds 1.
        k3wanMirrorActivity.SdkRequestPermisssion("0");
        host.settle(0);
        assertTrue(logged("kkk_sdk", "同意的权限 = android.permission.CAMERA"));
        assertEquals(1, host.started.size());
    }

    @Test
    public void accountPagesAnswerFromTheAccount() throws Exception {
        launch(true, "alice");
        // Before sign-in, binding a phone fails with "on failure | not signed in | 1" and the bind
        // state is false.
        assertEquals("on failure | not signed in | 1", call("OnSdkBindPhoneFailed", () -> k3wanMirrorActivity.SdkBindPhone(""))[0]);
        assertFalse(k3wanMirrorActivity.SdkCheckBindPhoneState(""));
        call("OnSdkLoginSuccess", () -> k3wanMirrorActivity.SdkLogin("x"));
        // The real-name answer and SdkGetUserAge both come from kkk.account.age, here 20.
        assertEquals("20", call("OnSdkRealName", () -> k3wanMirrorActivity.SdkRealName("1"))[0]);
        call("OnSdkBindPhoneSuccess", () -> k3wanMirrorActivity.SdkBindPhone(""));
        assertTrue(unity().contains("OnSdkBindPhoneSuccess{#t1}"));
        assertTrue(k3wanMirrorActivity.SdkCheckBindPhoneState(""));
        assertEquals(20, k3wanMirrorActivity.SdkGetUserAge(""));
        k3wanMirrorActivity.SdkOpenGm("");
        host.settle(0);
        // The GM page logs the signed-in account.
        assertTrue(logged("KKKGameSdk", "openGmPage user=alice"));
    }

    @Test
    public void wechatShareAnswersThroughTheEntryActivity() throws Exception {
        launch(true, null);
        // Without the share app installed, the answer is "0", and the message carries the share id
        // and type decoded from "3{#t2}1{#t2}".
        String[] failed = call("OnSdkShareResult", () -> k3wanMirrorActivity.SdkWXShare("3{#t2}1{#t2}"));
        assertEquals("0", failed[0]);
        assertTrue(failed[1].contains("{\"shareId\":3,\"shareType\":1}"));

        host.installWeChat();
        // With the app installed, the answer is "1" and the last started intent targets that app's
        // package.
        assertEquals("1", call("OnSdkShareResult", () -> k3wanMirrorActivity.SdkWXShare("3{#t2}1{#t2}"))[0]);
        assertEquals("com.tencent.mm", host.started.get(host.started.size() - 1).getComponent().getPackageName());
        Activity entry = host.activities().get(host.activities().size() - 1);
        // The newest activity is the entry activity, which has already been destroyed after
        // passing on the result.
        assertTrue(entry instanceof WXEntryActivity && entry.isDestroyed());
    }

    @Test
    public void initCheckAndExitView() throws Exception {
        launch(true, null);
        // Init is reported as true with the id 1001.
        String[] init = call("OnSdkCheckInit", () -> k3wanMirrorActivity.SdkCheckSdkInit(""));
        assertEquals("true", init[0]);
        assertEquals("1001", init[1]);

        // A back key press is consumed and shows the exit dialog. Its negative button leaves the
        // game running.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle(0);
        assertFalse(game.isFinishing());
        k3wanMirrorActivity.SdkShowExitView("");
        host.settle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(0);
        assertTrue(game.isFinishing());

        Field instance = KKKGameSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the SDK's static instance cleared, the exit view answers "0".
        instance.set(null, null);
        assertEquals("0", call("OnSdkShowExitView", () -> k3wanMirrorActivity.SdkShowExitView(""))[0]);
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        launch(true, null);
        // The chained controller steps, including restart, which also runs onStart, must reach the
        // SDK in this order.
        host.game.pause().stop().restart().resume().newIntent(new Intent("again")).windowFocusChanged(true);
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, null);
        host.game.pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KKKGameSdk")) {
            // Only the first word of each SDK log line is kept, which is the callback name.
            calls.add(item.msg.split(" ")[0]);
        }
        String seen = String.join(",", calls);
        assertTrue(seen, seen.contains("onPause,onStop,onRestart,onStart,onResume,onNewIntent,onWindowFocusChanged"));
        // The result must come between the focus change and the final pause, stop and destroy.
        assertTrue(seen, seen.endsWith("onActivityResult,onPause,onStop,onDestroy"));
    }
}
