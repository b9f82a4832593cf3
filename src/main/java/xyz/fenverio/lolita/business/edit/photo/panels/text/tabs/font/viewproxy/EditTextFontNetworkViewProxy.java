/*
 * Wraps the font tab's network-error view: it finds the retry button, wires its click, and shows
 * or hides the whole view. A retry click goes through the presenter to its load-data presenter,
 * which calls loadFontList.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontNetworkPresenter;

public class EditTextFontNetworkViewProxy extends ViewProxy<EditTextFontNetworkPresenter, View> {

  private View mRefreshBtn;

  public EditTextFontNetworkViewProxy(BaseFragment baseFragment, int layout) {
    super(baseFragment, layout);
  }

  @Override public void findViews() {
    mRefreshBtn = findViewById(R.id.network_error_retry_btn);
  }

  @Override public void setListener() {
    mRefreshBtn.setOnClickListener(this::onRefreshClick);
  }

  /**
   * refresh click.
   *
   * @param view view
   */
  private void onRefreshClick(View view) {
    // Calls loadFontList, the non-paging load, rather than loadFontListMore, which the font list's
    // scroll listener uses.
    mPresenter.mLoadDataPresenter.loadFontList();
  }

  /**
   * set view visible.
   *
   * @param visible true visible,false invisible.
   */
  public final void setViewVisible(boolean visible) {
    // INVISIBLE keeps the view's layout space while it is hidden.
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
