/*
 * Every SDK screen is built in a fixed order during onCreate: layout, views, listeners, data. Each
 * screen registers in ActivityManager at the start of onCreate and unregisters in onDestroy. Each
 * screen also owns one loading dialog, made on first use and dismissed before destruction. The
 * back key works only where isBackFinish allows it, and views share one click listener that
 * forwards to onCustomClicks.
 */
package com.dradatro.topsdk.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.dradatro.topsdk.core.ui.TOPLoadingDialog;
import com.dradatro.topsdk.core.util.ActivityManager;

/**
 * Base of the SDK screens. onCreate sets the layout from getLayoutId, then runs initView,
 * bindListener and initData in that order. Every screen is kept in ActivityManager while it lives,
 * so finishAllActivity can close them together.
 */
public abstract class TOPBaseActivity extends Activity {

    /**
     * Built on the first showLoading and reused for the screen's whole life.
     */
    private Dialog loadingDialog;

    /**
     * Click listener that subclasses attach to their views. Each click goes to onCustomClicks.
     */
    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCustomClicks(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so finishAllActivity can reach this screen from the
        // start of onCreate.
        ActivityManager.getInstance().addActivity(this);
        setContentView(getLayoutId());
        // Views must exist before bindListener attaches to them, and initData runs last so that
        // the listeners are in place when data arrives.
        initView();
        bindListener();
        initData();
    }

    /**
     * The layout resource of this screen.
     */
    protected abstract int getLayoutId();

    /**
     * Finds the views of the layout.
     */
    protected abstract void initView();

    /**
     * Attaches listeners to the views found in initView.
     */
    protected abstract void bindListener();

    /**
     * Fills the screen with data; runs last in onCreate.
     */
    protected abstract void initData();

    /**
     * Whether the back key closes this screen. When false, back is ignored.
     */
    protected abstract boolean isBackFinish();

    /**
     * Receives the clicks of views that use clickListener. Does nothing unless overridden.
     */
    public void onCustomClicks(View v) {
    }

    @Override
    public void onBackPressed() {
        // When false, the call never reaches super, so the back key does nothing.
        if (isBackFinish()) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the non-cancelable loading dialog of this screen, if it is not showing already.
     */
    protected void showLoading() {
        // No dialog is created or shown for a screen that is already closing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = TOPLoadingDialog.initLoading(this, false);
        }
        // Repeated calls show the dialog only once.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Hides the loading dialog if it is showing.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Drops every whitespace character typed or pasted into the edit text. Filters it already has
     * are kept.
     */
    protected void setEditTextNoSpace(EditText editText) {
        InputFilter noSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the inserted text without whitespace: pasting " ab c" inserts "abc",
                // and typing a single space inserts "".
                StringBuilder builder = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isWhitespace(c)) {
                        changed = true;
                    } else {
                        builder.append(c);
                    }
                }
                // null keeps the source as it is.
                return changed ? builder.toString() : null;
            }
        };
        // The new filter is added at the end of the current ones, so a max-length filter set
        // earlier, for example, stays in effect.
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = noSpace;
        editText.setFilters(newFilters);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the screen is destroyed, so it is not left attached to a
        // window that is going away.
        dismissLoading();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
