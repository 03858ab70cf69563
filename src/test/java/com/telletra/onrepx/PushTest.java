/*
 * Robolectric tests of the app's push feature, run against the local push server from
 * Host.server(). Each test builds a Host, launches the game and lets it settle until the getui
 * registration has produced a device id. It then drives the push SDK, the push client or the
 * request layer and checks three things: the answers passed to a shared callback, the log lines
 * under the KKKPush and k3wanMirrorPushService tags, and what the server or the getui database
 * stored.
 */
package com.telletra.onrepx;

import static com.telletra.onrepx.Host.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.draritro.gamesdk.push.KKKPushCallback;
import cn.draritro.gamesdk.push.KKKPushSdk;
import cn.draritro.gamesdk.push.crypto.RsaUtils;
import cn.draritro.gamesdk.push.request.ApiRequest;
import cn.draritro.gamesdk.push.request.PushApi;
import cn.draritro.gamesdk.push.util.PushPrefs;
import cn.draritro.tools.UtmaUtils;
import cn.draritro.tools.encryption.Md5Utils;
import cn.draritro.tools.permission.PermissionsGrantActivity;

import com.igexin.push.core.CoreState;
import com.igexin.push.core.report.ReportManager;
import com.igexin.push.util.EncryptUtils;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import platform.k3wan.android.k3wanMirrorActivity;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The list is synchronized because the SDK may call the callback on a thread other than the
     * test's, while settle polls the list from the test's thread.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records each answer as "<success flag> <message>", for example "true 绑定标签成功".
     */
    private final KKKPushCallback callback = (ok, msg) -> answers.add(ok + " " + msg);
    private PushServer server;
    private Host host;
    private CCMirrorGame game;
    private String deviceId;

    private void launch(boolean grant) throws Exception {
        server = Host.server();
        host = new Host(grant);
        game = host.launch();
        // settle's result is not checked, so if no device id arrives within 10 s, deviceId is left
        // empty and the assertions that follow fail.
        host.settle(0, () -> !k3wanMirrorActivity.g_sDeviceId.isEmpty());
        deviceId = k3wanMirrorActivity.g_sDeviceId;
    }

    /**
     * Returns only the first answer that arrives after the call. If none arrives before settle
     * gives up, get(0) throws IndexOutOfBoundsException.
     */
    private String answer(Runnable call) throws Exception {
        answers.clear();
        call.run();
        host.settle(0, () -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void registrationReportsTheDeviceIdAndTagsReachTheServer() throws Exception {
        launch(true);
        // The device id is the MD5 of "kkk10001_getui_" followed by the UTMA value of this app.
        assertEquals(Md5Utils.encodeByMD5("kkk10001_getui_" + UtmaUtils.getUtmaInfo(host.app)), deviceId);
        host.settle(0, () -> server.token(deviceId) != null);
        assertEquals(PushManager.getInstance().getClientid(host.app), server.token(deviceId));

        KKKPushSdk push = KKKPushSdk.getInstance();
        assertEquals("true 绑定标签成功", answer(() -> push.bindTag(game, "vip", callback)));
        assertEquals(Collections.singleton("vip"), server.tags(deviceId));
        assertEquals("true 解绑标签成功", answer(() -> push.unbindTag(game, "vip", callback)));
        assertTrue(server.tags(deviceId).isEmpty());
        // Unbinding a tag that is no longer bound fails on the server side.
        assertEquals("false 解绑标签失败", answer(() -> push.unbindTag(game, "vip", callback)));
        assertEquals("false 绑定标签失败，参数tag不能为空", answer(() -> push.bindTag(game, "", callback)));
        // Tags are limited to 64 characters: 65 is refused here, while the 64-character bindTag
        // below gets far enough to log the call.
        assertEquals("false 解绑标签失败，参数tag字符串长度不能超过64",
                answer(() -> push.unbindTag(game, "x".repeat(65), callback)));
        // Calls are only logged once debug mode is on, so nothing has been logged yet at this
        // point.
        assertFalse(logged("KKKPush", "调用接口：bindTag"));
        push.setDebugMode(true);
        push.bindTag(game, "x".repeat(64), callback);
        assertTrue(logged("KKKPush", "调用接口：bindTag"));
    }

    @Test
    public void deniedPermissionsAreRequestedBeforeTheDeviceIdArrives() throws Exception {
        server = Host.server();
        host = new Host(false);
        game = host.launch();
        // With every permission denied, a tag call made before the permission request has run is
        // refused at once.
        assertEquals("false 绑定标签失败，请在申请危险权限之后调用", answer(() -> KKKPushSdk.getInstance().bindTag(game, "vip", callback)));
        assertTrue(host.settle(0, () -> !k3wanMirrorActivity.g_sDeviceId.isEmpty()));
        // The SDK's permission screen is the first activity the app started. It is index 1 in
        // activities(), after the game, and it has finished itself once the request was answered.
        assertEquals(PermissionsGrantActivity.class.getName(), host.started.get(0).getComponent().getClassName());
        assertTrue(host.activities().get(1).isFinishing());
    }

    @Test
    public void pushMessagesReachTheAppServiceAndClicksAreReportedOnce() throws Exception {
        launch(true);
        KKKPushSdk.getInstance().setDebugMode(true);
        PushManager client = PushManager.getInstance();
        assertTrue(logged("KKKPush", "onReceiveServicePid"));
        client.receiveTransmitMessage(game, "task1", "msg1", "hello");
        // Receiving a pass-through message is enough to report a click for its task id to the
        // server.
        assertTrue(host.settle(0, () -> server.clicks().contains(deviceId + "|task1")));
        assertTrue(logged("k3wanMirrorPushService", "\nappId=kkk10001\ndeviceId=" + deviceId + "\nmessageId=msg1"));
        assertTrue(logged("k3wanMirrorPushService", "transmitContent=hello"));
        assertTrue(logged("KKKPush", "onReceiveCommandResult -> GTCmdMessage{action=feedback 90001, accepted=true}"));

        client.receiveNotificationMessage(game, "task2", "msg2", "Sale", "Half price");
        host.settle(0);
        assertTrue(logged("k3wanMirrorPushService", "onReceiveNotificationMessage -> \nappId=kkk10001"));
        assertTrue(logged("k3wanMirrorPushService", "title=Sale\ncontent=Half price"));
        client.clickNotificationMessage(game, "task2", "msg2", "Sale", "Half price");
        assertTrue(host.settle(0, () -> server.clicks().contains(deviceId + "|task2")));
        assertTrue(logged("k3wanMirrorPushService", "onNotificationMessageClicked -> \nappId=kkk10001"));
        assertEquals("task2", PushPrefs.getString(host.app, "notification_task_id", null));

        client.receiveTransmitMessage(game, "task2", "msg3", "again");
        client.receiveTransmitMessage(game, "task3", "msg4", null);
        // Nothing can be waited for here, since the next checks are about things that must not
        // happen, so it settles for a fixed 500 ms.
        host.settle(500);
        assertTrue(logged("k3wanMirrorPushService", "transmitContent=again"));
        // A task id that has already been reported is not reported again when a later message
        // arrives with the same id.
        assertEquals(1, Collections.frequency(server.clicks(), deviceId + "|task2"));
        assertTrue(logged("KKKPush", "GT_Payload = null"));
        // A message with a null payload is logged as such and never reaches the app's push
        // service.
        assertFalse(logged("k3wanMirrorPushService", "messageId=msg4"));
    }

    @Test
    public void requestsAreEncryptedAndErrorsAnswered() throws Exception {
        launch(true);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // Nothing is expected to be listening on port 9 here, so the post fails and is answered
        // with code -1.
        ApiRequest.post(host.app, "http://127.0.0.1:9/sdk/bindTag", new JSONObject(), (code, msg, any) -> results.add(code + " " + msg));
        host.settle(0, () -> !results.isEmpty());
        assertEquals("-1 网络异常", results.get(0));

        PushApi.reportDeviceId(host.app, null, "device-without-token");
        assertTrue(host.settle(0, () -> logged("KKKPush", "sdk login fail. msg=missing token")));

        String key = RsaUtils.publicKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A freshly generated 1024-bit key the server does not hold, so the server cannot decrypt
        // the request. The finally block puts the original key back.
        RsaUtils.publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        try {
            results.clear();
            ApiRequest.post(host.app, "https://api.example/sdk/bindTag", new JSONObject(), (code, msg, any) -> results.add(code + " " + msg));
            host.settle(0, () -> !results.isEmpty());
            assertEquals("1 cannot decrypt the request", results.get(0));
        } finally {
            RsaUtils.publicKey = key;
        }
    }

    @Test
    public void clientStateIsStoredByTheReportTasks() throws Exception {
        launch(true);
        ReportManager store = ReportManager.getInstance();
        String clientId = PushManager.getInstance().getClientid(host.app);
        // The report tasks store client state under numeric keys, each read back here as a string.
        assertEquals("gtOnrepxApp", store.readString(3));
        assertEquals(clientId, store.readString(2));
        assertEquals("true", store.readString(40));
        assertEquals(String.valueOf(CoreState.key12Value), store.readString(12));
        assertEquals(host.app.getPackageName(), store.readString(13));
        assertTrue(CoreState.deviceInfoSaved);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("getui.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            // The getui.db runtime table keeps each value encrypted as a blob, keyed by id.
            assertArrayEquals(EncryptUtils.getBytesEncrypted(CoreState.deviceInfo.getBytes()), blob(db, 1));
            assertArrayEquals(EncryptUtils.getBytesEncrypted(clientId.getBytes()), blob(db, 50));
            assertArrayEquals(EncryptUtils.getBytesEncrypted(host.app.getPackageName().getBytes()), blob(db, 22));
            assertNull(blob(db, 49));
        }
        CoreState.key2Value = "abcde";
        store.saveCoreState();
        // A five-character client id reads back as null, while the six-character one below reads
        // back unchanged.
        assertNull(store.readString(2));
        CoreState.key2Value = "abcdef";
        store.saveCoreState();
        assertEquals("abcdef", store.readString(2));
    }

    /**
     * Returns the value of the runtime row with the given id, or null if there is no such row.
     */
    private static byte[] blob(SQLiteDatabase db, int key) {
        try (Cursor cursor = db.rawQuery("SELECT value FROM runtime WHERE id = ?", new String[]{String.valueOf(key)})) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }
}
