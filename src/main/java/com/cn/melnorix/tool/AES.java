/*
 * Symmetric string encryption with the key built in cipher(). encrypt turns UTF-8 text into
 * upper-case hex ciphertext and decrypt reverses it. Each wraps any failure in an unchecked
 * exception.
 */
package com.cn.melnorix.tool;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密。密钥取字符串的 UTF-8 字节，补零或截取为 16 字节；密文为十六进制（可直接放在地址里）。
 */
public class AES {

    public static String encrypt(String content, String key) {
        try {
            // PKCS5 padding rounds up to whole 16-byte blocks and always adds at least one byte.
            // For example, 5 bytes of text become 16 bytes (32 hex characters), and 16 bytes
            // become 32 bytes (64 characters).
            byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : result) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    /** 密文不是本密钥加密的十六进制时抛出异常 */
    public static String decrypt(String content, String key) {
        try {
            // Two hex characters make one byte. An odd trailing character is ignored, and a
            // non-hex pair throws NumberFormatException, which is reported as
            // IllegalArgumentException.
            byte[] data = new byte[content.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("解密失败", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A 5-byte key is padded with 11 zero bytes; a key over 16 bytes keeps only its first 16.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
