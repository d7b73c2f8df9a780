/*
 * Encrypts a string with AES under a fixed 16-byte key (AES-128) in ECB mode with PKCS5 padding
 * and returns the ciphertext as single-line Base64.
 */
package com.nordemex.bangbang.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 密码加密：AES加密后Base64，服务端用同一密钥解密
public class Crypto {
    private static final String KEY = "BangBangZyo2020!";

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
