/*
 * A WebView subclass that sets up its settings, attaches custom clients built from the host
 * BaseActivity, and registers itself as that activity's lifecycle observer. Every load of a
 * non-javascript URL compares the URL's scheme and authority with a whitelist, then adds or
 * removes the JsBridgeCore interface to match. callJavaScript builds a "javascript:" URL from
 * escaped string arguments and posts it to the main thread. While the bridge is enabled, activity
 * resume is forwarded to the bridge's checkResult and destroy to its clearCallback. Page unique
 * names drop the query but keep a timestamp tag, so pages opened from the same address can be told
 * apart.
 */
package com.kwai.android.widget.support.webview.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.observer.lifecycle.IComponentLifecycleObserver;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.webview.jsbridge.JsBridgeCore;
import com.kwai.android.widget.support.webview.view.clients.KwaiWebChromeClient;
import com.kwai.android.widget.support.webview.view.clients.KwaiWebViewClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 1.网络接入点
 * 2.所有页面的基类，所有的webview可以继承它
 * */
public class KwaiWebView extends WebView implements IComponentLifecycleObserver {
    /**
     * Query-parameter key; getPageUniqueNameByUri sets its value to the current time in
     * milliseconds.
     */
    public static final String START_PAGE_FOR_RESULT_TAG = "_START_PAGE_FOR_RESULT_TAG";
    //Web短的白名单
    private List<Uri> mWhiteList = new ArrayList<>();
    private KwaiWebViewClient mKwaiWebViewClient;
    private KwaiWebChromeClient mKwaiWebChromeClient;
    //是否打开JavascriptBridge
    private boolean isEnableJsCoreBridge;

    //JavascriptBridge
    private JsBridgeCore mJsBridgeCore;
    private OnJsBridgeStateChangeListener mStateChangeListener;

    public interface OnJsBridgeStateChangeListener {
        void onJsBridgeStateChange(boolean isDisabled);
    }

    public KwaiWebView(Context context) {
        super(context);
        initWebView();
    }

    public KwaiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public KwaiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public KwaiWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView();
    }

    /**
     * 这里进行所有的宏观设置
     */
    private void initWebView() {
        //初始化WebSetting
        initWebSetting();
        //初始化WebViewClient
        initWebViewClient();
        //初始化ChromeClient
        initChromeClient();
        //初始化Result事件分发
        initCheckResult();
        //初始化JavascriptBridge
        initBridge();
    }

    /**
     * 修改一些小设置
     */
    protected void initWebSetting() {
        WebSettings webSettings = this.getSettings();
        // JavaScript has to be on for both the bridge and the javascript: URLs that callJavaScript
        // loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //禁止file协议访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        // getAgent returns the current default user agent, so this changes the string only when a
        // subclass overrides getAgent.
        webSettings.setUserAgentString(this.getAgent());
    }

    protected void initWebViewClient() {
        try {
            // Assumes the context is a BaseActivity; if the cast fails, the Throwable is printed
            // and the field stays null with no custom client installed.
            mKwaiWebViewClient = new KwaiWebViewClient((BaseActivity) getContext(), this);
            this.setWebViewClient(mKwaiWebViewClient);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    protected void initChromeClient() {
        try {
            mKwaiWebChromeClient = new KwaiWebChromeClient((BaseActivity) getContext(), this);
            this.setWebChromeClient(mKwaiWebChromeClient);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void initBridge() {
        mJsBridgeCore = new JsBridgeCore(this);
    }

    public void enableJsBridge() {
        isEnableJsCoreBridge = true;
        // Page scripts reach the bridge as a global object named KwaiJsBridgeCore; the listener
        // receives false, meaning not disabled.
        this.addJavascriptInterface(mJsBridgeCore, "KwaiJsBridgeCore");
        if(mStateChangeListener != null){
            mStateChangeListener.onJsBridgeStateChange(false);
        }
    }

    public void disableJsBridge(){
        isEnableJsCoreBridge = false;
        // Same name as in enableJsBridge; the listener receives true, meaning disabled.
        this.removeJavascriptInterface("KwaiJsBridgeCore");
        if(mStateChangeListener != null){
            mStateChangeListener.onJsBridgeStateChange(true);
        }
    }

    protected String getAgent() {
        return getSettings().getUserAgentString();
    }

    final public String getCurrentPageUniqueName() {
        Uri uri = mKwaiWebViewClient.getCurrentPageUri();
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath());
        //为了区分同一个地址产生的不同页面
        if (uri.getQueryParameter(START_PAGE_FOR_RESULT_TAG) == null){
            return builder.build().toString();
        }
        return builder.appendQueryParameter(START_PAGE_FOR_RESULT_TAG,uri.getQueryParameter(START_PAGE_FOR_RESULT_TAG)).build().toString();
    }

    final public String getPageUniqueNameByUri(Uri uri) {
        if (uri != null) {
            // A new tag is made from the clock on each call, so two calls for the same address in
            // different milliseconds give different names.
            return new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath())
                    .appendQueryParameter(START_PAGE_FOR_RESULT_TAG, System.currentTimeMillis() + "")
                    .build().toString();
        }
        return "";
    }

    final public Uri appendForResultTagParam(Uri uri,Uri currentUri){
        //传递打开当前页面时的标记
        return uri.buildUpon().appendQueryParameter(START_PAGE_FOR_RESULT_TAG, currentUri.getQueryParameter(START_PAGE_FOR_RESULT_TAG)).build();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载网址，非javascript地址会按白名单开关jsbridge
     * @param url 网址
     * @param additionalHttpHeaders 请求头
     */
    @Override
    final public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // javascript: URLs skip the whitelist check, so callJavaScript leaves the bridge state of
        // the loaded page as it is.
        if (!url.startsWith("javascript")) {
            //若url在白名单里，动态开启jsbridge
            if (inTheWhiteList(Uri.parse(url))) enableJsBridge();
            else disableJsBridge();
        }
        L.i("KwaiWebView","load: " + url + " params:" + additionalHttpHeaders);
        try {
            // The URL is parsed and rebuilt before loading; any exception is printed and the load
            // is silently dropped.
            super.loadUrl(Uri.parse(url).buildUpon().build().toString(), additionalHttpHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript")) {
            //若url在白名单里，动态开启jsbridge
            if (inTheWhiteList(Uri.parse(url))) enableJsBridge();
            else disableJsBridge();
        }
        L.i("KwaiWebView","load: " + url);

        try {
            super.loadUrl(Uri.parse(url).buildUpon().build().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callJavaScript(final String functionName) {
         callJavaScript(functionName, null);
    }

    public void callJavaScript(final String functionName, final List<String> param) {
        // Posting to the main looper lets callers on any thread use this, but the script runs
        // later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (param == null || param.size() == 0) {
                    loadUrl("javascript:" + functionName + "();");
                } else {
                    // For example, onPageResult with ["5","1","ok"] builds
                    // javascript:onPageResult("5","1","ok");.
                    StringBuilder str = new StringBuilder();
                    str.append("javascript:");
                    str.append(functionName);
                    str.append("(");
                    Iterator<String> iterator = param.iterator();
                    while (iterator.hasNext()) {
                        str.append("\"");
                        // String.valueOf turns a null element into the text null.
                        str.append(escapeJsString(String.valueOf(iterator.next())));
                        str.append("\"");
                        str.append(",");
                    }
                    //去掉最后一个逗号
                    str.delete(str.length() - 1, str.length());
                    // The character just deleted was the trailing comma after the last argument;
                    // the list is non-empty here, so one comma always exists.
                    str.append(");");
                    loadUrl(str.toString());
                }
            }
        });
    }

    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                out.append("\\\\");
            } else if (c == '"') {
                out.append("\\\"");
            } else if (c == '\'') {
                out.append("\\'");
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public void checkResult(){
        // Forwards only while the bridge is enabled; with the bridge off, nothing is delivered.
        if(isEnableJsCoreBridge){
            mJsBridgeCore.checkResult();
        }
    }

    public void clearCallback(){
        if(isEnableJsCoreBridge){
            mJsBridgeCore.clearCallback();
        }
    }

    //绑定onResult发送器
    protected void initCheckResult(){
        Context context = getContext();
        if(context instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) context;
            // Removing before adding keeps this view from being registered twice when this method
            // runs again.
            baseActivity.removeLifecycleObserver(this);
            baseActivity.addLifecycleObserver(this);
        }
    }

    public List<Uri> getWhiteList() {
        return mWhiteList;
    }

    /**
     * A null argument empties the current list; otherwise the caller's list is stored by
     * reference, so later changes the caller makes still apply.
     */
    public void setWhiteList(List<Uri> whiteList) {
        if (whiteList == null) {
            mWhiteList.clear();
        } else {
            mWhiteList = whiteList;
        }
    }

    //判断是否在白名单内
    public boolean inTheWhiteList(Uri target) {
        try {
            // Iterates over a copy of the list.
            List<Uri> whiteList = new ArrayList<Uri>(this.getWhiteList());
            for (Uri uri : whiteList) {
                String forParseFirst = target.getScheme() + "_" + target.getAuthority();
                String forParseSecond = uri.getScheme() + "_" + uri.getAuthority();
                if (forParseSecond.equalsIgnoreCase(forParseFirst)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when nothing matches and after an exception has been printed.
        return false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // This super call is WebView.onResume; checkResult then delivers a pending page result to
        // the script.
        super.onResume();
        checkResult();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // When the host activity is destroyed, the bridge's pending callbacks are dropped.
        clearCallback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            // Any Throwable the platform raises here is printed and ignored instead of being
            // passed on.
            super.setOverScrollMode(mode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public KwaiWebViewClient getKwaiWebViewClient() {
        return mKwaiWebViewClient;
    }

    public KwaiWebChromeClient getKwaiWebChromeClient() {
        return mKwaiWebChromeClient;
    }

    public void setOnJsBridgeStateChangeListener(OnJsBridgeStateChangeListener stateChangeListener) {
        mStateChangeListener = stateChangeListener;
    }
}
