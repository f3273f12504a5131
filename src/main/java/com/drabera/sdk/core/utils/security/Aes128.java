/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The key is the raw
 * default-charset bytes of the key string, and the IV comes from a fixed constant string, so every
 * call with the same key and data gives the same ciphertext. The String overload turns the text
 * into UTF-8 bytes and then calls the byte overload, which does the work.
 */
package com.drabera.sdk.core.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Aes128 {

    public static byte[] encrypt(String key, String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] dataBytes = data.getBytes("UTF8");
        return encrypt(key, dataBytes);
    }

    public static byte[] encrypt(String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key bytes are used unchanged, so the string must encode to a length AES accepts,
        // such as 16 bytes for AES-128; any other length makes cipher.init throw
        // InvalidKeyException.
        byte[] keyBytes = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // AES-CBC needs a 16-byte IV, and these 16 ASCII digits encode to exactly 16 bytes.
        // Decrypt builds the same IV, so the two methods stay compatible.
        byte[] ivBytes = "0102030405060708".getBytes();
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32 bytes of ciphertext,
        // and exactly 16 input bytes also give 32.
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(String key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        byte[] ivBytes = "0102030405060708".getBytes();
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // The input must be a whole number of 16-byte blocks, or doFinal throws
        // IllegalBlockSizeException. A wrong key usually shows up as BadPaddingException.
        return cipher.doFinal(data);
    }
}
