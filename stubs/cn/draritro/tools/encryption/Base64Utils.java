/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: Base64 text
 * for bytes, and back. decode skips line breaks, as key text keeps them.
 */
package cn.draritro.tools.encryption;

import android.util.Base64;

public class Base64Utils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
