/*
 * Both lifecycle paths funnel into restoreCurrentTab, which reads the pager presenter's current
 * position and its tab id.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;

/**
 * Built by LauncherFragment, which hands it the pager presenter afterwards. While the feed page is
 * shown, the current tab id (CACHE_CURRENT_TAB_ID) is the pager's: the profile page and the guest
 * profile put their own ids there, so it is put back when the feed page shows or resumes.
 */
public class FeedPresenter extends BasePresenter<LauncherFragment> {

  /**
   * Public and left null by the constructor; it must be assigned before the first resume or show,
   * because restoreCurrentTab dereferences it without a check.
   */
  public ViewPagerPresenter mPagerPresenter;

  public FeedPresenter(LauncherFragment fragment) {
    super(fragment);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A hidden fragment can still resume, and writing then would override the id the visible page
    // has stored.
    if (!mView.isHidden()) {
      restoreCurrentTab();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      restoreCurrentTab();
    }
  }

  private void restoreCurrentTab() {
    // -1 while no tab is known yet (no tabs, or before the first page was selected)
    int tabId = mPagerPresenter.getTabId(mPagerPresenter.mCurrentPosition);
    if (tabId != -1) {
      MemoryStorage.put("CACHE_CURRENT_TAB_ID", tabId);
    }
  }
}
