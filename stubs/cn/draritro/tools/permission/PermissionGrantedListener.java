/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: told what a
 * permission request left ungranted, and which of those were denied for good.
 */
package cn.draritro.tools.permission;

public interface PermissionGrantedListener {
    void onPermissionsResult(String[] notGrantedArray, String[] deniedAlwaysArray);
}
