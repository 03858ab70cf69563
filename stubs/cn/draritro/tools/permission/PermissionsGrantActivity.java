/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: checks
 * runtime permissions, and an activity that requests them, reports the result to the listener and
 * finishes.
 */
package cn.draritro.tools.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionsGrantActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 4096;
    private static PermissionGrantedListener pendingListener;

    public static boolean checkAllPermissionsGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void grantPermissions(Activity activity, String[] permissions, PermissionGrantedListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(activity, PermissionsGrantActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> notGranted = new ArrayList<>();
        List<String> deniedAlways = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedAlways.add(permissions[i]);
                }
            }
        }
        PermissionGrantedListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onPermissionsResult(notGranted.toArray(new String[0]), deniedAlways.toArray(new String[0]));
        }
        finish();
    }
}
