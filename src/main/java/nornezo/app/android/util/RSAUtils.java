package nornezo.app.android.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts request fields for the server with its RSA public key (2048 bit, RSA/ECB/PKCS1Padding):
 * the UTF-8 text is encrypted in blocks of at most 245 bytes, the 256-byte cipher blocks are
 * joined and the result is Base64 text without line breaks. The server holds the private key.
 */
public class RSAUtils {

    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA49/HteZcKXIA5wXTjwhR3pQpgVJewPb2" +
            "U6SUWhpsruLLM4jo5N1HO7axUAegF2c/HcanAHlQ0w4YHByTR/4670tf1sFsRadXHsWSuxNgFxlu" +
            "CwcHUhNPG/RETleTCHmN1qj1ushcznO1Jons9qDdlCUZsUG95B8qCbfPWsTOCP9JqsFSmfiFtcVt" +
            "h7GOSZjON0QHWdWu+DQc7MwyQTCDMvz9EDrpNEICrJcWneKK5jsu4jQVx4KfVc3JQPzIxyCE+AAz" +
            "NAoUJrc3vkxlMYwGDXZzBECK6ygTwPnTvW/d3TpIJ6w+c8HkSnrVUvl9ZhesKbGI8/7cRcWJpDhu" +
            "TVKzdwIDAQAB";

    private static final int MAX_BLOCK = 245;

    public static String encrypt(String content) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += MAX_BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(MAX_BLOCK, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }

    public static String encryptContent(String content) {
        return encrypt(content);
    }
}
