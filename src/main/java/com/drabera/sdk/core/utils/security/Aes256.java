/*
 * Encrypts and decrypts with AES-CBC using a 32-byte key derived from a string and an IV of 16
 * zero bytes. All three public methods go through crypt, which takes the direction as a Cipher
 * mode. The derived key and the IV depend only on the key string, so any data encrypted here
 * decrypts with the same string. The padding name "PKCS7Padding" must be registered by an
 * installed provider, or Cipher.getInstance fails.
 */
package com.drabera.sdk.core.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Aes256 {

    public static byte[] encrypt(String key, String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return crypt(Cipher.ENCRYPT_MODE, key, data.getBytes("UTF8"));
    }

    public static byte[] encrypt(String key, byte[] data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(String key, byte[] data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * A new Cipher is built on every call, so calls share no state and can run on different
     * threads, since a Cipher instance must not be shared.
     */
    private static byte[] crypt(int mode, String key, byte[] data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = buildKey(key);
        // The IV is always 16 zero bytes, so encrypt and decrypt match without passing an IV along
        // with the data.
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x0);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(mode, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
        // Zero-pads or truncates the UTF-8 key bytes to a 256-bit key.
        byte[] keyBuffer = new byte[32];
        Arrays.fill(keyBuffer, (byte) 0x0);
        byte[] keyBytes = key.getBytes("UTF-8");
        // The length is cut by bytes, not characters. For example, "secret" is 6 UTF-8 bytes, so
        // bytes 0 to 5 are copied and 26 zero bytes follow. A 40-byte key keeps only its first 32
        // bytes, so two keys that differ only after byte 32 give the same AES key.
        System.arraycopy(keyBytes, 0, keyBuffer, 0, keyBytes.length < keyBuffer.length ? keyBytes.length : keyBuffer.length);
        // A 32-byte key selects AES-256, which the runtime's crypto policy must allow; otherwise
        // cipher.init throws InvalidKeyException.
        return new SecretKeySpec(keyBuffer, "AES");
    }
}
