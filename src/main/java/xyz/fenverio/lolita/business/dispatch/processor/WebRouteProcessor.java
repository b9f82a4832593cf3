/*
 * Opens a link in the app's web view, taking the page title from its web_title query parameter.
 */
package xyz.fenverio.lolita.business.dispatch.processor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import cn.elnenia.android.lib.utils.L;

import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public final class WebRouteProcessor extends AbsUiRouteProcessor {
    private static final String TAG = "WebUiRouteProcessor";
    private String mUrl;

    public WebRouteProcessor(String url, Bundle bundle) {
        super(null, bundle);
        mUrl = url;
    }

    @Override
    public void onProcess(Context context) {
        L.d(TAG, "onProcess() called with: context = [" + context + "]");
        String title = Uri.parse(mUrl).getQueryParameter("web_title");
        KwaiWebViewActivity.launch(context, mUrl, title);
    }
}
