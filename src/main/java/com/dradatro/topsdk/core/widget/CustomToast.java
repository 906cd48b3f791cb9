/*
 * Wraps Toast.makeText with LENGTH_SHORT; any Context may be passed, and only its application
 * context is used.
 */
package com.dradatro.topsdk.core.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the SDK, shown through the application context so they outlive the screen that
 * asked for them.
 */
public class CustomToast {

    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
