// Backend stand-in (test/run support, not part of the app): the server side of the gateways' ciphers, on javax.crypto.
// "3DES": DESede/ECB/PKCS5Padding, key = UTF-8 bytes of a 24-char key, cipher text as upper-case hex (as the app's
// DesEdeCipher/HexCodec). "AES": AES/ECB/PKCS5Padding with the key padded with '0' (or cut) to 32 chars, Base64
// (as the app's AesHelper + the EkingCryptoUtils stand-in); an empty key leaves the text unchanged, as AesHelper does.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    /** Cipher transformation used for "AES" (kept in one place so it can follow the EkingCryptoUtils stand-in). */
    public static String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private Crypto() {
    }

    public static String encrypt(String type, String key, String text) {
        if (text == null || text.isEmpty()) return text == null ? "" : text;
        try {
            if ("3DES".equalsIgnoreCase(type) || (type != null && type.isEmpty() && key != null && !key.isEmpty())) {
                Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, desKey(key));
                return hex(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            if ("AES".equalsIgnoreCase(type)) {
                if (key == null || key.isEmpty()) return text;
                Cipher c = Cipher.getInstance(AES_TRANSFORMATION);
                c.init(Cipher.ENCRYPT_MODE, aesKey(key));
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return text;
        } catch (Exception e) {
            throw new IllegalStateException("encrypt " + type + ": " + e, e);
        }
    }

    public static String decrypt(String type, String key, String data) {
        if (data == null || data.isEmpty()) return data == null ? "" : data;
        try {
            if ("3DES".equalsIgnoreCase(type) || (type != null && type.isEmpty() && key != null && !key.isEmpty())) {
                Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, desKey(key));
                return new String(c.doFinal(unhex(data.trim())), StandardCharsets.UTF_8);
            }
            if ("AES".equalsIgnoreCase(type)) {
                if (key == null || key.isEmpty()) return data;
                Cipher c = Cipher.getInstance(AES_TRANSFORMATION);
                c.init(Cipher.DECRYPT_MODE, aesKey(key));
                return new String(c.doFinal(Base64.getMimeDecoder().decode(data.trim())), StandardCharsets.UTF_8);
            }
            return data;
        } catch (Exception e) {
            throw new IllegalArgumentException("decrypt " + type + ": " + e, e);
        }
    }

    private static javax.crypto.SecretKey desKey(String key) throws Exception {
        return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8)));
    }

    private static SecretKeySpec aesKey(String key) {
        StringBuilder b = new StringBuilder(key);
        while (b.length() < 32) b.append('0');
        b.setLength(32);
        return new SecretKeySpec(b.toString().getBytes(StandardCharsets.UTF_8), "AES");
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (byte x : b) s.append(String.format("%02X", x & 0xff));
        return s.toString();
    }

    static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int k = 0; k < b.length; k++) b[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
        return b;
    }

    /** A random key of n letters and digits (session keys handed out by Init). */
    public static String randomKey(int n) {
        String a = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        java.security.SecureRandom r = new java.security.SecureRandom();
        StringBuilder b = new StringBuilder(n);
        for (int k = 0; k < n; k++) b.append(a.charAt(r.nextInt(a.length())));
        return b.toString();
    }
}
