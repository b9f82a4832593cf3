/*
 * Shows or hides the download screen's empty-state view according to two published events, one for
 * each state. onCreate makes the view visible and registers for both events, and onDestroy
 * unregisters both. The event names in those calls and in onEvent must stay in step.
 */
package xyz.fenverio.lolita.business.main.profile.download.presenter;

import android.util.Log;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadNoDataViewProxy;

public class ProfileDownloadNoDataPresenter extends BasePresenter<ProfileDownloadNoDataViewProxy> implements IEventListener {

  public ProfileDownloadNoDataPresenter(ProfileDownloadNoDataViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Stays visible until the recycler presenter's first load publishes whether there are items.
    mView.setContentVisible(true);
    EventPublish.register("EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE", this);
    EventPublish.register("EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE", this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE", this);
    EventPublish.unRegister("EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE", this);
  }

  @Override
  public boolean onEvent(final String category, Object parameter) {
    Log.d("ProfileFeedNoDataPresen", "onEvent() called with: category = [" + category + "], parameter = [" + parameter + "]");
    switch (category) {
      case "EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE":
        mView.setContentVisible(true);
        break;
      case "EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE":
        mView.setContentVisible(false);
        break;
      // Unknown categories are ignored, and true is returned for every category.
      default:
    }
    return true;
  }
}
