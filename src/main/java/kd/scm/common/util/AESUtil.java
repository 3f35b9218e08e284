// AES decryption of link parameters; the key comes from the system property srm.aes.key.
package kd.scm.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * Expects Base64 text, which is trimmed before decoding; a null value throws
     * NullPointerException and malformed Base64 throws IllegalArgumentException.
     */
    public static String decryptToStringNew(String value) throws Exception {
        String key = System.getProperty("srm.aes.key");
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("srm.aes.key is not set");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The property's UTF-8 bytes are the raw key, so they must be 16, 24 or 32 bytes long or
        // init throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(value.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
