/*
 * Wraps the view shown when the profile feed has no data so its presenter can toggle it; hiding
 * uses INVISIBLE rather than GONE, so the hidden view keeps its space in the layout.
 */
package xyz.fenverio.lolita.business.main.profile.feed.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedNoDataPresenter;

public class ProfileFeedNoDataViewProxy extends ViewProxy<ProfileFeedNoDataPresenter, View> {

  public ProfileFeedNoDataViewProxy(BaseFragment fragment, int resId) {
    super(fragment, resId);
  }

  public final void setContentVisible(boolean visible) {
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
