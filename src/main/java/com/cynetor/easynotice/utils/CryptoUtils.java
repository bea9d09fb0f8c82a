/*
 * Derives an AES key and IV from CRYPTO_SECRET, encrypts UTF-8 text to Base64 and decrypts it
 * back. The two directions fail differently: encrypt throws, while decrypt returns null.
 */
package com.cynetor.easynotice.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * /ens/api 接口参数与返回数据的加解密: AES/CBC/PKCS5Padding, 结果为 Base64 文本.
 * 只用 java.*, 服务端用同一个类和同一个密钥.
 */
public class CryptoUtils {

    public static final String CRYPTO_SECRET = "YOUR_CRYPTO_SECRET";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 加密 JSON 文本, 返回 Base64
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), iv());
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            // Any cipher or provider error surfaces as an unchecked exception, so encrypt never
            // returns null for non-null input.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * 解密 Base64 文本, 返回 UTF-8 JSON; 不是密文时返回 null
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), iv());
            // Surrounding whitespace is trimmed before Base64 decoding. Bad Base64, a wrong key or
            // bad padding all land in the catch block and give null.
            byte[] out = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key() throws Exception {
        // SHA-256 yields 32 bytes, and the first 16 of them become an AES-128 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(CRYPTO_SECRET.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        return new SecretKeySpec(key, "AES");
    }

    private static IvParameterSpec iv() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(CRYPTO_SECRET.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        // The remaining 16 digest bytes become the IV, so the key and the IV never overlap and
        // both depend only on the secret.
        System.arraycopy(digest, 16, iv, 0, 16);
        return new IvParameterSpec(iv);
    }
}
