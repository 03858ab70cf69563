/*
 * Stand-in for the Getui push client (com.igexin.sdk), whose service can't be had here: the result
 * of a command that the app gave the client.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final String action;
    private final boolean accepted;

    public GTCmdMessage(String action, boolean accepted) {
        this.action = action;
        this.accepted = accepted;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + ", accepted=" + accepted + "}";
    }
}
