/*
 * Encrypts a string with the public key stored as Base64 text in publicKey and returns the result
 * Base64-encoded, decoding the key text again on every call and passing every key, padding and
 * cipher exception to the caller.
 */
package cn.draritro.gamesdk.push.crypto;

import cn.draritro.tools.encryption.Base64Utils;
import cn.draritro.tools.encryption.RSAUtils;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    public static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Public, static and not final, so assigning it changes the key used by every later
     * encryptWithPublicKey call.
     */
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDTq+R8b7yS3OX8edZCtaCytycA\n" +
            "n9HNsFKSI7An+RRp7MVTguWJA+jiV2o8lbHWxnxi+rZ4C5j76pjhmMI0O44v9fjd\n" +
            "tsBX7BH47k7aDDA8aEMjLodxWA0RcMsODDKUqFryNX1Iuaco8Bo01ldcuOf9/KpJ\n" +
            "+n943I9a/hNNEzBUIwIDAQAB";

    public static String encryptWithPublicKey(String content)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] key = Base64Utils.decode(publicKey);
        // getBytes() with no argument encodes content in the platform default charset.
        byte[] value = RSAUtils.encryptByPublicKey(content.getBytes(), key);
        return Base64Utils.encode(value);
    }
}
