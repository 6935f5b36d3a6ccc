/*
 * Shows the url argument in a WebView built in code, with JavaScript enabled. newInstance stores
 * that argument, and the login cookies are copied to the web view's cookie store before the page
 * loads.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.CookieUtils;

/**
 * 网页, with the login cookie
 */
public class DefaultWebFragment extends BaseFragment {

    /**
     * Use this method to create the fragment, because onCreateView reads the url from the
     * arguments it sets.
     */
    public static DefaultWebFragment newInstance(String url) {
        DefaultWebFragment fragment = new DefaultWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String url = getArguments().getString("url");
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the page
        webView.setWebViewClient(new WebViewClient());
        // The cookies must be synced before loadUrl, so that the first request to the url already
        // carries them.
        CookieUtils.synWebViewCookies(getActivity(), url);
        webView.loadUrl(url);
        return webView;
    }
}
