/*
 * Configures the wrapped web view and holds the URI whitelist that the presenter consults while
 * building its URL and headers. Setup locks down file URL access and installs a chrome client that
 * turns on JavaScript crash monitoring. It also listens for JS bridge state changes. Depending on
 * that state, it adds or removes a WebViewJsBridge under the name "KwaiJsBridgeBiz", which routes
 * page title changes to the presenter.
 */
package xyz.fenverio.lolita.framework.webview.common.viewproxy;

import android.net.Uri;
import android.webkit.WebView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.webview.view.KwaiWebView;
import com.kwai.android.widget.support.webview.view.clients.KwaiWebChromeClient;
import com.tencent.bugly.crashreport.CrashReport;

import xyz.fenverio.lolita.framework.webview.common.presenter.WebViewPresenter;
import xyz.fenverio.lolita.framework.webview.jsbridge.WebViewJsBridge;
import xyz.fenverio.lolita.framework.widge.topbar.listener.TextChangeListener;

public class WebViewViewProxy<Presenter extends WebViewPresenter, TargetView extends KwaiWebView>
    extends ViewProxy<Presenter, TargetView> implements KwaiWebView.OnJsBridgeStateChangeListener {

  public WebViewViewProxy(BaseActivity activity, int rootViewRes) {
    super(activity, rootViewRes);
  }

  @Override
  public void initObjects() {
    // Pages loaded from file URLs may not reach other files or other origins, although plain file
    // access stays enabled.
    mView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    mView.getSettings().setAllowFileAccessFromFileURLs(false);
    mView.getSettings().setAllowFileAccess(true);
    mView.setWebChromeClient(new KwaiWebChromeClient((BaseActivity) getContext(),
        mView) {
      @Override
      public final void onProgressChanged(WebView view, int newProgress) {
        // Re-enabled on every progress update, before the default progress handling runs.
        CrashReport.setJavascriptMonitor(WebViewViewProxy.this.mView, true);
        super.onProgressChanged(view, newProgress);
      }
    });
    mView.setOnJsBridgeStateChangeListener(this);
  }

  /**
   * The whitelist lives on the web view itself. Entries must be added before any isInWhiteList
   * call; the presenter constructor does this first.
   */
  public final void addWhiteListUri(Uri uri) {
    mView.getWhiteList().add(uri);
  }

  public final boolean isInWhiteList(Uri uri) {
    return mView.inTheWhiteList(uri);
  }

  @Override
  public void onJsBridgeStateChange(boolean hasJsBridge) {
    // With a bridge reported, the business bridge is removed; otherwise one is attached. The
    // presenter cast holds because WebViewPresenter implements TextChangeListener.
    if (hasJsBridge) {
      mView.removeJavascriptInterface("KwaiJsBridgeBiz");
    } else {
      mView.addJavascriptInterface(new WebViewJsBridge(mView,
          (TextChangeListener) mPresenter),
          "KwaiJsBridgeBiz");
    }
  }
}
