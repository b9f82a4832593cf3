/*
 * Shows or hides the follow feed's empty-state placeholder view for its FollowNoDataPresenter.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowNoDataPresenter;

public class FollowNoDataViewProxy extends ViewProxy<FollowNoDataPresenter, View> {

  public FollowNoDataViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  public final void setPlaceholderVisible(boolean visible) {
    // INVISIBLE rather than GONE keeps the placeholder's layout space when it is hidden, so the
    // views around it do not shift.
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

}
