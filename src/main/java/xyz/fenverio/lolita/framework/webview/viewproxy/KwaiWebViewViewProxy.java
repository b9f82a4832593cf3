/*
 * Concrete, raw-typed web view proxy; it only passes the activity and root layout through to
 * WebViewViewProxy.
 */
package xyz.fenverio.lolita.framework.webview.viewproxy;

import cn.elnenia.android.lib.activity.BaseActivity;

import xyz.fenverio.lolita.framework.webview.common.viewproxy.WebViewViewProxy;

public class KwaiWebViewViewProxy extends WebViewViewProxy {


  public KwaiWebViewViewProxy(BaseActivity activity, int rootViewRes) {
    super(activity, rootViewRes);
  }
}
