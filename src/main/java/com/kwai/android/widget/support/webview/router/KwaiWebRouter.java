/*
 * Keeps a stack of pending page results that every router instance shares, plus a shared
 * alias-to-activity registry. The static setResultForNative overloads write a status and a string
 * parameter into the top Result without removing it. An instance's checkResult later pops that
 * entry and passes requestCode, resultCode and resultParam to a JavaScript function in the held
 * web view. mResultCount caps how many entries each instance may pop or clear, so it has to stay
 * in step with whatever pushes onto the stack.
 */
package com.kwai.android.widget.support.webview.router;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.utils.L;

import com.google.gson.Gson;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

/**
 * 网页路由
 */
public class KwaiWebRouter {
    /**
     * Static, so every router and every page sees the same stack, and only the top entry is ever
     * written to.
     */
    protected static final Stack<Result> ResultStack = new Stack<>();
    protected static final Map<String, Class<? extends BaseActivity>> RegisterMap = new HashMap<>();
    /**
     * Number of stack entries this instance treats as its own; checkResult pops one of them and
     * clearCallback pops up to this many.
     */
    protected int mResultCount = 0;
    //持有网页
    public KwaiWebView mKwaiWebView;
    /**
     * 设置页面返回参数
     *
     * @param status 页面的返回参数 status
     */
    public static void setResultForNative(@Status int status, int param) {
        if (ResultStack.empty()) {
            L.i("KwaiWebRouter","result_stack: 0");
            return;
        }
        // peek rather than pop, so the entry stays for checkResult; calling again before then
        // overwrites the earlier status and parameter.
        Result result = ResultStack.peek();
        result.resultCode = status;
        // String.valueOf turns the int 7 into "7".
        result.resultParam = String.valueOf(param);
    }

    /**
     * 设置页面返回参数
     *
     * @param status 页面的返回参数 status
     */
    public static void setResultForNative(@Status int status, String param) {
        if (ResultStack.empty()) {
            L.i("KwaiWebRouter","result_stack: 0");
            return;
        }
        Result result = ResultStack.peek();
        result.resultCode = status;
        result.resultParam = param;
    }

    /**
     * 设置页面返回参数，参数序列化为json字符串
     *
     * @param status 页面的返回参数 status
     */
    public static void setResultForNative(@Status int status, Object... param) {
        if (ResultStack.empty()) {
            L.i("KwaiWebRouter","result_stack: 0");
            return;
        }
        Result result = ResultStack.peek();
        result.resultCode = status;
        // Gson writes the varargs array as a JSON array, so setResultForNative(SUCCESS, "a", 2)
        // stores ["a",2].
        result.resultParam = new Gson().toJson(param);
    }

    /**
     * 设置页面返回状态，参数为空
     *
     * @param status 页面的返回参数 status
     */
    public static void setResultForNative(@Status int status) {
        if (ResultStack.empty()) {
            L.i("KwaiWebRouter","result_stack: 0");
            return;
        }
        Result result = ResultStack.peek();
        result.resultCode = status;
        // An empty string rather than null, so the third JavaScript argument is still a string.
        result.resultParam = "";
    }

    /**
     * 检查栈内callback
     */
    public void checkResult() {
        if (ResultStack.empty()) {
            L.i("KwaiWebRouter","result_stack: 0");
            return;
        }
        // An instance that counts no entries leaves the shared stack untouched, even when other
        // entries are waiting.
        if (mResultCount == 0) return;
        Result result = ResultStack.pop();
        if (result != null) {
            // Calls functionName (onPageResult by default) with three string arguments;
            // requestCode 5 with SUCCESS gives onPageResult("5","1",param).
            mKwaiWebView.callJavaScript(result.functionName, Arrays.asList(result.requestCode + "", result.resultCode + "", result.resultParam));
            mResultCount--;
        }
        L.i("KwaiWebRouter","result_stack: " + ResultStack.size());
    }

    public KwaiWebRouter(KwaiWebView webView) {
        this.mKwaiWebView = webView;
        // This only checks the size at construction: creating a router throws once 100 or more
        // aliases exist, while regist itself never refuses one.
        if (RegisterMap.size() >= 100) {//如果注册字典有100页，则注册超限了
            throw new RuntimeException("注册字典过大");
        }
    }

    /**
     * 清空callback数据
     */
    public void clearCallback() {
        if (mResultCount != 0) {
            // Removes up to mResultCount entries from the top and stops early if the stack runs
            // empty.
            for (int i = 0; i < mResultCount; i++) {
                if (!ResultStack.empty()) {
                    ResultStack.pop();
                }
            }
            mResultCount = 0;
        }
    }

    public static void regist(String alias, Class<? extends BaseActivity> activity) {
        // HashMap.put replaces any class already mapped to the same alias.
        RegisterMap.put(alias, activity);
    }

    public static void unRegist(String alias) {
        RegisterMap.remove(alias);
    }

    public static void clearRegist() {
        RegisterMap.clear();
    }

    /**
     * With SOURCE retention the annotation exists only for compile-time checks on the int
     * arguments; at runtime the values are plain ints 1 to 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        int SUCCESS = 1;
        int ERROR = 2;
        int CANCEL = 3;
    }

    public class Result {
        public int requestCode;
        /**
         * Starts as CANCEL, so an entry whose result is never set reports 3.
         */
        public int resultCode = Status.CANCEL;
        public String functionName = "onPageResult";//调用函数名
        public String resultParam;
        public String forwardPageUriStr;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Result result = (Result) obj;
            return requestCode == result.requestCode &&
                    forwardPageUriStr.equals(result.forwardPageUriStr);
        }

        @Override
        public int hashCode() {
            return Objects.hash(requestCode, forwardPageUriStr);
        }

        @Override
        public String toString() {
            return "Result{" +
                    "requestCode=" + requestCode +
                    ", resultCode=" + resultCode +
                    ", functionName='" + functionName + '\'' +
                    ", resultParam='" + resultParam + '\'' +
                    ", forwardPageUriStr='" + forwardPageUriStr + '\'' +
                    '}';
        }
    }

}
