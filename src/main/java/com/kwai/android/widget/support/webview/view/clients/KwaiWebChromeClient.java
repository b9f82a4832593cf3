/*
 * Changes how the web view handles JavaScript alerts and console output. Outside debug mode, as
 * judged by AppDebug.isDebug on the activity, alert() calls are confirmed without showing
 * anything. Every console message is passed to the L method that matches its level, under the tag
 * "webview_console". The activity is kept only for that debug check, and the web view argument is
 * not stored.
 */
package com.kwai.android.widget.support.webview.view.clients;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.utils.AppDebug;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.webview.view.KwaiWebView;

/**
 * Webview通用WebChromeClient
 * <ul>
 * 功能
 * <li>正式release版，屏蔽相关alert</li>
 * <li>统一console.log 记录功能</li>
 * </ul>
 */
public class KwaiWebChromeClient extends WebChromeClient {
    private final BaseActivity mWebViewActivity;

    public KwaiWebChromeClient(BaseActivity activity, KwaiWebView webView) {
        mWebViewActivity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning false hands the alert back to WebView's default handling, so in debug mode the
        // dialog still appears.
        if (AppDebug.isDebug(mWebViewActivity)) {
            return false;
        }
        // When true is returned, the JsResult must be confirmed or cancelled, or the page script
        // that called alert() stays blocked.
        result.confirm();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The default handler is still called, but its return value is ignored in favour of the
        // fixed true below.
        super.onConsoleMessage(consoleMessage);

        switch (consoleMessage.messageLevel()) {
            case ERROR: {
                L.e("webview_console", consoleMessage.message());
                break;
            }
            case DEBUG: {
                L.d("webview_console", consoleMessage.message());
                break;
            }
            // LOG and TIP share the info-level call.
            case LOG:
            case TIP: {
                L.i("webview_console", consoleMessage.message());
                break;
            }
            case WARNING: {
                L.w("webview_console", consoleMessage.message());
                break;
            }
        }
        // Returning true marks the message as handled for every level.
        return true;
    }
}
