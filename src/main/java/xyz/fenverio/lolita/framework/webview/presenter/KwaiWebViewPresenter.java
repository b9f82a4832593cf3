/*
 * Concrete presenter that starts loading the page as soon as it is created.
 */
package xyz.fenverio.lolita.framework.webview.presenter;

import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.util.Map;

import xyz.fenverio.lolita.framework.webview.common.presenter.WebViewPresenter;
import xyz.fenverio.lolita.framework.webview.common.viewproxy.WebViewViewProxy;
import xyz.fenverio.lolita.framework.widge.topbar.listener.TextChangeListener;

public class KwaiWebViewPresenter extends WebViewPresenter {

  public KwaiWebViewPresenter(WebViewViewProxy view, String url,
      Map params, TextChangeListener listener) {
    super(view, url, params, listener);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ((KwaiWebView) ((WebViewViewProxy) mView).mView).loadUrl(mUrl, mHeader);
  }
}
