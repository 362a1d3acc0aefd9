/*
 * Encrypts text with AES and returns it as Base64. The key is an MD5 digest of any given string.
 */
package com.allarex.doulao.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */
public class AESUtil {

    /**
     * 用key加密明文，返回Base64文本(每76个字符有一个换行)
     * 密钥为key的MD5(16字节)，所以任意长度的key都可以用
     */
    public static String encrypt(String key, String cleartext) throws Exception {
        // The MD5 digest is always 16 bytes, so the cipher always runs as AES-128 whatever the
        // length of key.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // With PKCS5 padding the ciphertext is the plaintext rounded up to the next multiple of 16
        // bytes: 5 bytes become 16, and 16 bytes become 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
