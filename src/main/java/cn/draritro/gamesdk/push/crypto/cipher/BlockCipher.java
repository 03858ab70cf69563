/*
 * AES block cipher for request bodies, keyed by the 16 bytes that KeyPadder.padKey derives from
 * the given key.
 */
package cn.draritro.gamesdk.push.crypto.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BlockCipher {
    private final SecretKeySpec keySpec;

    public BlockCipher(byte[] key) {
        keySpec = new SecretKeySpec(KeyPadder.padKey(key), "AES");
    }

    public byte[] encrypt(byte[] data, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
