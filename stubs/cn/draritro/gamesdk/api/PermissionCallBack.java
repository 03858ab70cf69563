/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * the result of a permission check, split into granted and denied (null when there are none).
 */
package cn.draritro.gamesdk.api;

public interface PermissionCallBack {
    void checkPermissionResult(String[] granted, String[] denied);
}
