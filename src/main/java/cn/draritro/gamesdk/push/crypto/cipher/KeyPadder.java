/*
 * Derives a fixed 16-byte key from a key of any length.
 */
package cn.draritro.gamesdk.push.crypto.cipher;

public class KeyPadder {

    // 将key逆序取前16字节，不足16字节的部分填充1
    public static byte[] padKey(byte[] key) {
        // Example: key {a,b,c} gives {c,b,a} followed by thirteen 1s, and a 20-byte key keeps
        // key[19] down to key[4].
        byte[] padded = new byte[16];
        int i = key.length - 1;
        int j = 0;
        while (i >= 0 && j < 16) {
            padded[j] = key[i];
            i--;
            j++;
        }
        while (j < 16) {
            padded[j] = (byte) 1;
            j++;
        }
        return padded;
    }
}
