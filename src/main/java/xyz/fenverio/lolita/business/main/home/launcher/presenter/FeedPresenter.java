package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;

/**
 * Built by LauncherFragment, which hands it the pager presenter afterwards; it adds no behaviour
 * of its own.
 */
public class FeedPresenter extends BasePresenter<LauncherFragment> {

  public ViewPagerPresenter mPagerPresenter;

  public FeedPresenter(LauncherFragment fragment) {
    super(fragment);
  }
}
