// Stand-in for the vendor crypto library com.android.eking.ekingcrypto (private, not served by any
// registry): AES (ECB, PKCS5 padding) with the key's UTF-8 bytes (16/24/32 bytes), the cipher text
// carried as Base64. Written from net/crypto/AesHelper's calls (a Kotlin object reached through
// Companion.getInstance()). Returns null when the key or data is unusable, as the caller expects.
package com.android.eking.ekingcrypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EkingCryptoUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static final Companion Companion = new Companion();

    private static final EkingCryptoUtils INSTANCE = new EkingCryptoUtils();

    private EkingCryptoUtils() {
    }

    public static final class Companion {
        private Companion() {
        }

        public EkingCryptoUtils getInstance() {
            return INSTANCE;
        }
    }

    /** Encrypts the UTF-8 text with the key and returns it as Base64, or null on failure. */
    public String encodeAESWithBase64(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the Base64 text, decrypts it with the key and returns the UTF-8 text, or null on failure. */
    public String decodeAESWithBase64(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            byte[] in = Base64.getMimeDecoder().decode(data);
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
