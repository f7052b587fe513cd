/*
 * Sends each link navigation in its WebView to an external ACTION_VIEW activity instead of loading
 * it in place.
 */
package com.gmail.nagamatu.radiko;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 番組説明中のリンクはブラウザで開く
public class DescriptionWebViewClient extends WebViewClient {
    private final Fragment fragment;

    public DescriptionWebViewClient(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true tells the WebView the load was handled, so the current content stays
        // shown.
        return true;
    }
}
