/*
 * The push channel over the Getui client: init starts the client with the caller's KKKPushService
 * class as the service that receives its callbacks, and the token is the client id.
 */
package cn.draritro.gamesdk.push.impl.gt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.draritro.gamesdk.push.KKKPushService;
import cn.draritro.gamesdk.push.impl.IPushChannel;
import cn.draritro.gamesdk.push.util.Logger;

import com.igexin.sdk.PushManager;

import java.util.ArrayList;

public class GetuiPushChannel implements IPushChannel {

    @Override
    public void initApplication(Application application) {
        Logger.debug("GetuiPushChannel initApplication " + application.getPackageName());
    }

    @Override
    public <T extends KKKPushService> void init(Activity activity, Class<T> customPushServiceClass) {
        PushManager.getInstance().initialize(activity, customPushServiceClass);
    }

    @Override
    public String getToken(Context context) {
        return PushManager.getInstance().getClientid(context);
    }

    @Override
    public ArrayList<String> getDangerousPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.READ_PHONE_STATE");
        return permissions;
    }
}
