/*
 * Drives the sticker search result list. It keeps the current keyword and debounces searches by
 * 300 ms on a Handler, then fetches the first page of PAGE_NUM stickers and switches the proxy
 * between progress, list, empty and no-network views. Only one refresh runs at a time:
 * isRefreshing makes scheduleSearch return early, and onComplete reschedules if the keyword
 * changed meanwhile. The public load-more fields are read and written by the view proxy's scroll
 * listener. Show events are logged on create, resume and pause, with the page chosen by whether
 * the edit controller stored in MemoryStorage is a video source.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter;

import android.os.Handler;
import android.text.TextUtils;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.StickerService;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.SearchRecyclerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchRecyclerViewProxy;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 搜索界面的列表部分Presenter
 */
public class StickerSearchRecyclerPresenter extends BasePresenter<StickerSearchRecyclerViewProxy> {

  /**
   * 每页获取的数量.
   */
  public static final int PAGE_NUM = 40;

  /**
   * 总共可以获取的数量.
   */
  public static final int MAX_NUM = 102;

  /**
   * 搜索的关键字.
   */
  public String mKeyword;

  /**
   * Holds the pending debounced search; it is bound to the Looper of the thread that constructs
   * the presenter.
   */
  private Handler mDelayHandler = new Handler();

  /**
   * 是否正在请求更多.
   */
  public boolean isFetchingMore = false;

  /**
   * 请求更多请求的Cancel.
   */
  public ICancelFeature mLoadMoreCancel;

  /**
   * 是否正在刷新.
   */
  boolean isRefreshing = false;

  /**
   * 刷新请求的 Cancel.
   */
  ICancelFeature mRefreshCancel;

  /**
   * 是否正在下滑，某些时刻不应该请求后续页面.
   */
  public boolean isSlidingDown = false;

  /**
   * 加载列表的RpcService.
   */
  public StickerService mStickerService;

  /**
   * Same instance as the view proxy's adapter; stays null until onCreate copies it.
   */
  public SearchRecyclerAdapter mStickerSearchViewAdapter;

  /**
   * 构造函数.
   */
  public StickerSearchRecyclerPresenter(
      StickerSearchRecyclerViewProxy view, List<String> keywords) {
    super(view);
    // The first element is the initial keyword. A null or empty list leaves mKeyword null.
    if (keywords != null && !keywords.isEmpty()) {
      mKeyword = keywords.get(0);
    }
    mStickerService = RpcServiceHelper.createService(getContext(), StickerService.class);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before scheduleSearch below, because the fetch callbacks write through this field.
    mStickerSearchViewAdapter = mView.mStickerSearchViewAdapter;
    if (isVideoSource()) {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(1)
          .status(1)
          .urlPackagePage2("STICKER_SEARCH_VIDEO")
          .log();
    } else {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(1)
          .status(1)
          .urlPackagePage(30395)
          .log();
    }
    scheduleSearch();
  }

  /**
   * The object stored under this key must be a PreviewController, or the cast throws; a missing
   * entry makes the call throw.
   */
  private static boolean isVideoSource() {
    MemoryStorage.getInstance();
    return ((PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER")).isVideoSource();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isVideoSource()) {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(3)
          .status(1)
          .urlPackagePage2("STICKER_SEARCH_VIDEO")
          .log();
    } else {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(3)
          .status(1)
          .urlPackagePage(30395)
          .log();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isVideoSource()) {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(2)
          .status(1)
          .urlPackagePage2("STICKER_SEARCH_VIDEO")
          .log();
    } else {
      KwaiEvent.getIns()
          .legacy()
          .showEvent()
          .action(2)
          .status(1)
          .urlPackagePage(30395)
          .log();
    }
  }

  /**
   * 设置关键字.
   */
  public final void setKeyword(String keyword) {
    mKeyword = keyword;
    scheduleSearch();
  }

  /**
   * 规划搜索执行，延迟一定的时间执行.
   */
  private void scheduleSearch() {
    // Each call drops any pending search, so rapid changes fire one fetch: "c", "ca", "cat" typed
    // 100 ms apart fetch only "cat".
    mDelayHandler.removeCallbacksAndMessages(null);
    // While a refresh is running, the new keyword is stored and searched once that refresh completes.
    if (isRefreshing) {
      return;
    }
    List<Giphy> stickerList = mView.mStickerSearchViewAdapter.getInnerItemDataList();
    // When offline, the no-network state replaces the list only if nothing is loaded; existing
    // results stay visible.
    if (!NetworkUtil.isNetworkConnected(getContext())) {
      if (stickerList == null || stickerList.isEmpty()) {
        mView.setNoNetworkVisible(true);
        mView.setNoContentVisible(false);
        mView.setListVisible(false);
        mView.setProgressVisible(false);
      }
      return;
    }
    mDelayHandler.postDelayed(() -> fetchStickers(), 300);
  }

  /**
   * 获取表情数据并更新UI.
   */
  private void fetchStickers() {
    // Drops any earlier refresh request still in flight before starting a new one.
    if (mRefreshCancel != null) {
      mRefreshCancel.cancel();
    }
    mView.setProgressVisible(true);
    mView.setListVisible(false);
    mView.setNoContentVisible(false);
    mView.setNoNetworkVisible(false);
    isRefreshing = true;
    // Captured so onComplete can tell whether mKeyword changed while this request was running.
    final String keyword = mKeyword;
    // Offset 0 requests the first page of 40, replacing whatever the list held.
    mRefreshCancel = mStickerService.searchStickerList(keyword, PAGE_NUM, 0,
        new IRpcService.Callback<GiphyList>() {
          @Override
          public void onSuccess(GiphyList result) {
            mStickerSearchViewAdapter.setInnerItemDataList(result.getStickerLists());
            mStickerSearchViewAdapter.notifyDataSetChanged();
          }

          @Override
          public void onFailure(Exception e, GiphyList result) {
            e.printStackTrace();
            // Cancelled or closed requests fail quietly; only real network errors show a toast.
            if (!NetExceptionUtils.isCancelOrClosed(e)) {
              KwaiToast.error(getContext(), R.string.toast_net_error).show();
            }
          }

          @Override
          public void onComplete(boolean success) {
            // The list is reshown regardless of the success flag; after a failure, the adapter
            // keeps its previous items.
            mView.setNoContentVisible(false);
            mView.setListVisible(true);
            mView.setProgressVisible(false);
            mView.setNoNetworkVisible(false);
            if (mStickerSearchViewAdapter.getInnerItemDataList().isEmpty()) {
              mView.setNoContentVisible(true);
            }
            mRefreshCancel = null;
            isRefreshing = false;
            // A keyword set during the request was stored but not searched, because isRefreshing
            // blocked it; it is searched now.
            if (!TextUtils.equals(keyword, mKeyword)) {
              scheduleSearch();
            }
          }
        });
  }
}
