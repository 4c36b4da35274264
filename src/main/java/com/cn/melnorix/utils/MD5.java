/*
 * Computes the 32-character lower-case hex MD5 digest of a string's UTF-8 bytes. The signing code
 * in LivingPay upper-cases the result.
 */
package com.cn.melnorix.utils;

import com.dorbeno.logger.Logger;

import java.security.MessageDigest;

public class MD5 {

    static Logger logger = Logger.getLogger(MD5.class);

    /**获取32位MD5的数据*/
    public static String md5(String Message) {
        // On failure the input string itself is returned, because resultString starts out as the
        // message.
        String resultString = Message;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(resultString.getBytes("UTF-8"));
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so negative values are moved into 0..255, and values
                // below 16 get a leading "0" so each byte gives two digits. For example, byte -1
                // becomes 255, written "ff", and byte 10 is written "0a".
                if (i < 0)
                    i += 256;
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            resultString = buf.toString();
        } catch (Exception e) {
            logger.error(e);
        }
        return resultString;
    }

}
