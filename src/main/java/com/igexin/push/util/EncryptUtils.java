/*
 * Encrypts what the push client keeps in its store: AES with a 16-byte key, the MD5 of the app's
 * package name, so the same bytes always give the same result on one install.
 */
package com.igexin.push.util;

import com.igexin.push.core.CoreState;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    public static byte[] getBytesEncrypted(byte[] data) {
        try {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(CoreState.key13Value).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
