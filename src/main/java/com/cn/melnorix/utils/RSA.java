/*
 * Wraps JCA RSA calls. restorePublicKey builds a PublicKey from X.509 DER bytes, and RSAEncode
 * encrypts bytes with that key using RSA/ECB/PKCS1Padding. Each method logs the checked exceptions
 * it catches and returns null, so callers must handle a null result.
 */
package com.cn.melnorix.utils;

import com.dorbeno.logger.Logger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {

    static Logger logger = Logger.getLogger(RSA.class);

    public static PublicKey restorePublicKey(byte[] bytes) {
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytes);
        PublicKey publicKey = null;
        try {
            KeyFactory keyFactory =  KeyFactory.getInstance("RSA");
            // If the bytes are not a valid X.509 RSA key, InvalidKeySpecException is logged and
            // null is returned.
            publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            logger.error(e);
        }

        return publicKey;
    }

    public static byte[] RSAEncode(PublicKey publicKey, byte[] plainText) {
        byte[] result = null;
        try {
            // With PKCS#1 v1.5 padding, one doFinal accepts at most the key's byte length minus 11
            // bytes. Longer input raises IllegalBlockSizeException, which is logged, and null is
            // returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = cipher.doFinal(plainText);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            logger.error(e);
        }
        return result;
    }

}
