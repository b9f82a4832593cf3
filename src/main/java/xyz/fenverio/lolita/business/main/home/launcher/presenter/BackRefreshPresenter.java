/*
 * Presenter whose view is the LauncherFragment; its only state is the ViewPagerPresenter passed in
 * at construction.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;

/**
 * Built by LauncherFragment with the pager presenter; it holds the pager for the feed page and
 * adds no behaviour of its own.
 */
public class BackRefreshPresenter extends BasePresenter<LauncherFragment> {

  /**
   * Final and set once in the constructor, so it always refers to the pager presenter it was built
   * with.
   */
  private final ViewPagerPresenter mPagerPresenter;

  public BackRefreshPresenter(LauncherFragment fragment, ViewPagerPresenter pagerPresenter) {
    super(fragment);
    mPagerPresenter = pagerPresenter;
  }
}
