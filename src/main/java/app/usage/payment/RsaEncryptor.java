/*
 * Encrypts text with an RSA public key that arrives as Base64 text, and returns the ciphertext
 * Base64-encoded. Every failure is reported as a null result instead of an exception.
 */
package app.usage.payment;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {

    public static final RsaEncryptor instance;

    static {
        instance = new RsaEncryptor();
    }

    private RsaEncryptor() {
    }

    public final String encrypt(String plainText, String key) {
        String result;

        try {
            // The key must be Base64 of an X.509 SubjectPublicKeyInfo (DER) encoding, which
            // X509EncodedKeySpec expects.
            byte[] decoded = Base64.decode(key, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11: a 2048-bit
            // key takes at most 245 bytes, and longer text makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            String charsetName = "UTF-8";
            Charset charset = Charset.forName(charsetName);
            byte[] bytes = plainText.getBytes(charset);
            byte[] finalEncryptedBytes = cipher.doFinal(bytes);
            // Base64.DEFAULT wraps the output into lines and ends it with a newline, so callers
            // that need one unbroken string must strip those.
            result = Base64.encodeToString(finalEncryptedBytes, Base64.DEFAULT);
        } catch (Exception ex) {
            // Every exception, from bad Base64 to oversized input, ends here, so callers must
            // check for null.
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

}
