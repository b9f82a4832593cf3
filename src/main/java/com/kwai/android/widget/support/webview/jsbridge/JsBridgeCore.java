/*
 * A JavaScript bridge attached to a KwaiWebView, whose @JavascriptInterface methods let page
 * script show toasts and dialogs, read and write the clipboard, check the network, publish events
 * and open other pages. WebView calls these methods on a background thread, so anything touching
 * views or the activity is posted to the main looper, while clipboard and network checks answer
 * synchronously. Page opening flows from startPage into either openNewWebPage (whitelist by
 * authority) or openNewNative (lookup in RegisterMap). Result passing relies on state shared with
 * KwaiWebRouter: startPageForResult pushes a Result onto ResultStack before launching, and the
 * opened page later calls setResult to fill that top entry.
 */
package com.kwai.android.widget.support.webview.jsbridge;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.L;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.util.Collections;
import java.util.Set;

public class JsBridgeCore extends KwaiWebRouter {

    /**
     * Intents for whitelisted web URLs carry this action plus CATEGORY_DEFAULT, so any activity
     * whose intent filter declares both can receive them.
     */
    public static final String OPEN_NEW_URL_ACTIVITY_ACTION = "android.kwai.webview.OPEN_NEW_URL_ACTIVITY_ACTION";

    // 打开新Activity携带的额外数据
    public static final String OPEN_NEW_URL_EXTRA = "android.kwai.webview.OPEN_NEW_URL_EXTRA";

    /**
     * The view is handed to KwaiWebRouter, which holds it as mKwaiWebView for every bridge method
     * below.
     */
    public JsBridgeCore(KwaiWebView view) {
        super(view);
    }

    /**
     * Shows a toast on the main thread; type is matched against the ToastType codes, so type 2
     * gives a success toast and any value outside 1 to 3 shows nothing.
     */
    @JavascriptInterface
    public void showToast(final int type, final String content) {
        Log.i("KwaiWebView", "showToast type:" + type + " content:" + content);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                switch(type) {
                    case ToastType.INFO:
                        KwaiToast.info(mKwaiWebView.getContext(),
                                content).show();
                        break;
                    case ToastType.SUCCESS:
                        KwaiToast.success(mKwaiWebView.getContext(),
                                content).show();
                        break;
                    case ToastType.ERROR:
                        KwaiToast.error(mKwaiWebView.getContext(),
                                content).show();
                        break;
                }
            }
        });
    }

    /**
     * Expects a JSON object with string "title" and "content" and an array "button"; malformed
     * JSON or any missing key throws inside the runnable, is caught, and no dialog appears, with
     * nothing reported back to script.
     */
    @JavascriptInterface
    public void showDialog(final String jsonParam) {
        Log.i("KwaiWebView", "showDialog: " + jsonParam);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    KwaiDialog.Builder builder = new KwaiDialog.Builder(mKwaiWebView.getContext());
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(jsonParam).getAsJsonObject();

                    // 设置标题和内容区
                    builder.title(jsonObject.get("title").getAsString());
                    builder.content(jsonObject.get("content").getAsString());

                    // 按钮设置
                    for (JsonElement button : jsonObject.get("button").getAsJsonArray()) {
                        JsonObject button_wrap = button.getAsJsonObject();
                        makeDialogButton(builder, button_wrap);
                    }

                    // 显示
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Each button object needs "type", "text", "textColor" (a string Color.parseColor accepts,
     * such as "#FF0000") and "callback"; type 1 adds a positive, 2 a neutral and 3 a negative
     * button, other types add none, and any exception here aborts the whole dialog in showDialog.
     */
    private void makeDialogButton(KwaiDialog.Builder builder, JsonObject configWrap) {
        int type = configWrap.get("type").getAsInt();
        String text = configWrap.get("text").getAsString();
        int textColor = Color.parseColor(configWrap.get("textColor").getAsString());
        // Captured by the listeners below, which call this script function and then dismiss the
        // dialog.
        final String functionName = configWrap.get("callback").getAsString();

        switch (type) {
            case 1:
                builder.positiveButton(text, textColor, new KwaiDialog.onPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        mKwaiWebView.callJavaScript(functionName);
                        dialog.dismiss();
                    }
                });
                break;
            case 2:
                builder.neutralButton(text, textColor, new KwaiDialog.onNeutralListener() {
                    @Override
                    public void onNeutral(Dialog dialog) {
                        mKwaiWebView.callJavaScript(functionName);
                        dialog.dismiss();
                    }
                });
                break;
            case 3:
                builder.negativeButton(text, textColor, new KwaiDialog.onNegativeListener() {
                    @Override
                    public void onNegative(Dialog dialog) {
                        mKwaiWebView.callJavaScript(functionName);
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Finishes the hosting activity on the main thread; the cast requires the WebView's context to
     * be a BaseActivity.
     */
    @JavascriptInterface
    public void exitWebView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                ((BaseActivity) mKwaiWebView.getContext()).finish();
            }
        });
    }

    /**
     * Steps back through WebView history, and closes the activity the same way exitWebView does
     * once there is no history left.
     */
    @JavascriptInterface
    public void popBack() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                if (mKwaiWebView.canGoBack()) {
                    mKwaiWebView.goBack();
                } else {
                    ((BaseActivity) mKwaiWebView.getContext()).finish();
                }
            }
        });
    }

    /**
     * Returns the first clip item's text; a missing clipboard service, an empty clip or an item
     * without text all give "", so script never receives null.
     */
    @JavascriptInterface
    public String getClipBoardString() {
        ClipboardManager clipboard = (ClipboardManager)
                mKwaiWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence text = clipData.getItemAt(0).getText();
                return text == null ? "" : text.toString();
            }
        }
        return "";
    }

    /**
     * Replaces the primary clip with plain text under a null label; returns false only when the
     * clipboard service is unavailable.
     */
    @JavascriptInterface
    public boolean setClipBoardString(String content) {
        ClipboardManager clipboard = (ClipboardManager)
                mKwaiWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    /**
     * Asynchronous check whose answer comes back by calling the script function named here with
     * one string argument, "true" or "false".
     */
    @JavascriptInterface
    public void networkIsConnected(final String function) {
        NetworkUtil.isReachable(new NetworkUtil.Callback() {
            @Override
            public void onAvailable() {
                mKwaiWebView.callJavaScript(function, Collections.singletonList("true"));
            }

            @Override
            public void onUnavailable() {
                mKwaiWebView.callJavaScript(function, Collections.singletonList("false"));
            }
        });
    }

    /**
     * Synchronous counterpart that returns the connection state directly to script.
     */
    @JavascriptInterface
    public boolean networkIsConnectedSync() {
        return NetworkUtil.isNetworkConnected(mKwaiWebView.getContext());
    }

    /**
     * Forwards both strings unchanged to EventPublish.
     */
    @JavascriptInterface
    public void publishEvent(String type, String ext) {
        EventPublish.publish(type, ext);
    }

    @JavascriptInterface
    public boolean startPage(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if ("https".equals(scheme) || "http".equals(scheme) || "file".equals(scheme)) {
            return openNewWebPage(uri);
        }
        return openNewNative(uri);
    }

    /**
     * The Result is pushed before launching so the next page's setResult can find it, and popped
     * again if the launch fails, so the stack only holds requests whose page actually opened;
     * mResultCount counts only successful launches.
     */
    @JavascriptInterface
    public boolean startPageForResult(String url, String callBackFromScript, int requestCode) {
        // 构建本次Result Request
        Result result = new Result();
        result.requestCode = requestCode;
        // An empty callback name leaves functionName at Result's default.
        if (!TextUtils.isEmpty(callBackFromScript)) {
            result.functionName = callBackFromScript;
        }

        // 将本次Result Request信息存入当前Request对应的Url栈
        String unique = mKwaiWebView.getPageUniqueNameByUri(Uri.parse(url));
        result.forwardPageUriStr = unique;
        ResultStack.push(result);
        L.i("KwaiWebRouter", "result_stack: " + ResultStack.size());

        // 构建出解析并携带有标识的Uri，交给下一个页面, 以便能还原出带有效相应的Result Request
        Uri forward = mKwaiWebView.appendForResultTagParam(Uri.parse(url), Uri.parse(result.forwardPageUriStr));

        boolean isSuccess = startPage(forward.toString());
        if (isSuccess) {
            mResultCount++;
        } else {
            ResultStack.pop();
        }

        return isSuccess;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW, without consulting the whitelist or
     * RegisterMap; returns false when startActivity throws, for example when nothing can handle
     * the URI.
     */
    @JavascriptInterface
    public boolean startPageInBrowser(String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mKwaiWebView.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean openNewNative(Uri uri) {
        // 只保留Scheme、Authority和Path用于匹配
        Uri unique = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .build();
        Class register = RegisterMap.get(unique.toString());
        if (register != null) {
            try {
                // The activity from ActivityStack is used to start the page, with the WebView's
                // context as fallback when it returns null.
                Context context = ActivityStack.takeInstance();
                if (context == null) {
                    context = mKwaiWebView.getContext();
                }
                Intent intent = new Intent(context, register);
                Set<String> parameters = uri.getQueryParameterNames();
                for (String k : parameters) {
                    String v = uri.getQueryParameter(k);

                    // for native match
                    if (k.equalsIgnoreCase("_START_PAGE_FOR_RESULT_TAG")) {
                        intent.putExtra(k, v);
                        continue;
                    }

                    // for client match
                    QueryParameterProtocol protocol = new Gson().fromJson(v, QueryParameterProtocol.class);
                    if ("string".equalsIgnoreCase(protocol.type.trim())) {
                        intent.putExtra(k, protocol.value.getAsString());
                    } else if ("int".equalsIgnoreCase(protocol.type.trim())) {
                        intent.putExtra(k, protocol.value.getAsInt());
                    } else if ("float".equalsIgnoreCase(protocol.type.trim())) {
                        intent.putExtra(k, protocol.value.getAsFloat());
                    } else if ("long".equalsIgnoreCase(protocol.type.trim())) {
                        intent.putExtra(k, protocol.value.getAsLong());
                    } else if ("boolean".equalsIgnoreCase(protocol.type.trim())) {
                        intent.putExtra(k, protocol.value.getAsBoolean());
                    } else if ("json".equalsIgnoreCase(protocol.type.trim())) {
                        // "json" and "array" both become JSON text extras, so value {"a":1} is
                        // stored as the string {"a":1}.
                        intent.putExtra(k, new Gson().toJson(protocol.value));
                    } else if ("array".equalsIgnoreCase(protocol.type.trim())) {
                        intent.putExtra(k, new Gson().toJson(protocol.value));
                    }
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Compares the URL's authority case-insensitively with each whitelist entry and launches on
     * the first match; no match returns false.
     */
    private boolean openNewWebPage(Uri uri) {
        try {
            for (Uri whiteListUrl : mKwaiWebView.getWhiteList()) {
                String webUrl = uri.getAuthority();
                String whiteUrl = whiteListUrl.getAuthority();
                if (whiteUrl.equalsIgnoreCase(webUrl)) {
                    Intent intent = new Intent(OPEN_NEW_URL_ACTIVITY_ACTION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("url:"+uri.toString()));

                    // 原网页标题
                    intent.putExtra("WEB_ORIGIN_TITLE",
                            uri.getQueryParameter("WEB_ORIGIN_TITLE")==null?
                                    "":uri.getQueryParameter("WEB_ORIGIN_TITLE"));
                    // 网页标题是否可见
                    intent.putExtra("WEB_TITLE_VISIBLE",
                            uri.getQueryParameter("WEB_TITLE_VISIBLE")==null ?
                                    true:Boolean.parseBoolean(
                                            uri.getQueryParameter("WEB_TITLE_VISIBLE")));
                    // 下一个页面是否需要拦截返回事件
                    intent.putExtra("WEB_INJECT_BACK_PRESS",
                            uri.getQueryParameter("WEB_INJECT_BACK_PRESS")==null ?
                                    false:Boolean.parseBoolean(
                                            uri.getQueryParameter("WEB_INJECT_BACK_PRESS")));

                    mKwaiWebView.getContext().startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the page recorded by startPageForResult may write the result: its unique name must
     * equal the top Result's forwardPageUriStr, otherwise the call is just logged; the entry stays
     * on the stack either way.
     */
    @JavascriptInterface
    public void setResult(int resultCode, String ext) {
        // result为空, 直接返回
        if (ResultStack.empty()) {
            L.i("KwaiWebRouter", "result_stack: 0");
            return;
        }
        // 获取result request信息
        Result result = ResultStack.peek();
        String unique = mKwaiWebView.getCurrentPageUniqueName();

        // 合法设置Result, 非法情况只打印日志
        if (result.forwardPageUriStr.equals(unique)) {
            // 设置标识, 存入对象
            result.resultCode = resultCode;
            result.resultParam = ext;
        } else {
            L.i("KwaiWebRouter", "非法设置: " + unique +
                          " \r\n " +
                          "当前result的ForwardUri: " + result.forwardPageUriStr);
        }
    }

    /**
     * Posted to the main thread because WebView methods must run there; isClear is passed straight
     * to clearCache.
     */
    @JavascriptInterface
    public void clearWebViewCache(final boolean isClear) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                mKwaiWebView.clearCache(isClear);
            }
        });
    }

    /**
     * 解析协议使用的辅助类
     */
    @Keep
    static class QueryParameterProtocol {

        /**
         * Gson fills both fields by reflection from the keys "type" and "value"; type is trimmed
         * and matched case-insensitively in openNewNative.
         */
        @SerializedName(value = "type")
        private String type;

        @SerializedName(value = "value")
        private JsonElement value;

        /**
         * The private no-argument constructor still lets Gson create instances through reflection.
         */
        private QueryParameterProtocol() {}
    }
}
