/*
 * The client id check of the push client's store: the text stored under key 2, its removal when
 * it is not a valid id, and the mark that the device info has been stored.
 */
package com.igexin.push.util;

import com.igexin.push.core.CoreState;
import com.igexin.push.core.report.ReportManager;

public class PushStateUtils {
    private static final int KEY_CLIENT_ID = 2;

    public static void onDeviceInfoSaved() {
        CoreState.deviceInfoSaved = true;
    }

    public static String readStoredValue() {
        return ReportManager.getInstance().readString(KEY_CLIENT_ID);
    }

    public static void resetStoredValue() {
        ReportManager.getInstance().remove(KEY_CLIENT_ID);
    }
}
