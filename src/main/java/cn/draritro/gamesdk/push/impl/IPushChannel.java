/*
 * The contract a push provider implements: KKKPushManager calls initApplication and init, reads the
 * token when reporting, and merges getDangerousPermissions into its permission request.
 */
package cn.draritro.gamesdk.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.draritro.gamesdk.push.KKKPushService;

import java.util.ArrayList;

public interface IPushChannel {

    void initApplication(Application application);
    <T extends KKKPushService> void init(Activity activity, Class<T> customPushServiceClass);
    String getToken(Context context);
    ArrayList<String> getDangerousPermissions();
}
