/*
 * Shows or hides the follow feed's no-data placeholder in response to two global events, which
 * FollowFeedRecyclerPresenter publishes after it loads or deletes items. It registers itself in
 * onCreate and unregisters in onDestroy, so events outside that span have no effect. Any other
 * event name is ignored, and onEvent returns true in every case.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowNoDataViewProxy;

public class FollowNoDataPresenter extends BasePresenter<FollowNoDataViewProxy> implements IEventListener {

  public FollowNoDataPresenter(FollowNoDataViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE", this);
    EventPublish.register("EVENT_FOLLOW_FEED_NO_DATA_GONE", this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE", this);
    EventPublish.unRegister("EVENT_FOLLOW_FEED_NO_DATA_GONE", this);
  }

  @Override
  public boolean onEvent(String eventName, Object data) {
    switch (eventName) {
      case "EVENT_FOLLOW_FEED_NO_DATA_VISIBLE":
        mView.setPlaceholderVisible(true);
        break;
      case "EVENT_FOLLOW_FEED_NO_DATA_GONE":
        mView.setPlaceholderVisible(false);
        break;
      default:
        break;
    }
    return true;
  }
}
