/*
 * Handles the profile page's lifecycle. It stores -9998 under CACHE_CURRENT_TAB_ID on create and
 * each time the page is shown. It sends back presses to the feed page and announces the profile
 * page when it becomes visible.
 */
package xyz.fenverio.lolita.business.main.profile.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;

public class ProfilePresenter extends BasePresenter {

  public ProfilePresenter(IBaseView view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    MemoryStorage.getInstance().put("CACHE_CURRENT_TAB_ID", -9998);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_feed");
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if(hidden) {
      // Frees the shared player while the profile page is hidden.
      PlayerManager.getInstance().releasePlayer();
    } else {
      EventPublish.publish("EVENT_ON_PAGE_CHANGED", "page_profile");

      MemoryStorage.getInstance().put("CACHE_CURRENT_TAB_ID", -9998);
    }
  }
}
