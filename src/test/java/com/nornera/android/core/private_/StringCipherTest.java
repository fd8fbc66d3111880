/*
 * Checks that StringCipher returns the original text from its single, list and stream entry
 * points, and that encrypting the same text twice gives two different strings. It also checks that
 * a Base64 string made straight from IvCipher output still decrypts.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StringCipherTest {

    @Test
    public void textRoundTripsAndEachEncryptionDiffers() throws Exception {
        // Quotes, spaces and the Base64 characters +, / and = make sure the text comes back
        // unchanged.
        String text = "{\"user\":\"a b\",\"list\":[1,2]} ;:+/= a longer tail past one block";
        String first = StringCipher.encrypt(text);
        String second = StringCipher.encrypt(text);
        // Two encryptions of one input must differ, so encryption is not deterministic, yet both
        // must decrypt to the same text.
        assertNotEquals(first, second);
        assertEquals(text, StringCipher.decrypt(first));
        assertEquals(text, StringCipher.decrypt(second));

        List<String> encrypted = new ArrayList<>();
        List<String> decrypted = new ArrayList<>();
        // The decrypted list is compared in input order, so decryptAll must keep the order that
        // encryptAll produced.
        StringCipher.encryptAll(Arrays.asList("one", "two"), encrypted);
        StringCipher.decryptAll(encrypted, decrypted);
        assertEquals(Arrays.asList("one", "two"), decrypted);

        String streamed = StringCipher.encryptStream(new ByteArrayInputStream(text.getBytes()));
        assertEquals(text, StringCipher.decryptStream(new ByteArrayInputStream(streamed.getBytes())));
    }

    @Test
    public void payloadWithoutTheFormatMarkerIsReadWithTheLegacyIv() throws Exception {
        // These bytes come from IvCipher alone and never pass through StringCipher.encrypt.
        // decrypt must still accept them once they are Base64-encoded on one unwrapped line.
        byte[] legacy = new IvCipher(EncodedConstants.secondaryKey().getData(),
                EncodedConstants.quaternaryKey().getData(), 16).encrypt("legacy".getBytes());

        assertEquals("legacy", StringCipher.decrypt(Base64.encodeToString(legacy, Base64.NO_WRAP)));
    }
}
