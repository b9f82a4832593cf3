/*
 * Keeps the message badge current by asking the view proxy to refresh when the notice-count event
 * fires, or when the conversation sync ends once the view has registered for it.
 * getCachedUnreadCount is static, so it reads the shared MemoryStorage entry without needing a
 * presenter instance.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.IMessageViewProxy;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;

/**
 * The message entry on the feed page: its badge follows the notify count HomePresenter fetches on
 * every resume, and once the conversations have synced after a visit to the messages.
 */
public class IMessagePresenter extends BasePresenter<IMessageViewProxy> {

  /** Registered by the view when messages open; refreshes the badge once the IM sync ends. */
  public IEventListener<Object> mImConversationSyncListener = (event, data) -> {
    mView.refreshBadge();
    return false;
  };

  private IEventListener<Object> mNoticeCountListener = (event, data) -> {
    mView.refreshBadge();
    return false;
  };

  public IMessagePresenter(IMessageViewProxy view) {
    super(view);
  }

  /** The count of the last notify answer (HomePresenter keeps it in memory); 0 before any. */
  public static int getCachedUnreadCount() {
    // The null default means a missing entry yields null and so a count of 0.
    NotifyCountBean bean = MemoryStorage.getOrDefault("CACHE_NOTIFY_COUNT_INFO", null);
    return bean == null ? 0 : bean.getCount();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_NOTICE_COUNT_HAS_CHANGE", mNoticeCountListener);
    // Refreshes once right away so the badge matches the stored count before any event arrives.
    mView.refreshBadge();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_NOTICE_COUNT_HAS_CHANGE", mNoticeCountListener);
    // The sync listener is registered by the view, but it is removed here along with the notice
    // listener so that neither stays registered after destroy.
    EventPublish.unRegister("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);
  }
}
