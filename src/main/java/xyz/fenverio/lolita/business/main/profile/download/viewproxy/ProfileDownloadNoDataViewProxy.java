/*
 * Shows or hides the no-data placeholder view for the download list, which a
 * ProfileDownloadNoDataPresenter drives.
 */
package xyz.fenverio.lolita.business.main.profile.download.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadNoDataPresenter;

public class ProfileDownloadNoDataViewProxy extends ViewProxy<ProfileDownloadNoDataPresenter, View> {
  public ProfileDownloadNoDataViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  public final void setContentVisible(boolean visible) {
    // INVISIBLE rather than GONE keeps the placeholder's layout space, so nearby views do not
    // shift when it toggles.
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

}
