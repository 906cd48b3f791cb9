/*
 * Decodes the message's data bytes as UTF-8, falling back to empty text if decoding fails, and
 * returns true only when both checks on that text pass.
 */
package com.umeng.ut.b.b;

public class e {
    // Verifies the payload signature, then checks the decoded content
    public static boolean a(com.umeng.ut.a.b.a_2 message) {
        String str;
        try {
            str = new String(message.data, "UTF-8");
        } catch (Exception exception) {
            com.umeng.ut.a.c.e.a("", new Object[]{exception});
            str = "";
        }
        if (com.umeng.ut.a.b.a_2.a(str, message.signature)) {
            return b.a(b.a(str).d_4);
        }
        return false;
    }
}
