package com.dradatro.topsdk.data.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.example.backend.StubBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

@RunWith(RobolectricTestRunner.class)
public class AES256EncryptorUtilsTest {

    @Test
    public void payloadDecryptsOnTheServerWithTheSameSecretOnly() throws Exception {
        String text = "{\"orderId\":\"ORD1\",\"productToken\":\"" + new String(new char[200]).replace('\0', 't') + "\",\"n\":\"é中\"}";
        String first = AES256EncryptorUtils.encode("secret-a", text);
        String second = AES256EncryptorUtils.encode("secret-a", text);
        assertNotEquals(first, second);
        assertEquals(text, StubBackendServer.decrypt("secret-a", first));
        assertEquals(text, StubBackendServer.decrypt("secret-a", second));
        try {
            assertNotEquals(text, StubBackendServer.decrypt("secret-b", first));
        } catch (GeneralSecurityException expected) {
            // a wrong key mostly breaks the padding
        }
    }
}
