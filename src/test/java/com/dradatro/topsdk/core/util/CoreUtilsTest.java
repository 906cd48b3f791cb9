package com.dradatro.topsdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void emailAndPasswordRules() {
        for (String ok : new String[]{"a@b.co", " ann.lee+x@mail-host.example.org ", "a_1@b.c"}) {
            assertTrue(ok, RegexUtils.isEmail(ok));
        }
        for (String bad : new String[]{"", "ann", "ann@", "@b.co", "ann@host", "a b@c.de", "ann@b..co"}) {
            assertFalse(bad, RegexUtils.isEmail(bad));
        }
        for (String ok : new String[]{"abc123", "ABCDEF", "12345678901234567890"}) {
            assertTrue(ok, RegexUtils.isPWD(ok));
        }
        for (String bad : new String[]{"", "abc12", "123456789012345678901", "abc 123", "abc_123", "pässwort"}) {
            assertFalse(bad, RegexUtils.isPWD(bad));
        }
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hash(""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.hash("123456"));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", MD5.hash("The quick brown fox jumps over the lazy dog"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.hash("中文"));
    }

    @Test
    public void callbacksAreDispatchedByKey() {
        final List<String> calls = new ArrayList<>();
        TopCallbackManager manager = TopCallbackManager.getInstance();
        manager.registerCallback("a", data -> calls.add("a:" + data.getString("v")));
        manager.registerCallback("b", data -> calls.add("b:" + data.getString("v")));
        Bundle bundle = new Bundle();
        bundle.putString("v", "1");
        manager.getCallback().callback("b", bundle);
        manager.getCallback().callback("none", bundle);
        manager.registerCallback("a", data -> calls.add("a2:" + data.getString("v")));
        manager.getCallback().callback("a", bundle);
        manager.removeCallback("a");
        manager.getCallback().callback("a", bundle);
        assertEquals("[b:1, a2:1]", calls.toString());
        manager.removeCallback("b");
    }
}
