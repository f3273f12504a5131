/*
 * Loads RSA keys and encrypts or decrypts one block at a time with PKCS#1 padding. The stream
 * loaders drop every line that starts with '-', which removes the BEGIN/END lines of PEM text.
 * They join the other lines and pass the result to the string loaders. The string loaders
 * Base64-decode the text into an X.509 public key spec or a PKCS#8 private key spec and build the
 * key with a KeyFactory. The methods are instance methods, but the only state is the two static
 * strings that every instance shares.
 */
package com.drabera.sdk.core.utils.security;

import com.drabera.sdk.core.thirdparty.apache.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA crypto library.
 */
class Rsa {
    /**
     * Used by both encrypt and decrypt, so both sides use the same padding. JCA algorithm names
     * ignore case, so "Rsa" resolves to RSA.
     */
    private static String transformation = "Rsa/ECB/PKCS1Padding";
    private static String keyAlgorithm = "Rsa";

    public RSAPublicKey loadPublicKey(InputStream stream) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The stream is read with the default charset. Each kept line is joined with a trailing
        // '\r' instead of its original line break, so the string loader must get past those
        // characters when it decodes. The caller still owns the stream, which stays open here.
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String readLine;
        StringBuilder sb = new StringBuilder();
        while ((readLine = br.readLine()) != null) {
            if (readLine.startsWith("-")) {
                continue;
            } else {
                sb.append(readLine);
                sb.append('\r');
            }
        }

        return loadPublicKey(sb.toString());
    }

    public RSAPublicKey loadPublicKey(String publicKeyBase64String) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The decoded bytes must be a DER SubjectPublicKeyInfo structure, or generatePublic throws
        // InvalidKeySpecException. The cast holds because the factory is created for RSA.
        byte[] buffer = Base64.decodeBase64(publicKeyBase64String);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * Removes the '-' lines and joins the rest in the same way as the public key stream loader,
     * then passes the text to the string overload.
     */
    public RSAPrivateKey loadPrivateKey(InputStream stream) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String readLine;
        StringBuilder sb = new StringBuilder();
        while ((readLine = br.readLine()) != null) {
            if (readLine.startsWith("-")) {
                continue;
            } else {
                sb.append(readLine);
                sb.append('\r');
            }
        }

        return loadPrivateKey(sb.toString());
    }

    public RSAPrivateKey loadPrivateKey(String privateKeyBase64String) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] buffer = Base64.decodeBase64(privateKeyBase64String);
        // Only PKCS#8 key bytes are accepted. The body of a PKCS#1 "RSA PRIVATE KEY" block fails
        // here with InvalidKeySpecException.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    }

    /**
     * PKCS#1 padding limits the input to the key size minus 11 bytes. A 2048-bit key allows at
     * most 256 − 11 = 245 bytes, and longer input throws IllegalBlockSizeException. The output is
     * always exactly the key size, 256 bytes in this example.
     */
    public byte[] encrypt(RSAPublicKey clientPublicKey, byte[] clientString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher;
        cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, clientPublicKey);
        return cipher.doFinal(clientString);
    }

    /**
     * The input must be one block exactly the key size long. A wrong key or damaged data fails the
     * padding check with BadPaddingException.
     */
    public byte[] decrypt(RSAPrivateKey privateKey, byte[] cipherString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher;
        cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(cipherString);
    }
}
