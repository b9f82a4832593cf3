/*
 * Builds the profile download screen from its layout, which holds a recycler list and an
 * empty-state view. initObjects binds a view proxy to each of those view IDs and wraps each proxy
 * in a presenter. The two presenters then coordinate only through published events, with the
 * recycler presenter telling the empty-state presenter whether there are items to show.
 */
package xyz.fenverio.lolita.business.main.profile.download;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadNoDataPresenter;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadRecyclerPresenter;
import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadNoDataViewProxy;
import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadRecyclerViewProxy;

public final class ProfileDownloadFragment extends BaseFragment implements IBaseView {
  /**
   * 获取当前Fragment对应的布局资源ID
   *
   * @return 当前对应的布局资源ID
   */
  @Override
  public int getLayoutResId() {
    return R.layout.profile_download_fragment_layout;
  }

  /**
   * 初始化成员变量
   */
  @Override
  public void initObjects() {
    ProfileDownloadRecyclerViewProxy downloadRecyclerViewProxy =
              new ProfileDownloadRecyclerViewProxy(this, R.id.profile_download_recycler_list);
    // Neither presenter is stored here, and the fragment never calls them after creating them.
    new ProfileDownloadRecyclerPresenter(downloadRecyclerViewProxy);

    ProfileDownloadNoDataViewProxy mDownloadNoDataViewViewProxy =
              new ProfileDownloadNoDataViewProxy(this, R.id.profile_download_no_data);
    new ProfileDownloadNoDataPresenter(mDownloadNoDataViewViewProxy);
  }
}
