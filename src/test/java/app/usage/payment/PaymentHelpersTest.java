/*
 * Checks the payment helpers against the JDK. RsaEncryptor output must decrypt with the matching
 * private key, and an unusable key or an over-long message must give null. PaymentUtils.randomInt
 * must reach both bounds, and buildParam pieces must join into a form body.
 */
package app.usage.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

/** The payment request helpers: RSA encryption of the request and the form-parameter builders. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHelpersTest {

    @Test
    public void rsaOutputDecryptsWithThePrivateKeyAndBadInputGivesNull() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        String encrypted = RsaEncryptor.instance.encrypt("amount=499&currency=INR", publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        assertEquals("amount=499&currency=INR", new String(plain, StandardCharsets.UTF_8));

        assertNull(RsaEncryptor.instance.encrypt("amount=499", "bm90IGEga2V5"));
        // PKCS#1 v1.5 padding takes 11 bytes of a 2048-bit (256-byte) block, so at most 245 bytes
        // fit; 246 ASCII characters are one byte too many.
        assertNull(RsaEncryptor.instance.encrypt(new String(new char[246]).replace('\0', 'x'), publicKey));
    }

    @Test
    public void randomIntStaysWithinBothBoundsAndParamsAreJoined() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // The bounds are inclusive. The chance that 300 draws from 1..3 miss one value is
            // about 3 × (2/3)^300, so a missing value means a bound is left out.
            seen.add(PaymentUtils.randomInt(1, 3));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3)), seen);
        // Each piece is key=value& and a null value adds nothing, so the three pieces join to
        // amount=499&order_id=7&.
        assertEquals("amount=499&order_id=7&", PaymentUtils.buildParam("amount", "499")
                + PaymentUtils.buildParam("currency", null) + PaymentUtils.buildParam("order_id", "7"));
        assertEquals("", PaymentUtils.orEmpty(null));
    }
}
