/*
 * Shows one web page whose address comes from the launching activity's intent, and finishes the
 * activity when none is given. Every navigation goes through UrlLoadingClient, which asks a
 * CustomUrlHandler built from the start address. The link is loaded only when the handler declines
 * it. The navigation button and the back key both consult initCustomActionBar, which returns
 * false, so they close the activity or defer to default handling.
 */
package com.calrelor.ginger.ui.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.LogUtils;

public class WebViewFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.WebViewFragment";

    private WebView webView;
    private String url;
    private WebViewClient urlClient;
    private CustomUrlHandler urlHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getActivity().getIntent().getStringExtra(WebViewIntentKeys.EXTRA_URL);
        LogUtils.info(TAG, "load url: %s", url);
        if (TextUtils.isEmpty(url)) {
            getActivity().finish();
        } else {
            // The handler stays bound to the first page's host for the fragment's whole life.
            urlHandler = new CustomUrlHandler(url);
            setNavigationListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // initCustomActionBar returns false, so every tap finishes the activity.
                    if (!initCustomActionBar())
                        getActivity().finish();
                    return true;
                }
            });
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client is set before the first load and also kept in urlClient.
        webView.setWebViewClient((urlClient = new UrlLoadingClient()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    private boolean initCustomActionBar() {
        return false;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With initCustomActionBar false, the back case falls through to default, so the
                // superclass handles the back key.
                if (initCustomActionBar())
                    return true;
            default:
                return super.handleKeyDown(keyCode, event);
        }
    }

    /**
     * Returning true stops the WebView's own navigation, so a link loads only through the explicit
     * loadUrl call; a claimed link leaves the current page showing.
     */
    private class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //handle url, if return true, the url will continue to load
            if (urlHandler.handleUrl(view.getContext(), url))
                view.loadUrl(url);

            return true;//always return true and self handle url
        }
    }
}
