package com.dradatro.topsdk.data.util;

import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Static RSA helpers using PKCS#1 v1.5 padding. Keys and ciphertext travel as Base64 without line
 * breaks (NO_WRAP), and data longer than one block is split into chunks whose cipher outputs are
 * concatenated.
 */
public class RSAEncryptUtil {

    // 密钥长度
    private final static int KEY_LENGTH = 2048;
    // rsa
    private final static String RSA = "RSA";

    /**
     * 公钥解密
     *
     * @param input     密文，先base64 decode再对base64_decode后的数据进行解密
     * @param publicKey 公钥 base64加密的公钥
     * @return 二进制转化成字符串
     * @throws Exception NoSuchAlgorithmException、NoSuchPaddingException、InvalidKeyException
     */
    public static String publicDecrypt(String input, String publicKey) throws Exception {
        byte[] decodedInput = Base64.decode(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        RSAPublicKey pubKey = null;
        KeyFactory keyFact = KeyFactory.getInstance(RSA);
        // The public key must be Base64 of X.509 SubjectPublicKeyInfo bytes, the form generateKey
        // returns as its first value.
        byte[] encodedKey = Base64.decode(publicKey, Base64.NO_WRAP);
        pubKey = (RSAPublicKey) keyFact.generatePublic(new X509EncodedKeySpec(encodedKey));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        // With "RSA" as the algorithm no padding is deducted, so ciphertext is consumed in
        // blocks of the key's size in bytes (256 for a 2048-bit key).
        byte[] decodedData = doFinalInChunks(decodedInput, pubKey.getModulus().bitLength(), cipher, "RSA", false);
        // A padding or block-size failure comes back as null and is thrown, not read as text.
        if (decodedData == null) {
            throw new BadPaddingException("decryption failed");
        }
        return new String(decodedData);
    }

    /**
     * 公钥加密
     *
     * @param input     明文，二进制使用UTF-8转化成字节数组
     * @param publicKey 公钥
     * @return base64_encode 密文
     * @throws Exception NoSuchAlgorithmException、NoSuchPaddingException、InvalidKeyException
     */
    public static String publicKeyEncrypt(String input, String publicKey) throws Exception {
        RSAPublicKey pubKey = null;
        KeyFactory keyFact = KeyFactory.getInstance(RSA);
        byte[] encodedKey = Base64.decode(publicKey, Base64.NO_WRAP);
        pubKey = (RSAPublicKey) keyFact.generatePublic(new X509EncodedKeySpec(encodedKey));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // The algorithm string ends in PKCS1Padding, so plaintext is cut into chunks of the key's
        // size in bytes less 11. For a 2048-bit key, 300 bytes split as 245 + 55 and give 2 x 256
        // = 512 cipher bytes before Base64.
        byte[] encryptedData = doFinalInChunks(input.getBytes(StandardCharsets.UTF_8), pubKey.getModulus().bitLength(), cipher, "RSA/ECB/PKCS1Padding", true);

        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    // 私钥加密

    /**
     * 私钥加密
     *
     * @param input      明文 二进制使用UTF-8转化成字节数组
     * @param privateKey 私钥 base64加密的私钥
     * @return base64_encode 密文
     * @throws Exception NoSuchAlgorithmException、NoSuchPaddingException、InvalidKeyException
     */
    public static String privateEncrypt(String input, String privateKey) throws Exception {
        byte[] decodedKey = Base64.decode(privateKey, Base64.NO_WRAP);
        RSAPrivateKey priKey = null;
        KeyFactory keyFact = KeyFactory.getInstance(RSA);
        // The private key must be Base64 of PKCS#8 bytes, the form generateKey returns as its
        // second value.
        priKey = (RSAPrivateKey) keyFact.generatePrivate(new PKCS8EncodedKeySpec(decodedKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, priKey);
        byte[] encryptedData = doFinalInChunks(input.getBytes(StandardCharsets.UTF_8), priKey.getModulus().bitLength(), cipher, "RSA/ECB/PKCS1Padding", true);

        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    /**
     * 生成公钥和私钥
     *
     * @throws NoSuchAlgorithmException
     */
    public static Pair<String, String> generateKey() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(RSA);
        // Chunk sizes elsewhere are computed from each key's own size, so keys of other sizes
        // still work there.
        keyPairGen.initialize(KEY_LENGTH, new SecureRandom());

        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        String publicKeyString = new String(Base64.encode(publicKey.getEncoded(), Base64.NO_WRAP));
        String privateKeyString = new String(Base64.encode(privateKey.getEncoded(), Base64.NO_WRAP));
        // first is the public key (X.509), second is the private key (PKCS#8), both Base64
        // NO_WRAP.
        return new Pair<>(publicKeyString, privateKeyString);
    }


    /**
     * 私钥解密
     *
     * @param input      密文，先base64 decode再对base64_decode后的数据进行解密
     * @param privateKey 私钥
     * @return 二进制转化成字符串
     * @throws Exception
     */
    public static String privateDecrypt(String input, String privateKey) throws Exception {
        byte[] decodedData = Base64.decode(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        byte[] decodedKey = Base64.decode(privateKey, Base64.NO_WRAP);
        RSAPrivateKey priKey = null;
        KeyFactory keyFact = KeyFactory.getInstance(RSA);
        priKey = (RSAPrivateKey) keyFact.generatePrivate(new PKCS8EncodedKeySpec(decodedKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        byte[] plainTextData = doFinalInChunks(decodedData, priKey.getModulus().bitLength(), cipher, "RSA", false);


        if (plainTextData == null) {
            throw new BadPaddingException("decryption failed");
        }

        return new String(plainTextData);
    }

    /**
     * Runs data through the cipher in chunks of keyLength / 8 bytes, less 11 when encrypting with
     * a PKCS1Padding algorithm name. Returns null on padding or block-size errors.
     */
    private static byte[] doFinalInChunks(byte[] data, int keyLength, Cipher cipher, String algorithm, boolean isEncrypt) {
        try {
            int inputLen = data.length;

            // 单块最大处理大小，加密时需减去PKCS1填充长度
            int maxBlockSize = keyLength / 8;

            if (isEncrypt) {
                // Only the algorithm argument decides the 11-byte deduction, not the
                // transformation the cipher was created with.
                if (algorithm.toLowerCase().endsWith("pkcs1padding")) {

                    maxBlockSize -= 11;
                }
            }

            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段处理
            int chunkCount = inputLen / maxBlockSize;
            if (chunkCount > 0) {
                byte[] tmpByteArray = new byte[]{};
                cache = new byte[maxBlockSize];
                while (i < chunkCount) {
                    System.arraycopy(data, offSet, cache, 0, maxBlockSize);
                    // doFinal resets the cipher to its initialized state, so the same instance
                    // serves every chunk.
                    byte[] encryptedItemData = cipher.doFinal(cache);
                    tmpByteArray = joins(tmpByteArray, encryptedItemData);
                    i++;
                    offSet += maxBlockSize;
                }
                // The tail shorter than a full chunk, e.g. 300 - 245 = 55 bytes.
                if (offSet != inputLen) {
                    int last = inputLen - offSet;
                    cache = new byte[last];
                    System.arraycopy(data, offSet, cache, 0, last);
                    tmpByteArray = joins(tmpByteArray, cipher.doFinal(cache));
                }
                return tmpByteArray;
            } else {
                // Input shorter than one chunk, including empty input, is processed in a single
                // call.
                return cipher.doFinal(data);
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new array holding a followed by b. Neither input is modified.
     */
    private static byte[] joins(byte[] a, byte[] b) {
        int newLen = a.length + b.length;
        byte[] e = new byte[newLen];
        System.arraycopy(a, 0, e, 0, a.length);
        System.arraycopy(b, 0, e, a.length, b.length);
        return e;
    }
}
