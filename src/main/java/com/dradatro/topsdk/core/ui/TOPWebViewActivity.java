/*
 * Screen built on TOPBaseActivity's hooks: getLayoutId supplies the layout, initView finds the
 * views, bindListener attaches the close listener and the web client, and initData loads the URL
 * from the intent. bindListener and initData use the views that initView looks up, so initView has
 * to run before them. Both the close icon and back end in finish, and onDestroy then releases the
 * WebView.
 */
package com.dradatro.topsdk.core.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dradatro.topsdk.core.R;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;

/**
 * Shows the page of the "url" extra (an agreement) in a web view. Links open in the same view;
 * the close icon and back finish the screen.
 */
public class TOPWebViewActivity extends TOPBaseActivity {
    public static final String URL = "url";

    private ImageView topIvClose;
    private WebView topWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.top_webview_activity;
    }

    @Override
    protected void initView() {
        topIvClose = findViewById(R.id.top_iv_close);
        topWebView = findViewById(R.id.top_web_view);
    }

    @Override
    protected void bindListener() {
        topIvClose.setOnClickListener(clickListener);
        // A plain WebViewClient keeps clicked links loading inside this view instead of passing
        // them to another app.
        topWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(URL);
        // With no "url" extra the web view stays blank, and nothing reports it.
        if (url != null) {
            topWebView.loadUrl(url);
        }
    }

    @Override
    public void onCustomClicks(View v) {
        // Only the close icon is given clickListener in bindListener, so any other id does nothing
        // here.
        if (v.getId() == R.id.top_iv_close) {
            finish();
        }
    }

    @Override
    protected boolean isBackFinish() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its native resources are freed while
        // the activity is still being torn down.
        topWebView.destroy();
        super.onDestroy();
    }
}
