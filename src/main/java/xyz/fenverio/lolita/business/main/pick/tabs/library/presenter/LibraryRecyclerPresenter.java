/*
 * Keeps the library photo grid in step with load events published elsewhere, and logs when the
 * page is shown or hidden. One listener handles four event names. A full load diffs the adapter to
 * the new items and scrolls to the top. A load-more appends the new page to the current items. A
 * load-more failure shows a toast, and a full-load failure diffs the grid to an empty list. The
 * listener is registered in onCreate and whenever the page is unhidden, and unregistered in
 * onDestroy and whenever it is hidden, so a hidden page does not update its grid.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.library.adapter.LibraryRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryRecyclerViewProxy;

public class LibraryRecyclerPresenter extends BasePresenter<LibraryRecyclerViewProxy> {

  /**
   * Set by LibraryRecyclerViewProxy's scroll listener: true after a downward scroll step (dy > 0),
   * false otherwise; the next page is only requested while it is true.
   */
  public boolean isSlidingToLast = false;
  /**
   * Read by the scroll listener to check loading state and paging; while it is null no next page
   * is requested.
   */
  public LibraryLoadingPresenter mLoadingPresenter;
  /**
   * objects is the page of photos carried by the event; only the full-load and load-more cases
   * read it, and every case returns false.
   */
  private IEventListener<List<PickPhotoItemBean>> mLoadDoneListener = (s, objects) -> {
    switch (s) {
      case "EVENT_LIBRARY_DATA_LOAD_SUCCESS": {
        LibraryRecyclerAdapter recyclerAdapter = mView.mRecyclerAdapter;
        KwaiDiffUtil innerItemDiffUtil = KwaiDiffUtil.Instance.newIns();
        innerItemDiffUtil.calculateDiffInnerItemAndUpdate(recyclerAdapter, objects)
            .dispatchUpdatesToAdapter();
        // mView.mView is the recycler view itself; a fresh load starts at the top so the first new
        // item is in view.
        mView.mView.scrollToPosition(0);
      }
      break;
      case "EVENT_LIBRARY_DATA_LOAD_MORE_DONE": {
        LibraryRecyclerAdapter recyclerAdapter = mView.mRecyclerAdapter;
        // The new page is added to the current inner items, so existing rows stay and only the
        // tail is inserted: 30 shown plus 30 fetched diffs to 60.
        List<Object> currentObjects = recyclerAdapter.getInnerItemDataListBeNewone();
        currentObjects.addAll(objects);
        KwaiDiffUtil innerItemDiffUtil = KwaiDiffUtil.Instance.newIns();
        innerItemDiffUtil.calculateDiffInnerItemAndUpdate(recyclerAdapter, currentObjects)
            .dispatchUpdatesToAdapter();
      }
      break;
      case "EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE":
        KwaiToast.error(getContext(), R.string.toast_net_error).show();
        break;
      case "EVENT_LIBRARY_DATA_LOAD_FAILURE": {
        LibraryRecyclerAdapter recyclerAdapter = mView.mRecyclerAdapter;
        KwaiDiffUtil innerItemDiffUtil = KwaiDiffUtil.Instance.newIns();
        // Diffing to an empty list removes every item from the grid after a failed full load.
        List<Object> newItems = new ArrayList<>();
        innerItemDiffUtil.calculateDiffInnerItemAndUpdate(recyclerAdapter, newItems)
            .dispatchUpdatesToAdapter();
      }
      break;
      default:
        break;
    }

    return false;
  };
  /**
   * Mirrors the last onHiddenChanged value and starts false, so a page that never gets that call
   * is treated as visible.
   */
  private boolean isHidden;

  public LibraryRecyclerPresenter(LibraryRecyclerViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_SUCCESS", mLoadDoneListener);
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_FAILURE", mLoadDoneListener);
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", mLoadDoneListener);
    EventPublish.register("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);

    PickStatsLogger.logLibraryPageShow();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_SUCCESS", mLoadDoneListener);
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_FAILURE", mLoadDoneListener);
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", mLoadDoneListener);
    EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);

    // A hidden page already logged its hide in onHiddenChanged, so the hide is not logged twice.
    if (!isHidden) {
      PickStatsLogger.logLibraryPageHide();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Only a visible page logs a show here; for tab switches, onHiddenChanged logs the show.
    if (!isHidden) {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(3)
          .status(1)
          .urlPackagePage(30227)
          .log();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!isHidden) {
      PickStatsLogger.logLibraryPageHide();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Stored first so that later onPause, onResume and onDestroy calls see the new visibility.
    isHidden = hidden;
    if (hidden) {
      PickStatsLogger.logLibraryPageHide();
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_SUCCESS", mLoadDoneListener);
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_FAILURE", mLoadDoneListener);
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", mLoadDoneListener);
      EventPublish.unRegister("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);
    } else {
      PickStatsLogger.logLibraryPageShow();
      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_SUCCESS", mLoadDoneListener);
      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_FAILURE", mLoadDoneListener);
      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", mLoadDoneListener);
      EventPublish.register("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE", mLoadDoneListener);
    }
  }
}
