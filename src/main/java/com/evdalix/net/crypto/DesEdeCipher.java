package com.evdalix.net.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加密工具类
 */
public class DesEdeCipher {

    /**
     * 密钥长度为24个字节
     *
     * @param secretKey 加密密钥，长度为24字节
     * @param plainText 待加密的明文数据
     * @return 加密后的密文
     * @throws UnsupportedEncodingException   不支持的编码格式
     * @throws InvalidKeyException            无效的密钥
     * @throws NoSuchAlgorithmException       无效的加密算法
     * @throws InvalidKeySpecException        无效的密钥规范
     * @throws BadPaddingException            错误的填充指定异常
     * @throws IllegalBlockSizeException      非法的块大小异常
     * @throws NoSuchPaddingException         没有填充错误
     */
    public static String encrypt(String secretKey, String plainText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] secretByte = secretKey.getBytes("UTF-8");
        // 生成密钥
        DESedeKeySpec desEdeKeySpec = new DESedeKeySpec(secretByte);
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(desEdeKeySpec);
        // 加密
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plainByte = cipher.doFinal(plainText.getBytes("UTF-8"));
        return HexCodec.toHex(plainByte);
    }

    /**
     * 解密,加密密钥为24个字节
     * @param secretKey 解密密钥
     * @param cipherText 密文数据
     * @return 明文
     * @throws UnsupportedEncodingException   不支持的编码格式
     * @throws InvalidKeyException            无效的密钥
     * @throws NoSuchAlgorithmException       无效的加密算法
     * @throws InvalidKeySpecException        无效的密钥规范
     * @throws BadPaddingException            错误的填充指定异常
     * @throws IllegalBlockSizeException      非法的块大小异常
     * @throws NoSuchPaddingException         没有填充错误
     */
    public static String decrypt(String secretKey, String cipherText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // 生成密钥
        DESedeKeySpec desEdeKeySpec = new DESedeKeySpec(secretKey.getBytes("UTF-8"));
        SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(desEdeKeySpec);
        // 解密
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] plainByte = cipher.doFinal(HexCodec.fromHex(cipherText));
        return new String(plainByte, "UTF-8");
    }
}
