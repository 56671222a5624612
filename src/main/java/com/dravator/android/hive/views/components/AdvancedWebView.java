package com.dravator.android.hive.views.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Web view that reports its page events to a Listener, sends links to hosts that are not permitted
 * to onExternalActivityRequest, and exposes the page's calls to the app as the JavaScript object
 * "Android" (see JavascriptBridge).
 */
public class AdvancedWebView extends WebView {

    /**
     * Page events, fullscreen video, downloads and the page's calls through the bridge. Every
     * method is called on the main thread.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onProgressChanged(WebView view, int newProgress);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
        void onExternalActivityRequest(String url);
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
        void onHideCustomView();
        void onLogIn();
        void onSignOut();
        void onChooseFile(String mimeType, String addImage);
        void requestLiveStreamingPost();
        void requestShare(String content);
        void requestLogin();
        void requestLogout();
    }

    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * Request code of the page's own file inputs; the host activity uses 1, 2 and 3.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<String> mPermittedHostnames = new ArrayList<>();
    private Activity mActivity;
    private Listener mListener;
    private boolean mGeolocationEnabled;
    private ValueCallback<Uri[]> mFileUploadCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new AdvancedWebViewClient());
        setWebChromeClient(new AdvancedWebChromeClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                mListener.onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength));
        addJavascriptInterface(new JavascriptBridge(), JAVASCRIPT_INTERFACE_NAME);
    }

    public void setListener(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setGeolocationEnabled(boolean enabled) {
        mGeolocationEnabled = enabled;
        getSettings().setGeolocationEnabled(enabled);
    }

    /**
     * Links to this host or any of its subdomains stay in this view.
     */
    public void addPermittedHostname(String hostname) {
        mPermittedHostnames.add(hostname.toLowerCase(Locale.ROOT));
    }

    /**
     * Leaves fullscreen: the listener removes the custom view and tells the page through its
     * callback.
     */
    public void onHideCustomView() {
        mListener.onHideCustomView();
    }

    /**
     * Hands a file picked for a file input of the page back to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && mFileUploadCallback != null) {
            mFileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mFileUploadCallback = null;
        }
    }

    private boolean isPermittedUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String permitted : mPermittedHostnames) {
            if (host.equals(permitted) || host.endsWith("." + permitted)) {
                return true;
            }
        }
        return false;
    }

    private class AdvancedWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mListener.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mListener.onPageFinished(url);
        }

        /**
         * Main-frame errors of the newer callback reach this one too.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mListener.onPageError(errorCode, description, failingUrl);
        }

        /**
         * The newer callback with a WebResourceRequest reaches this one too.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isPermittedUrl(url)) {
                return false;
            }
            mListener.onExternalActivityRequest(url);
            return true;
        }
    }

    private class AdvancedWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mListener.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mListener.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            mListener.onHideCustomView();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, mGeolocationEnabled, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFileUploadCallback = filePathCallback;
            mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_PICKER);
            return true;
        }
    }

    /**
     * The page's calls to the app, e.g. Android.requestShare("text"). They arrive on a background
     * thread and are handed to the listener on the main thread.
     */
    public class JavascriptBridge {

        @JavascriptInterface
        public void onLogIn() {
            mMainHandler.post(() -> mListener.onLogIn());
        }

        @JavascriptInterface
        public void onSignOut() {
            mMainHandler.post(() -> mListener.onSignOut());
        }

        @JavascriptInterface
        public void onChooseFile(String mimeType, String addImage) {
            mMainHandler.post(() -> mListener.onChooseFile(mimeType, addImage));
        }

        @JavascriptInterface
        public void requestLiveStreamingPost() {
            mMainHandler.post(() -> mListener.requestLiveStreamingPost());
        }

        @JavascriptInterface
        public void requestShare(String content) {
            mMainHandler.post(() -> mListener.requestShare(content));
        }

        @JavascriptInterface
        public void requestLogin() {
            mMainHandler.post(() -> mListener.requestLogin());
        }

        @JavascriptInterface
        public void requestLogout() {
            mMainHandler.post(() -> mListener.requestLogout());
        }
    }
}
