/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: the real
 * display size, system bars included, as "widthxheight".
 */
package cn.draritro.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DensityUtils {
    public static String getResolutionByFullScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
