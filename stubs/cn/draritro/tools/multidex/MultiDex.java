/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had. install would
 * load the secondary dex files on releases before Android 5; on the releases this app runs on the
 * platform loads every dex itself, so there is nothing to do.
 */
package cn.draritro.tools.multidex;

import android.app.Application;
import android.util.Log;

public class MultiDex {
    public static void install(Application application) {
        Log.i("MultiDex", "nothing to install for " + application.getPackageName());
    }
}
