/*
 * Integer codes that showToast matches to choose an info, success or error toast.
 */
package com.kwai.android.widget.support.webview.jsbridge;

/**
 * Toast类型接口定义
 */
interface ToastType {
    int INFO    = 1;
    int SUCCESS = 2;
    int ERROR   = 3;
}
