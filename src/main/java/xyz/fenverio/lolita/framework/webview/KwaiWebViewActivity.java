/*
 * Opens a web page in an activity made of a top bar and a web view, each driven by its own
 * presenter. The static launch overloads put the URL into the intent data behind a url: prefix.
 * They put the title and back-press flags, plus any extra string parameters, into extras, and
 * record the extra keys in PARAM_KEY_LIST. parseBundle restores those values and strips the
 * prefix. initObjects uses the url and parameters that parseBundle sets, so it relies on
 * parseBundle running first, and it builds the top-bar presenter before the web-view presenter
 * that takes it.
 */
package xyz.fenverio.lolita.framework.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;
import xyz.fenverio.lolita.framework.webview.common.presenter.WebViewPresenter;
import xyz.fenverio.lolita.framework.webview.presenter.KwaiWebViewPresenter;
import xyz.fenverio.lolita.framework.webview.presenter.WebTopBarPresenter;
import xyz.fenverio.lolita.framework.webview.viewproxy.KwaiWebViewViewProxy;
import xyz.fenverio.lolita.framework.webview.viewproxy.WebTopBarViewProxy;

/**
 * 实现公共的WebView功能
 * <p>
 * - 加载URL内容
 */
public class KwaiWebViewActivity extends StatusBarActivity {
    /**
     * Extra string parameters recovered by key in parseBundle and passed to the web-view
     * presenter.
     */
    private Map<String, String> extraParams = new HashMap<>();
    private Bundle arguments;
    private boolean injectBackPress = false;
    private WebViewPresenter webViewPresenter;
    private WebTopBarPresenter topBarPresenter;
    private String url;

    /**
     * 加载指定的URL
     */
    public static void launch(Context context, String url, WebViewParams params,
                              Map<String, String> extraParams) {
        Intent intent = new Intent(context, KwaiWebViewActivity.class);
        // On Android, startActivity from an application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setData(Uri.parse("url:".concat(String.valueOf(url))));
        intent.putExtra("WEB_ORIGIN_TITLE", params.originTitle);
        intent.putExtra("WEB_TITLE_VISIBLE", params.titleVisible);
        intent.putExtra("WEB_INJECT_BACK_PRESS", params.injectBackPressFlag);

        if (extraParams != null && !extraParams.isEmpty()) {
            for (String key : extraParams.keySet()) {
                intent.putExtra(key, extraParams.get(key));
            }
            // The key list is what lets the receiver tell the extra parameters apart from the
            // fixed extras.
            intent.putStringArrayListExtra("PARAM_KEY_LIST",
                    new ArrayList<>(extraParams.keySet()));
        }
        context.startActivity(intent);
    }

    /**
     * 根据URL打开WebView
     */
    public static void launch(Context context, String url) {
        // Uses an empty, hidden title and leaves back press uninjected.
        launch(context, url, new WebViewParams("", false), null);
    }

    /**
     * 根据URL和附加参数打开WebView
     */
    public static void launch(Context context, String url, Map<String, String> extraParams) {
        launch(context, url, new WebViewParams("", false), extraParams);
    }

    /**
     * 根据URL和原始标题初始化WebView
     */
    public static void launch(Context context, String url, String originTitle) {
        // The given title is shown, and back press stays uninjected.
        launch(context, url, new WebViewParams(originTitle, true), null);
    }

    /**
     * 根据URL和原始标题初始化WebView
     */
    public static void launch(Context context, String url, String originTitle,
                              Map<String, String> extraParams) {
        launch(context, url, new WebViewParams(originTitle, true), extraParams);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.webview_activity_layout;
    }

    @Override
    public void parseBundle(Bundle savedInstanceState) {
        // The same bundle is later handed to the top-bar presenter.
        arguments = savedInstanceState;
        if (savedInstanceState != null) {
            ArrayList<String> keyList =
                    savedInstanceState.getStringArrayList("PARAM_KEY_LIST");
            if (keyList != null) {
                String value;
                for (String key : keyList) {
                    // A listed key with no string value is stored with a null value.
                    value = savedInstanceState.getString(key);
                    extraParams.put(key, value);
                }
            }
            injectBackPress = savedInstanceState.getBoolean("WEB_INJECT_BACK_PRESS",
                    false);
        }
        // substring(4) drops the url: prefix set in launch.
        url = getIntent().getData().toString().substring(4);
    }

    @Override
    public boolean onBackPressedCall() {
        return !injectBackPress;
    }

    @Override
    public void initObjects() {
        WebTopBarViewProxy topBarViewProxy = new WebTopBarViewProxy(this, R.id.webview_topbar);
        topBarPresenter = new WebTopBarPresenter(topBarViewProxy, arguments);

        KwaiWebViewViewProxy webViewViewProxy = new KwaiWebViewViewProxy(this, R.id.webview_realview);
        webViewPresenter = new KwaiWebViewPresenter(webViewViewProxy, url, extraParams,
                topBarPresenter);
    }

    public static final class WebViewParams {
        String originTitle;
        boolean titleVisible = true;
        boolean injectBackPressFlag = false;

        public WebViewParams() {
        }

        public WebViewParams(String originTitle) {
            this.originTitle = originTitle;
            // The one-argument form hides the title and turns on back-press injection, unlike the
            // two-argument form, which leaves injection off.
            titleVisible = false;
            injectBackPressFlag = true;
        }

        public WebViewParams(String originTitle, boolean visibility) {
            this.originTitle = originTitle;
            titleVisible = visibility;
        }
    }
}
