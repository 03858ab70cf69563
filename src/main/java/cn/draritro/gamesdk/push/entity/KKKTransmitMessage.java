/*
 * Holds a pass-through push message as five string fields with plain getters and setters, with no
 * validation, so every field stays null until set. It is Serializable with no declared
 * serialVersionUID, so the JVM computes one from the class shape and changing the fields can stop
 * older serialized instances from being read.
 */
package cn.draritro.gamesdk.push.entity;

import java.io.Serializable;

/**
 * KKK透传消息
 */
public class KKKTransmitMessage implements Serializable {
    private String appId;
    private String deviceId;
    private String messageId;
    private String packageName;
    private String transmitContent;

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

    public String getTransmitContent() {
        return transmitContent;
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

    public void setTransmitContent(String transmitContent) {
        this.transmitContent = transmitContent;
    }
}
