/*
 * Loads pages of recommended IM users and hands them to the paired list presenter. refresh fetches
 * the first page with an empty cursor and replaces the list; loadMore fetches with the stored
 * cursor and appends. The flags isRefreshing and isFetchingMore keep at most one request of each
 * kind running, and a refresh cancels any running page fetch. The cursor from each successful
 * response is kept for the next page, and the value "no_more" stops further paging. A retry event
 * on the bus triggers a refresh, and a missing connection at creation is announced as a
 * network-error event.
 */
package xyz.fenverio.lolita.business.main.im.presenter.recommend;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.api.ImUserService;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendRefreshViewProxy;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class ImRecommendRefreshPresenter extends BasePresenter<ImRecommendRefreshViewProxy> {
  /**
   * This must be set before any request completes, because both success paths and loadMore call
   * into it.
   */
  public ImRecommendListPresenter mImRecommendListPresenter;

  private ImUserService mImUserService;
  private ICancelFeature mRefreshingCancel;
  private ICancelFeature mLoadMoreCancel;

  private boolean isRefreshing = false;
  private boolean isFetchingMore = false;
  /**
   * The cursor is empty for the first page and is replaced by each successful response's pcursor.
   */
  private String pCursor = "";

  /**
   * The listener is kept as a field so the same instance is registered in onCreate and
   * unregistered in onDestroy; a fresh method reference would be a different object.
   */
  private IEventListener mNetworkRetryListener = this::onNetworkRetry;

  public ImRecommendRefreshPresenter(ImRecommendRefreshViewProxy view) {
    super(view);
    mImUserService = RpcServiceHelper.createService(getContext(), ImUserService.class);
  }

  private boolean onNetworkRetry(String event, Object object) {
    refresh();
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (!NetworkUtil.isNetworkConnected(getContext())) {
      EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR");
    }
    EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", mNetworkRetryListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", mNetworkRetryListener);
  }

  public final void refresh() {
    // The spinner is turned on even when a refresh is already running; that refresh's onComplete
    // turns it off.
    mView.setRefreshing(true);
    // A refresh takes priority over paging: a running page fetch is cancelled before the first
    // page is requested.
    if (isFetchingMore && mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }
    if (isRefreshing) {
      return;
    }
    if (mRefreshingCancel != null) {
      mRefreshingCancel.cancel();
    }
    isRefreshing = true;

    String refresh = "true";
    mRefreshingCancel = mImUserService.fetchRecommendUserMore("", refresh,
        new IRpcService.Callback<ImUserListBean>() {
          @Override
          public void onSuccess(ImUserListBean data) {
            mImRecommendListPresenter.replaceUsers(data);
            // The next loadMore continues from this cursor.
            pCursor = data.getPcursor();
          }

          @Override
          public void onFailure(Exception e, ImUserListBean data) {
            e.printStackTrace();
            // Cancellations, including the ones refresh and loadMore issue themselves, show no
            // toast.
            if (!NetExceptionUtils.isCancelOrClosed(e)) {
              KwaiToast.error(getContext(), R.string.toast_net_error).show();
            }
          }

          @Override
          public void onComplete(boolean isCanceled) {
            // This runs after success and failure alike, so the flag and the spinner are reset
            // either way. A working connection is also announced with the FINE event.
            isRefreshing = false;
            mView.setRefreshing(false);
            if (NetworkUtil.isNetworkConnected(getContext())) {
              EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_FINE");
            }
          }
        });
  }

  public final boolean loadMore() {
    // A refusal returns false, and the list presenter then hides the footer.
    if (isFetchingMore || isRefreshing || "no_more".equals(pCursor)) {
      return false;
    }

    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }

    isFetchingMore = true;
    mImRecommendListPresenter.showLoadingFooter();

    String refresh = "true";
    mLoadMoreCancel = mImUserService.fetchRecommendUserMore(pCursor, refresh,
        new IRpcService.Callback<ImUserListBean>() {
          @Override
          public void onSuccess(ImUserListBean data) {
            mImRecommendListPresenter.appendUsers(data);
            pCursor = data.getPcursor();
          }

          @Override
          public void onFailure(Exception e, ImUserListBean data) {
            e.printStackTrace();
            if (!NetExceptionUtils.isCancelOrClosed(e)) {
              KwaiToast.error(getContext(), R.string.toast_net_error).show();
            }
          }

          @Override
          public void onComplete(boolean isCanceled) {
            // Clearing the handle and the flag lets the next scroll request another page. The
            // footer is hidden whether the page arrived or the fetch failed.
            mLoadMoreCancel = null;
            isFetchingMore = false;
            mImRecommendListPresenter.hideLoadingFooter();
          }
        });

    return true;
  }
}
