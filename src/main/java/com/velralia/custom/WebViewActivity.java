package com.velralia.custom;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velralia.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at url under a toolbar titled with the title string resource. With openBrowser
 * set, links tapped in the page open in the browser instead of here.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends Activity {

    @ViewById(R.id.webView)
    WebView webView;

    @Extra
    String url;

    @Extra
    int title;

    @Extra
    boolean openBrowser;

    @AfterViews
    void afterViews() {
        setupToolbar(true, title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (openBrowser) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return openBrowser;
            }
        });
        webView.loadUrl(url);
    }
}
