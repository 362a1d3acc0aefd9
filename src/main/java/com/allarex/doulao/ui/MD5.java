/*
 * Hashes text as its UTF-8 bytes and hex-encodes the digest.
 */
package com.allarex.doulao.ui;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 字符串的MD5(32位小写十六进制)
     */
    public static String getMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each signed byte into 0 to 255, so %02x always gives two
                // digits; for example, byte -1 becomes ff, and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a null input, is logged and gives null.
        return null;
    }
}
