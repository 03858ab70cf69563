/*
 * Encrypts a UTF-8 string with a BlockCipher keyed by the UTF-8 bytes of key and returns the
 * ciphertext Base64-encoded; UnsupportedEncodingException is passed to the caller.
 */
package cn.draritro.gamesdk.push.crypto;

import cn.draritro.tools.encryption.Base64Utils;
import cn.draritro.gamesdk.push.crypto.cipher.BlockCipher;

import java.io.UnsupportedEncodingException;

public class CipherUtils {

    /**
     * 用key对data加密，返回Base64字符串
     */
    public static String encrypt(String key, String data) throws UnsupportedEncodingException {
        byte[] keyBytes  = key.getBytes("utf-8");
        byte[] dataBytes = data.getBytes("utf-8");
        BlockCipher blockCipher = new BlockCipher(keyBytes);
        byte[] encrypted = blockCipher.encrypt(dataBytes, 0, dataBytes.length);
        return Base64Utils.encode(encrypted);
    }
}
