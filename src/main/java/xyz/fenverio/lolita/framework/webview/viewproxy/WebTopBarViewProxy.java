/*
 * Wraps a TopBarView with a center-text adapter and a start button that closes the hosting
 * activity. The presenter sets the title text through setCenterText.
 */
package xyz.fenverio.lolita.framework.webview.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.framework.webview.presenter.WebTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.item.TopBarCenterTextAdapter;

public class WebTopBarViewProxy extends
    ViewProxy<WebTopBarPresenter, TopBarView> {

  private TopBarCenterTextAdapter mAdapter = null;

  public WebTopBarViewProxy(BaseActivity activity, int rootViewRes) {
    super(activity, rootViewRes);
  }

  @Override
  public void initData() {
  }

  @Override
  public void initObjects() {
    // The adapter is created here and attached in setListener. setCenterText called before
    // initObjects would find it null.
    mAdapter = new TopBarCenterTextAdapter((Activity) getContext());
  }

  @Override
  public void setListener() {
    mView.setAdapter(mAdapter);

    mView.setOnStartClickListener((v) -> finishActivity(v));
  }

  private void finishActivity(View v) {
    ((BaseActivity) mPresenter.getContext()).finish();
  }

  public final void setCenterText(String text) {
    mAdapter.setCenterTextStr(text);
  }
}
