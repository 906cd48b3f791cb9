/*
 * Exercises the RSA helper and the shared-preferences helper under Robolectric. The RSA tests get
 * a fresh key pair from each RSAEncryptUtil.generateKey call. They encrypt with one half of the
 * pair and decrypt with the other, in both directions, and check that a second pair's private key
 * cannot open text sealed for the first. The preferences test writes, reads, removes and clears
 * entries in one file named "f", so its steps only hold when run in the order written.
 */
package com.dradatro.topsdk.data.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.BadPaddingException;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

    /**
     * Robolectric's application context, passed to every SPUtils call so they all open the same
     * preferences file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rsaRoundTripsBothWays() throws Exception {
        // The pair's first element is used as the public key and the second as the private key
        // throughout this file.
        Pair<String, String> keys = RSAEncryptUtil.generateKey();
        // A 2048-bit key gives 256-byte cipher blocks.
        assertEquals(256, Base64.decode(RSAEncryptUtil.publicKeyEncrypt("hello", keys.first), Base64.NO_WRAP).length);
        // 300 characters exceed one 256-byte cipher block, so the second text checks input longer
        // than a single block.
        char[] chars = new char[300];
        Arrays.fill(chars, 'x');
        for (String text : new String[]{"hello", new String(chars)}) {
            String secret = RSAEncryptUtil.publicKeyEncrypt(text, keys.first);
            // The cipher text must differ from the plain text, so a helper that returned its input
            // unchanged fails here.
            assertNotEquals(text, secret);
            assertEquals(text, RSAEncryptUtil.privateDecrypt(secret, keys.second));
            // The other direction: text encrypted with the private key must be recovered by the
            // matching public key.
            assertEquals(text, RSAEncryptUtil.publicDecrypt(RSAEncryptUtil.privateEncrypt(text, keys.second), keys.first));
        }
    }

    @Test
    public void rsaWithTheWrongKeyFails() throws Exception {
        String secret = RSAEncryptUtil.publicKeyEncrypt("hello", RSAEncryptUtil.generateKey().first);
        // Each generateKey call makes a new pair, so this private key does not match the public
        // key used above, and decryption must throw BadPaddingException rather than return text.
        assertThrows(BadPaddingException.class, () -> RSAEncryptUtil.privateDecrypt(secret, RSAEncryptUtil.generateKey().second));
    }

    @Test
    public void sharedPreferencesHelpers() {
        // The final flag is true for every write but the int, and the reads below expect each
        // value to be visible either way.
        SPUtils.put(app, "f", "s", "v", true);
        SPUtils.put(app, "f", "i", 3, false);
        SPUtils.put(app, "f", "b", true, true);
        SPUtils.put(app, "f", "l", 5L, true);
        // A StringBuilder is none of the typed values, yet it reads back as "sb" with a String
        // default, so it is kept in its string form.
        SPUtils.put(app, "f", "x", new StringBuilder("sb"), true);
        assertEquals("v", SPUtils.get(app, "f", "s", ""));
        assertEquals(3, SPUtils.get(app, "f", "i", 0));
        assertEquals(true, SPUtils.get(app, "f", "b", false));
        assertEquals(5L, SPUtils.get(app, "f", "l", 0L));
        // A key never written returns the supplied default.
        assertEquals(1.5f, SPUtils.get(app, "f", "missing", 1.5f));
        assertEquals("sb", SPUtils.get(app, "f", "x", ""));
        // Asking with a null default yields null even though "s" holds "v".
        assertNull(SPUtils.get(app, "f", "s", null));
        assertTrue(SPUtils.contains(app, "f", "s"));
        // Five keys were written (s, i, b, l, x); "missing" was only read and adds nothing.
        assertEquals(5, SPUtils.getAll(app, "f").size());

        SPUtils.remove(app, "f", "s", true);
        assertFalse(SPUtils.contains(app, "f", "s"));
        // getSPEdit hands back an editor that the caller must commit itself.
        SPUtils.getSPEdit(app, "f").putString("e", "w").commit();
        assertEquals("w", SPUtils.get(app, "f", "e", ""));
        SPUtils.clear(app, "f", true);
        assertTrue(SPUtils.getAll(app, "f").isEmpty());
    }
}
