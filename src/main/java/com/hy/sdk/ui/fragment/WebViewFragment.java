/*
 * Hosts a WebView that opens the URL given to newInstance and lets page script call into the app
 * through a bridge named "android". A static flag allows one instance at a time: newInstance sets
 * it and returns null while it is set, and onDestroyView clears it. Page starts and finishes
 * switch the loading indicator and record the current URL. The bridge's account actions, a
 * deletion request and a logout, run only while that URL has the same scheme, host and port as the
 * start URL, and deletion results go back to the page through callJavaScript.
 */
package com.hy.sdk.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.hy.sdk.core.login.LoginManager;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.ui.dialog.LoginDialog;
import com.hy.sdk.ui.utils.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * WebView Fragment
 */
public class WebViewFragment extends BaseLoginFragment {
    private WebView webView;

    private static final String ARG_URL = "url";
    private String url;
    /**
     * Written in onPageStarted and read by bridge methods, which WebView invokes on its own
     * background thread; volatile makes the latest value visible there.
     */
    private volatile String currentUrl;
    /**
     * Shared by all instances, so only one fragment can exist between a successful newInstance and
     * the next onDestroyView.
     */
    private static boolean isRunning = false;

    public static WebViewFragment newInstance(String url) {
        if (isRunning) {
            return null;
        }
        isRunning = true;
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * webView is null before onCreateView and after onDestroyView, so these methods do nothing
     * then instead of failing.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_webview"), container, false);

        webView = view.findViewById(ResourceUtils.getId("webview"));
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 启用硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // "android" is the global object name that page script calls; onDestroyView removes it
        // under the same name.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoading(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the load proceeds, so bridge calls from the new page are checked
                // against its URL.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
                showLoading(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, and returning true marks it as handled,
                // so navigation stays in the fragment and currentUrl keeps following it.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        if (url != null) {
            webView.loadUrl(url);
        }

        // 返回按钮点击事件
        ImageButton backButton = view.findViewById(ResourceUtils.getId("btn_back"));
        backButton.setOnClickListener(v -> {
            navigateBack();
        });

        return view;
    }


    /**
     * Static and holding only a WeakReference, so the object kept by WebView does not keep the
     * fragment alive; each method does nothing once the fragment has been collected.
     */
    public static class WebAppInterface {
        private WeakReference<WebViewFragment> fragmentRef;

        public WebAppInterface(WebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @JavascriptInterface
        public void page_finish() {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.navigateBack();
            }
        }

        /**
         * Sends the account deletion request, but only from a page on the start origin.
         */
        @JavascriptInterface
        public void cancel_confirm() {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFromStartOrigin()) {
                fragment.handleDeleteAction();
            }
        }

        /**
         * Logs out and returns to the main login screen, again only from a page on the start
         * origin.
         */
        @JavascriptInterface
        public void page_finish(final String data) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFromStartOrigin()) {
                LoginManager.getInstance().logout();
                fragment.backToLogin();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The bridge is removed and loading stopped before the view is detached and destroyed.
        // Setting webView to null makes canGoBack, goBack and callJavaScript do nothing
        // afterwards.
        if (webView != null) {
            webView.removeJavascriptInterface("android");
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
        // Cleared last, so newInstance can create a new fragment once this view is gone.
        isRunning = false;
    }

    /**
     * Compares only scheme and host, ignoring case, plus port; path and query are ignored. An
     * explicit default port such as 443 does not match an omitted one, because getPort returns -1
     * when no port is written.
     */
    private boolean isFromStartOrigin() {
        String page = currentUrl;
        // Before the first page starts, currentUrl is null, so every bridge action is refused.
        if (url == null || page == null) {
            return false;
        }
        Uri start = Uri.parse(url);
        Uri current = Uri.parse(page);
        return start.getScheme() != null && start.getScheme().equalsIgnoreCase(current.getScheme())
                && start.getHost() != null && start.getHost().equalsIgnoreCase(current.getHost())
                && start.getPort() == current.getPort();
    }

    private void backToLogin() {
        navigateBack();
        // 如果当前在子 Fragment 中，返回到主登录界面
        if (getParentFragment() instanceof LoginDialog) {
            ((LoginDialog) getParentFragment()).showMainLoginFragment();
        }
    }

    private void handleDeleteAction() {
        // The callback's result is handed to the page's cancel_res function and logged together
        // with its code.
        LoginManager.getInstance().DeleteAccountRequest((code, result) -> {
            callJavaScript("cancel_res", (String) result);
            HYUtils.getInstance().hyLog("游戏收到回调: code:"+ code + "result:" + result);
        });
    }

    /**
     * Builds a javascript: call with each argument as a single-quoted string, separated by commas.
     * For method cancel_res and argument it's, the result is javascript:cancel_res('it\'s'), and a
     * null argument becomes the text 'null'.
     */
    private void callJavaScript(String method, String... args) {
        if (webView != null) {
            StringBuilder js = new StringBuilder();
            js.append("javascript:").append(method).append("(");

            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    js.append(",");
                }
                String arg = args[i];
                // 转义参数，使其保持在 JS 字符串字面量内
                if (arg != null) {
                    // Backslashes are doubled first, so the backslashes added by the later
                    // replacements are not doubled again. Line breaks and U+2028/U+2029 are
                    // escaped because they would end a JavaScript string literal.
                    arg = arg.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r")
                            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                }
                js.append("'").append(arg).append("'");
            }

            js.append(")");

            // The result callback is null, so any value the script returns is ignored.
            webView.evaluateJavascript(js.toString(), null);
        }
    }
}
