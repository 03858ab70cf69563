/*
 * Holds a notification push message as six string fields with plain getters and setters, in the
 * form of KKKTransmitMessage: every field stays null until set.
 */
package cn.draritro.gamesdk.push.entity;

import java.io.Serializable;

/**
 * KKK通知消息
 */
public class KKKNotificationMessage implements Serializable {
    private String appId;
    private String deviceId;
    private String messageId;
    private String packageName;
    private String title;
    private String content;

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
