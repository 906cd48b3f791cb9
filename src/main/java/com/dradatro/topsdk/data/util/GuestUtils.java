/*
 * Keeps one guest id per install: createGuestId reads it from its own preferences file through
 * SPUtils and, only when none is there, makes a random UUID and commits it there. Being static
 * synchronized, two first calls in one process cannot each save a different id.
 */
package com.dradatro.topsdk.data.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The guest account's id on this install.
 */
public class GuestUtils {

    /**
     * Kept apart from the user data file, so logout does not lose the guest account.
     */
    private static final String GUEST_DATA = "top_guest_data";

    private static final String KEY_GUEST_ID = "guest_id";

    /**
     * Returns the same id on every call on one install: a random UUID made on the first call and
     * saved in SharedPreferences.
     */
    public static synchronized String createGuestId(Context context) {
        String guestId = (String) SPUtils.get(context, GUEST_DATA, KEY_GUEST_ID, "");
        // An empty string is the default given to SPUtils.get, so a missing key and a saved empty
        // value both lead to a new id.
        if (TextUtils.isEmpty(guestId)) {
            guestId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = SPUtils.getSPEdit(context, GUEST_DATA);
            editor.putString(KEY_GUEST_ID, guestId);
            editor.commit();
        }
        return guestId;
    }
}
