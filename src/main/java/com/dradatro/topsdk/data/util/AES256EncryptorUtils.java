/*
 * Encrypts text by hashing the secret into a 32-byte AES key, encrypting with a fresh random IV,
 * and returning the IV plus the cipher text as one Base64 string. A receiver has to split off the
 * first 16 bytes as the IV before decrypting. Failures of the crypto providers come back as
 * IllegalStateException.
 */
package com.dradatro.topsdk.data.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC (PKCS5 padding). The key is the SHA-256 of the secret; a random 16-byte IV is put in
 * front of the cipher text, and the whole is Base64 (no line breaks).
 */
public class AES256EncryptorUtils {

    public static String encode(String secret, String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            // A new IV on every call makes the same text encrypt to a different result each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // For example, 5 bytes of text pad to one 16-byte block, so out is 32 bytes and the
            // Base64 string is 44 characters; an empty text also gives one block of padding.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
