/*
 * Stand-in for the Yuntongxun IM SDK's digest helper (platformtools.l), called by the first-commit
 * core/b/a/f.java: the lower-case hex MD5 of the bytes.
 */
package com.yuntongxun.ecsdk.platformtools;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class l {

    public static String a(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
