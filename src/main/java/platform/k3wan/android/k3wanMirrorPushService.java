/*
 * Push SDK callbacks that only log what they receive. Each handler returns early with a msg=null
 * note when given null. Otherwise it joins the message fields into one string, one name=value
 * field per line, and logs it at verbose level under TAG. Notification messages report title and
 * content, and transmit messages report their transmitted content instead.
 */
package platform.k3wan.android;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.draritro.gamesdk.push.KKKPushService;
import cn.draritro.gamesdk.push.entity.KKKNotificationMessage;
import cn.draritro.gamesdk.push.entity.KKKTransmitMessage;

/**
 * 渠道Push服务
 */
public class k3wanMirrorPushService extends KKKPushService {

    /**
     * Log tag shared by all three callbacks.
     */
    public static final String TAG = "k3wanMirrorPushService";

    private void sendMessage(String bundleId, int msgWhat) {
        Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.obj = bundleId;
    }

    @Override
    public void onNotificationMessageClicked(Context context, KKKNotificationMessage msg) {
        if (msg == null) {
            Log.v(TAG, "onNotificationMessageClicked -> " + "msg=null");
            return;
        }
        // Every piece starts with a newline, so the result begins with one. For example, appId 7
        // and deviceId d1 give "\nappId=7\ndeviceId=d1…". A null getter value shows up as the text
        // null.
        String appId = "\nappId=" + msg.getAppId();
        String deviceId = "\ndeviceId=" + msg.getDeviceId();
        String messageId = "\nmessageId=" + msg.getMessageId();
        String packageName = "\npackageName=" + msg.getPackageName();
        String title = "\ntitle=" + msg.getTitle();
        String content = "\ncontent=" + msg.getContent();
        String result =  appId + deviceId
                + messageId + packageName + title + content;
        Log.v(TAG, "onNotificationMessageClicked -> " + result);
    }

    @Override
    public void onReceiveNotificationMessage(Context context, KKKNotificationMessage msg) {
        if (msg == null) {
            Log.v(TAG, "onReceiveNotificationMessage -> " + "msg=null");
            return;
        }
        String appId = "\nappId=" + msg.getAppId();
        String deviceId = "\ndeviceId=" + msg.getDeviceId();
        String messageId = "\nmessageId=" + msg.getMessageId();
        String packageName = "\npackageName=" + msg.getPackageName();
        String title = "\ntitle=" + msg.getTitle();
        String content = "\ncontent=" + msg.getContent();
        String result = appId + deviceId
                + messageId + packageName + title + content;
        Log.v(TAG, "onReceiveNotificationMessage -> " + result);
    }

    @Override
    public void onReceiveTransmitMessage(Context context, KKKTransmitMessage msg) {
        if (msg == null) {
            Log.v(TAG, "onReceiveTransmitMessage -> " + "msg=null");
            return;
        }

        String appId = "\nappId=" + msg.getAppId();
        String deviceId = "\ndeviceId=" + msg.getDeviceId();
        String messageId = "\nmessageId=" + msg.getMessageId();
        String packageName = "\npackageName=" + msg.getPackageName();
        // Transmit messages have no title or content; their payload is logged as transmitContent
        // in their place.
        String transmitContent = "\ntransmitContent=" + msg.getTransmitContent();
        String result = appId + deviceId + messageId + packageName + transmitContent;
        Log.v(TAG, "onReceiveTransmitMessage -> " + result);
    }

}
