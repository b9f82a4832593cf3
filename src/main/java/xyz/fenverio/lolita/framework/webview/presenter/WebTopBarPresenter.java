/*
 * Drives the top bar above a web page. The constructor reads the starting title and visibility
 * from the launch Bundle, and onCreate applies them. Later, onTextChanged replaces the center text
 * whenever the page reports a new title.
 */
package xyz.fenverio.lolita.framework.webview.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.framework.webview.viewproxy.WebTopBarViewProxy;
import xyz.fenverio.lolita.framework.widge.topbar.listener.TextChangeListener;

public class WebTopBarPresenter extends BasePresenter<WebTopBarViewProxy> implements
    TextChangeListener {

  private Bundle mBundle;
  private String mTitle;
  private boolean isVisible = true;


  public WebTopBarPresenter(WebTopBarViewProxy view, Bundle bundle) {
    super(view);
    mBundle = bundle;
    // With a null bundle, the title stays null and the bar stays visible. A missing visibility key
    // also defaults to visible.
    if (mBundle != null) {
      mTitle = mBundle.getString("WEB_ORIGIN_TITLE");
      isVisible = mBundle.getBoolean("WEB_TITLE_VISIBLE", true);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // A null or empty title leaves whatever the adapter already shows.
    if (!TextUtils.isEmpty(mTitle)) {
      mView.setCenterText(mTitle);
    }
    // GONE removes the bar from layout entirely instead of only hiding it.
    mView.mView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public final void onTextChanged(String text) {
    mView.setCenterText(text);
  }
}
