/*
 * Turns strings into reversible AES ciphertext for requests and passwords, and into MD5 hex
 * digests. encrypt, encode and hash give the same output, which decrypt reverses; all ciphering
 * goes through cipher, and failures surface as IllegalStateException.
 */
package com.weldeno.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数与密码的加密：AES/CBC/PKCS5Padding，固定密钥与向量，结果为无填充的 URL 安全 Base64，
 * 同一明文总得到同一密文。md5 为小写十六进制摘要。
 */
public final class Crypto {

    /**
     * Each literal is 16 characters and so 16 bytes: an AES-128 key, and the block-sized IV that
     * CBC requires.
     */
    private static final byte[] KEY = "ch.weldeno.sdk.k".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "ch.weldeno.sdk.v".getBytes(StandardCharsets.UTF_8);
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String plain) {
        // Padding rounds up to whole 16-byte blocks: a 5-byte input gives 16 bytes, which is 22
        // Base64 characters, and a 16-byte input gives 32 bytes, which is 43 characters.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)), FLAGS);
    }

    public static String decrypt(String data) {
        return new String(cipher(Cipher.DECRYPT_MODE, Base64.decode(data, FLAGS)), StandardCharsets.UTF_8);
    }

    /**
     * 密码的编码，与 encrypt 相同，登录、注册、找回、修改、绑定都发送同一结果。
     */
    public static String encode(String password) {
        return encrypt(password);
    }

    public static String hash(String password) {
        return encrypt(password);
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte is
                // exactly two digits and the 16-byte digest is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cipher(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
