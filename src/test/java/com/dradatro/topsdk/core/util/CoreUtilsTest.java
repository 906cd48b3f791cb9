/*
 * Checks RegexUtils.isEmail and isPWD against accepted and rejected samples, passing each sample
 * as the assertion message so a failure names it.
 */
package com.dradatro.topsdk.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void emailAndPasswordRules() {
        for (String ok : new String[]{"a@b.co", " ann.lee+x@mail-host.example.org ", "a_1@b.c"}) {
            assertTrue(ok, RegexUtils.isEmail(ok));
        }
        // Surrounding spaces are accepted, as the second good sample shows, but an inner space, a
        // host without a dot or a doubled dot is not.
        for (String bad : new String[]{"", "ann", "ann@", "@b.co", "ann@host", "a b@c.de", "ann@b..co"}) {
            assertFalse(bad, RegexUtils.isEmail(bad));
        }
        for (String ok : new String[]{"abc123", "ABCDEF", "12345678901234567890"}) {
            assertTrue(ok, RegexUtils.isPWD(ok));
        }
        // The bounds are 6 to 20 characters: five and 21 fail. Space, underscore and a non-ASCII
        // letter are refused.
        for (String bad : new String[]{"", "abc12", "123456789012345678901", "abc 123", "abc_123", "pässwort"}) {
            assertFalse(bad, RegexUtils.isPWD(bad));
        }
    }
}
