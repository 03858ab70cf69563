/*
 * Abstract base for the app's push receiver service. It extends the push library's intent service,
 * turns each library message into the SDK's own entity, and passes it to one of three abstract
 * methods the app implements. Each entity is filled with the configured app id and the manager's
 * device id. A notification click is reported to the server and its task id is stored in
 * preferences; a transmit message is reported only when its task id differs from that stored one.
 * Receiving a client id marks the token as received and tells the manager the device id is ready.
 */
package cn.draritro.gamesdk.push;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import cn.draritro.gamesdk.push.entity.KKKNotificationMessage;
import cn.draritro.gamesdk.push.entity.KKKTransmitMessage;
import cn.draritro.gamesdk.push.impl.KKKPushManager;
import cn.draritro.gamesdk.push.request.PushApi;
import cn.draritro.gamesdk.push.util.Logger;
import cn.draritro.gamesdk.push.util.PushPrefs;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class KKKPushService extends GTIntentService {
	private static int cnt = 0;

	/**
	 * 透传消息到达
	 * 
	 * KeyS：
	 * GT_Appid：应用 Id GT_Taskid：任务 Id GT_Messageid：消息 Id
	 * pkg：包名 GT_Token：设备 token GT_Payload：消息内容（需要将 byte[] 转换成 string
	 * 类型）
	 * 
	 * @param context
	 *            ：程序的 Context
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		Logger.debug("onReceiveMessageData 进程ID=" + Process.myPid());

		// 回执透传消息的收到情况
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, msg.getTaskId(), msg.getMessageId(),90001);
		Logger.debug("call sendFeedbackMessage = " + ((result ? "success" : "failed")));

		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
		Logger.debug("onReceiveMessageData -> " + "GT_AppId = " + appid
				+ "\nGT_TaskId = " + taskid + "\nGT_MessageId = " + messageid
				+ "\npkg = " + pkg + "\nGT_Token = " + cid + "\nGT_TaskId = " + taskid);

		byte[] payload = msg.getPayload();
		// A null payload is only logged: no report is sent and onReceiveTransmitMessage is not
		// called.
		if (payload == null) {
			Logger.debug("onReceiveMessageData -> GT_Payload = null");
		} else {
			// Decoded with the platform default charset.
			String payloadStr = new String(payload);
			Logger.debug("onReceiveMessageData -> GT_Payload = "
					+ payloadStr);

			String deviceId = KKKPushManager.getInstance().getDeviceId(context);
			// The app id comes from the SDK's config, not from msg.getAppid(), so the entity
			// carries the SDK's app id rather than the push library's.
			String appId = PushPrefs.getConfigValue(context, "KKK_PUSH_APPID");
			String packageName = msg.getPkgName();
			String messageId = msg.getMessageId();

			// 只有该任务的点击尚未上报时，才上报该透传消息
			String lastTaskid = PushPrefs.getString(context, "notification_task_id", null);
			// Example: if the stored id is "t1" and the message's task id is "t2", a click report
			// is sent; if it is "t1", none is sent. TextUtils.equals treats two nulls as equal, so
			// a null task id with nothing stored sends no report.
			if (!TextUtils.equals(lastTaskid, msg.getTaskId())) {
				PushApi.reportPushClick(context, deviceId, msg.getTaskId());
			}

			KKKTransmitMessage kkkTransmitMessage = new KKKTransmitMessage();
			kkkTransmitMessage.setAppId(appId);
			kkkTransmitMessage.setPackageName(packageName);
			kkkTransmitMessage.setDeviceId(deviceId);
			kkkTransmitMessage.setMessageId(messageId);
			kkkTransmitMessage.setTransmitContent(payloadStr);
			onReceiveTransmitMessage(context, kkkTransmitMessage);

		}
	}

	/**
	 * 接收到透传消息
	 * @param context
	 * @param kkkTransmitMessage 透传消息
	 */
	public abstract void onReceiveTransmitMessage(Context context, KKKTransmitMessage kkkTransmitMessage);

	/**
	 * 推送通知消息到达
	 * @param context
	 * @param msg
	 */
	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		Logger.debug("onNotificationMessageArrived 进程ID=" + Process.myPid());
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
		Logger.debug("onNotificationMessageArrived -> "
				+ "GT_Appid = " + appid + "\nGT_Taskid = " + taskid + "\nGT_Messageid = " + messageid + "\npkg = " + pkg + "\nGT_Token = "
				+ cid + "\nGT_Title = " + msg.getTitle() + "\nGT_Content = " + msg.getContent());

		String deviceId = KKKPushManager.getInstance().getDeviceId(context);
		String appId = PushPrefs.getConfigValue(context, "KKK_PUSH_APPID");
		String packageName = msg.getPkgName();
		String messageId = msg.getMessageId();

		KKKNotificationMessage kkkNotifyMessage = new KKKNotificationMessage();
		kkkNotifyMessage.setAppId(appId);
		kkkNotifyMessage.setPackageName(packageName);
		kkkNotifyMessage.setDeviceId(deviceId);
		kkkNotifyMessage.setMessageId(messageId);
		kkkNotifyMessage.setTitle(msg.getTitle());
		kkkNotifyMessage.setContent(msg.getContent());
		// An arriving notification is only passed on; unlike clicks and transmit messages, it
		// sends no server report.
		onReceiveNotificationMessage(context, kkkNotifyMessage);
	}

	/**
	 * 消息中心收到推送消息
	 * @param context
	 * @param kkkNotifyMessage 推送的消息
	 */
	public abstract void onReceiveNotificationMessage(Context context, KKKNotificationMessage kkkNotifyMessage);

	/**
	 *
	 * 推送通知被点击<br>
	 * KeyS：<br>
	 * GT_Appid：应用Id<br>
	 * GT_Taskid：任务Id<br>
	 * GT_Messageid：消息Id<br>
	 * pkg：包名<br>
	 * GT_Token：设备token<br>
	 * GT_Title：通知标题<br>
	 * GT_Content :通知内容<br>
	 *
	 * @param context:程序的Context
	 */
	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		Logger.debug("onNotificationMessageClicked 进程ID=" + Process.myPid());
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();
		Logger.debug("onNotificationMessageClicked -> "
				+ "GT_Appid = " + appid + "\nGT_TaskId = " + taskid + "\nGT_MessageId = " + messageid
				+ "\npkg = " + pkg + "\nGT_Token = " + cid + "\nGT_Title = " + msg.getTitle() + "\nGT_Content = " + msg.getContent());

		String deviceId = KKKPushManager.getInstance().getDeviceId(context);
		String appId = PushPrefs.getConfigValue(context, "KKK_PUSH_APPID");
		String packageName = msg.getPkgName();
		String messageId = msg.getMessageId();

		// Every click is reported. The task id is then stored so that a later transmit message for
		// the same task is not reported again. Each click overwrites the stored value, so only the
		// latest task is remembered.
		PushApi.reportPushClick(context, deviceId, msg.getTaskId());
		PushPrefs.putString(context, "notification_task_id", msg.getTaskId());

		KKKNotificationMessage kkkNotifyMessage = new KKKNotificationMessage();
		kkkNotifyMessage.setAppId(appId);
		kkkNotifyMessage.setPackageName(packageName);
		kkkNotifyMessage.setDeviceId(deviceId);
		kkkNotifyMessage.setMessageId(messageId);
		kkkNotifyMessage.setTitle(msg.getTitle());
		kkkNotifyMessage.setContent(msg.getContent());

		// This call resolves by argument type to the abstract KKKNotificationMessage overload, not
		// to this method.
		onNotificationMessageClicked(context, kkkNotifyMessage);
	}

	/**
	 * 推送消息中心点击
	 * @param context
	 * @param kkkNotifyMessage 消息
	 */
	public abstract void onNotificationMessageClicked(Context context, KKKNotificationMessage kkkNotifyMessage);

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Logger.debug("onReceiveClientId -> " + "clientid = " + clientid);
		// The flag is set before notifyDeviceIdReady runs, so the manager already sees the token
		// as received when it is notified. The client id itself is only logged and is not passed
		// on.
		KKKPushManager.getInstance().setTokenReceived(true);
		KKKPushManager.getInstance().notifyDeviceIdReady();
	}

	/**
	 * This and the remaining callbacks only write to the log.
	 */
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Logger.debug("onReceiveOnlineState -> " + (online ? "设备在线" : "设备离线"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Logger.debug("onReceiveCommandResult -> " + cmdMessage);
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Logger.info("onReceiveServicePid -> " + pid + "（推送进程启动成功）");
	}
}
