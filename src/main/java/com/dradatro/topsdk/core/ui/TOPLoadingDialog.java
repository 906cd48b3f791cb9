/*
 * Creates the SDK's loading Dialog and hands it back unshown, so callers call show and dismiss
 * themselves.
 */
package com.dradatro.topsdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.dradatro.topsdk.core.R;

/**
 * Builds the loading indicator: a small untitled dialog with a spinner on a transparent window.
 */
public class TOPLoadingDialog {

    /**
     * Returns a new loading dialog that is not shown yet. A touch outside never closes it; back
     * closes it only when cancelable is true.
     */
    public static Dialog initLoading(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.top_loading_dialog);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Replacing the default window background with a transparent one leaves only the
            // layout's own drawing around the spinner.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
