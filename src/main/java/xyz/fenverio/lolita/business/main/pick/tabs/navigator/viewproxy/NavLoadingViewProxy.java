/*
 * Shows or hides the navigator's loading indicator view, which it reaches through the id given to
 * its constructor.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter.NavLoadingPresenter;

public class NavLoadingViewProxy extends ViewProxy<NavLoadingPresenter, View> {

  public NavLoadingViewProxy(BaseFragment fragment, int id) {
    super(fragment, id);
  }

  /**
   * 设置加载进度条是否可见
   */
  public final void setProgressVisible(boolean visible) {
    // INVISIBLE rather than GONE keeps the indicator's layout space when it is hidden.
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
