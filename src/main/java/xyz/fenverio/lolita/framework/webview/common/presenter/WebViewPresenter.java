/*
 * Builds the final page URL and request headers for a web view proxy, and forwards back presses,
 * teardown and title changes to it. The constructor runs in a fixed order. It registers two
 * whitelist URIs on the view, appends the caller's params to the query, then appends the common
 * params and the language tag. Last, it builds the headers. Each whitelist check runs against the
 * URL as it stands at that point. Subclasses read mUrl and mHeader once construction is done, to
 * load the page.
 */
package xyz.fenverio.lolita.framework.webview.common.presenter;

import android.net.Uri;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;
import xyz.fenverio.lolita.framework.webview.common.viewproxy.WebViewViewProxy;
import xyz.fenverio.lolita.framework.widge.topbar.listener.TextChangeListener;

public class WebViewPresenter<ViewProxy extends WebViewViewProxy> extends BasePresenter<ViewProxy>
    implements TextChangeListener {

  private Map<String, String> mParams;
  protected String mUrl;

  /**
   * Always holds Accept-Language; whitelisted pages also get every common param. Subclasses send
   * it with the page load.
   */
  protected Map<String, String> mHeader = new HashMap<>();
  private TextChangeListener mChangeCenterText;

  public WebViewPresenter(ViewProxy view, String url, Map<String, String> params,
      TextChangeListener listener) {
    super(view);
    mParams = params;
    this.mUrl = url;
    mChangeCenterText = listener;
    // Must come before both whitelist checks below, or no URL would ever count as whitelisted.
    mView.addWhiteListUri(Uri.parse("https://m.webapp.example/"));
    mView.addWhiteListUri(Uri.parse("file:///android_asset"));
    appendParamsToUrl();
    appendCommonParamsToUrl();
    // Parsed after both appends, so the header check sees the finished URL.
    Uri uri = Uri.parse(this.mUrl);

    mHeader.put("Accept-Language", LanguageHelper
        .getLocaleTag(LanguageHelper.getCurrentLocale()));

    // whitelisted pages also get the common request params as headers
    if (mView.isInWhiteList(uri)) {
      Map<String, String> map = BizNetCommonParamInterceptor.getCommonParam();
      mHeader.putAll(map);
    }
  }

  /**
   * A null map leaves the query as it was. Keys are appended in the map's iteration order.
   */
  private void appendParamsToUrl() {
    Uri.Builder builder = Uri.parse(mUrl).buildUpon();
    if (mParams != null) {
      for (String key : mParams.keySet()) {
        builder.appendQueryParameter(key, mParams.get(key));
      }
    }
    mUrl = builder.build().toString();
  }

  private void appendCommonParamsToUrl() {
    Uri uri = Uri.parse(mUrl);
    Uri.Builder builder = uri.buildUpon();
    // Only whitelisted pages get the common params in the query. The language tag below is added
    // to every URL.
    if (mView.isInWhiteList(uri)) {
      Map<String, String> map = BizNetCommonParamInterceptor.getCommonParam();
      for (String key : map.keySet()) {
        builder.appendQueryParameter(key, map.get(key));
      }
    }
    builder.appendQueryParameter("Accept-Language",
        LanguageHelper.getLocaleTag(LanguageHelper.getCurrentLocale()));
    mUrl = builder.build().toString();
  }

  @Override
  public void onDestroy() {
    // Casts the proxy's inner view to KwaiWebView and destroys it after the base teardown.
    super.onDestroy();
    ((KwaiWebView) mView.mView).destroy();
  }

  @Override
  public final void onTextChanged(String text) {
    // The listener given to the constructor is called without a null check, so it must be set
    // before any title change arrives.
    mChangeCenterText.onTextChanged(text);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ((KwaiWebView) mView.mView).callJavaScript("onBackPressed");
  }
}
