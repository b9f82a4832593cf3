/*
 * Keeps an IM screen's conversation list and recommended-user list up to date and drives a shared
 * pull-to-refresh indicator. Conversations come from the IM SDK: names and avatars from a local
 * JSON cache are shown first, then fresh user info is fetched by RPC, the cache is rewritten, and
 * the list is rebuilt. Recommendations are paged by RPC with a server cursor, and each load-more
 * result is diffed into the adapter. Two completion flags, one per list, are set as each refresh
 * ends and checked together in checkRefreshFinished. Bus events for logout, sync finish and
 * network retry, plus IM connect and disconnect callbacks, start these refreshes.
 */
package xyz.fenverio.lolita.business.main.im.presenter.conversation;

import android.text.TextUtils;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.imsdk.KwaiIMManager;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.SessionListener;
import com.kwai.imsdk.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.analytics.ImEventTracker;
import xyz.fenverio.lolita.business.main.im.api.ImUserService;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.connect.ImConnectHelper;
import xyz.fenverio.lolita.business.main.im.message.ImMessageItem;
import xyz.fenverio.lolita.business.main.im.topbar.ConversationRecommendAdapter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRefreshViewProxy;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 列表刷新信息的类
 */
public class ImConversationRefreshPresenter extends BasePresenter<ImConversationRefreshViewProxy> implements SessionListener {
    /**
     * Name of the preference store that maps a user target id to that user's ImUserBean serialized
     * as JSON.
     */
    private static final String IM_USER_INFO_CACHE = "im_user_info_cache";

    /**
     * Both completion flags are cleared before a combined refresh and set by whichever path ends
     * each list's refresh, whether it succeeds, fails or is skipped.
     */
    private boolean           isConversationListRefreshCompleted;              //可刷新消息列表结束标志
    private boolean           isRecommendListRefreshCompleted;                 //可刷新推荐列表结束标志
    public ImConversationListPresenter mImConversationListPresenter;
    public ImConversationRecommendPresenter mImConversationRecommendPresenter;
    private ImUserService             mImUserService;
    /**
     * Set while the first-page recommendation request is in flight, so a second refresh reports
     * completion at once instead of sending a duplicate request.
     */
    private boolean           isRecommendListRefreshing   = false;
    private boolean           isRecommendFetchingMore     = false;
    private ICancelFeature    mLoadMoreRecommendListCancel;
    private ICancelFeature    mRecommendListRefreshingCancel;
    /**
     * Paging cursor sent with load-more requests. It starts empty and is replaced by each
     * response's pcursor; the value "no_more" stops further paging.
     */
    private String            pRecommendCursor            = "";

    private IEventListener mImLogoutListener;
    private IEventListener mImConversationSyncListener;
    private IEventListener mNetworkRetryListener;

    /**
     * A logout empties the conversation list right away, with no network call.
     */
    private boolean onImLogout(String event, Object status) {
        clearConversationList();
        return false;
    }

    /**
     * Both flags are reset, but only the conversation load runs here, so the recommendation flag
     * stays false until a recommendation refresh completes.
     */
    private boolean onConversationSyncFinish(String event, Object status) {
        isRecommendListRefreshCompleted = false;
        isConversationListRefreshCompleted = false;
        loadConversations();
        return false;
    }

    private boolean onNetworkRetry(String event, Object status) {
        reloadAll();
        return true;
    }

    public ImConversationRefreshPresenter(ImConversationRefreshViewProxy view) {
        super(view);
        // The listeners are kept as fields so that onDestroy can unregister the same instances
        // that onCreate registered.
        mImLogoutListener = this::onImLogout;
        mImConversationSyncListener = this::onConversationSyncFinish;
        mNetworkRetryListener = this::onNetworkRetry;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reports a network error at once when the presenter is created offline, before any load
        // is tried.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR");
        }
        mImUserService = RpcServiceHelper.createService(getContext(), ImUserService.class);

        EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", mNetworkRetryListener);
        EventPublish.register("EVENT_IM_LOGOUT", mImLogoutListener);
        EventPublish.register("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session listener is attached only between onStart and onStop, so connect and
        // disconnect events reach this presenter only while it is started.
        KwaiIMManager.getDefault().addSessionListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        KwaiIMManager.getDefault().removeSessionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", mNetworkRetryListener);
        EventPublish.unRegister("EVENT_IM_LOGOUT", mImLogoutListener);
        EventPublish.unRegister("EVENT_IM_CONVERSATION_SYNC_FINISH", mImConversationSyncListener);
        // Cancels pending recommendation requests so their callbacks do not update adapters after
        // the presenter is destroyed.
        if (mLoadMoreRecommendListCancel != null) {
            mLoadMoreRecommendListCancel.cancel();
        }
        if (mRecommendListRefreshingCancel != null) {
            mRecommendListRefreshingCancel.cancel();
        }
    }

    private void clearConversationList() {
        final List<ImMessageItem> conversationItems = new ArrayList<>();
        mImConversationListPresenter.updateConversations(conversationItems);
    }

    /**
     * A manual refresh while logged out opens the login flow and does not set the conversation
     * flag. An automatic one marks the list done so the combined refresh can still finish.
     */
    public final void refreshConversations(boolean isManualRefresh) {
        if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            clearConversationList();
            if (isManualRefresh) {
                LoginManager.SingletonHolder.getInstance().startLogin(0, null);
            } else {
                isConversationListRefreshCompleted = true;
                checkRefreshFinished();
            }
            return;
        }
        loadConversations();
    }

    private void loadConversations() {
        // With no IM connection there is nothing to fetch, so the list keeps its current items and
        // the refresh counts as done.
        if (!ImConnectHelper.SingletonHolder.getInstance().isConnected()) {
            isConversationListRefreshCompleted = true;
            checkRefreshFinished();
            return;
        }

        KwaiIMManager.getDefault().getConversations(new ValueCallback<List<MessageInfo>>() {
            @Override
            public void onResult(List<MessageInfo> result) {
                final List<MessageInfo> messageInfos = result;
                // Drops the result if the host activity is gone. A null result also returns early,
                // and in both cases the completion flag is not set.
                if (getAttachActivity() == null || getAttachActivity().isDestroyed()) {
                    return;
                }
                if (messageInfos == null) {
                    return;
                }
                List<ImMessageItem> tempConversationItems = new ArrayList<>();
                //先把最近列表展示
                for (MessageInfo messageInfo : messageInfos) {
                    ImMessageItem messageItem = new ImMessageItem(messageInfo);
                    ImUserBean imUserBean = loadCachedUserInfo(messageItem.targetId);
                    if (imUserBean != null) {
                        messageItem.avatarUrl = ImageUrls.getUrl(imUserBean.getHead());
                        messageItem.userName = imUserBean.getName();
                    }
                    tempConversationItems.add(messageItem);
                }

                if (!messageInfos.isEmpty()) {
                    List<String> userIds = new ArrayList<>();
                    for (MessageInfo messageInfo : messageInfos) {
                        userIds.add(messageInfo.targetId);
                    }
                    //通过接口拉取用户信息
                    String userStrIds = TextUtils.join(",", userIds.toArray());
                    mImUserService.getUserInfoById(userStrIds, new IRpcService.CallbackAdapter() {
                        @Override
                        public void onSuccess(Object data) {
                            ImUserListBean beans = (ImUserListBean) data;
                            // The cache is cleared before writing, so afterwards it holds only the
                            // users returned in this response and stale entries for other ids are
                            // dropped.
                            SharedStorage.getApplyPrefs(IM_USER_INFO_CACHE).clear();
                            for (ImUserBean imUserBean : beans.getImUserBeanList()) {
                                SharedStorage.getApplyPrefs(IM_USER_INFO_CACHE).putString(imUserBean.getTarget(), new Gson().toJson(imUserBean));
                            }

                            List<ImMessageItem> tempConversationItem = new ArrayList<>();
                            // Second pass: rebuilds every item from the SDK result so it reads the
                            // newly written cache entries.
                            for (MessageInfo messageInfo : messageInfos) {
                                ImMessageItem messageItem = new ImMessageItem(messageInfo);
                                ImUserBean imUserBean = loadCachedUserInfo(messageItem.targetId);
                                if (imUserBean != null) {
                                    messageItem.avatarUrl = ImageUrls.getUrl(imUserBean.getHead());
                                    messageItem.userName = imUserBean.getName();
                                }
                                tempConversationItem.add(messageItem);
                            }
                            mImConversationListPresenter.updateConversations(tempConversationItem);
                        }
                    });
                }

                // The cache-based list is pushed and the flag is set without waiting for the
                // user-info request. The callback above replaces the list again when its data
                // arrives.
                mImConversationListPresenter.updateConversations(tempConversationItems);

                isConversationListRefreshCompleted = true;
                checkRefreshFinished();
            }

            @Override
            public void onError(int i, String s) {
                isConversationListRefreshCompleted = true;
                checkRefreshFinished();
            }
        });
    }

    /**
     * Returns null when the JSON cannot be parsed. Gson also yields null when no entry exists and
     * the lookup gives null, so callers keep the SDK's default name and avatar.
     */
    private static ImUserBean loadCachedUserInfo(String targetId) {
        try {
            String json = SharedStorage.getApplyPrefs(IM_USER_INFO_CACHE).getString(targetId);
            return new Gson().fromJson(json, ImUserBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public final void refreshRecommendList() {
        // A first-page refresh replaces the list, so any load-more still in flight is cancelled
        // rather than let it append to the old data.
        if (isRecommendFetchingMore && mLoadMoreRecommendListCancel != null) {
            mLoadMoreRecommendListCancel.cancel();
        }

        //是否刷新中
        if (isRecommendListRefreshing) {
            isRecommendListRefreshCompleted = true;
            checkRefreshFinished();
            return;
        }
        if (mRecommendListRefreshingCancel != null) {
            mRecommendListRefreshingCancel.cancel();
        }
        isRecommendListRefreshing = true;
        // An empty cursor asks for the first page. The result replaces the adapter data and resets
        // the paging cursor.
        mRecommendListRefreshingCancel = mImUserService.fetchRecommendUserMore("", "false", new IRpcService.Callback<ImUserListBean>() {
            @Override
            public void onSuccess(ImUserListBean data) {
                // The response list is copied before it is given to the adapter, and its target
                // ids are passed to the analytics tracker as the recommended users shown.
                List<ImUserBean> users = new ArrayList<>(data.getImUserBeanList());
                List<String> targets = new ArrayList<>();
                for (ImUserBean user : users) {
                    targets.add(user.getTarget());
                }
                ImEventTracker.setRecoUserIds(targets);
                ConversationRecommendAdapter adapter = mImConversationRecommendPresenter.mView.mImConversationRecommendAdapter;
                adapter.setInnerItemDataList(users);
                adapter.notifyDataSetChanged();
                pRecommendCursor = data.getPcursor();
            }

            @Override
            public void onFailure(Exception error, ImUserListBean data) {
                error.printStackTrace();
                // Cancelled or closed requests fail quietly. Only other errors show the network
                // toast.
                if (!NetExceptionUtils.isCancelOrClosed(error)) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
            }

            @Override
            public void onComplete(boolean success) {
                // onComplete runs after success or failure, so the in-flight flag is always
                // released and the recommendation flag set here.
                isRecommendListRefreshing = false;
                isRecommendListRefreshCompleted = true;
                checkRefreshFinished();
            }
        });
    }

    /**
     * 加载更多
     */
    public final boolean loadMoreRecommendList() {
        // Returns false when a page is already loading or the server reported no more pages.
        // Otherwise it returns true once the request is sent.
        if (isRecommendFetchingMore || "no_more".equals(pRecommendCursor)) {
            return false;
        }
        if (mLoadMoreRecommendListCancel != null) {
            mLoadMoreRecommendListCancel.cancel();
        }
        isRecommendFetchingMore = true;
        // A loading footer is shown before the request. onComplete later removes it by diffing in
        // a footer list holding only Boolean.FALSE.
        mImConversationRecommendPresenter.appendFooter();
        mLoadMoreRecommendListCancel = mImUserService.fetchRecommendUserMore(pRecommendCursor, "false", new IRpcService.Callback<ImUserListBean>() {
            @Override
            public void onSuccess(ImUserListBean data) {
                ConversationRecommendAdapter adapter = mImConversationRecommendPresenter.mView.mImConversationRecommendAdapter;
                // New items are appended to the adapter's current data, and the diff inserts only
                // the added rows instead of redrawing the whole list.
                List<ImUserBean> users = adapter.getInnerItemDataListBeNewone();
                users.addAll(data.getImUserBeanList());
                List<String> targets = new ArrayList<>();
                for (ImUserBean user : users) {
                    targets.add(user.getTarget());
                }
                ImEventTracker.setRecoUserIds(targets);
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(adapter, users).dispatchUpdatesToAdapter();
                pRecommendCursor = data.getPcursor();
            }

            @Override
            public void onFailure(Exception error, ImUserListBean data) {
                error.printStackTrace();
                if (!NetExceptionUtils.isCancelOrClosed(error)) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
            }

            @Override
            public void onComplete(boolean success) {
                // The cancel handle and busy flag are cleared whatever the outcome, so the next
                // scroll can load again.
                mLoadMoreRecommendListCancel = null;
                isRecommendFetchingMore = false;
                // 移除加载中的底部项
                List footers = new ArrayList<>();
                footers.add(Boolean.FALSE);
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffFooterAndUpdate(mImConversationRecommendPresenter.mView.mImConversationRecommendAdapter, footers)
                        .dispatchUpdatesToAdapter();
            }
        });
        return true;
    }

    @Override
    public final void onConnected() {
        // Connect and disconnect both call the manual path, so a logged-out user is sent to the
        // login flow from here.
        refreshConversations(true);
    }

    @Override
    public final void onDisconnected() {
        refreshConversations(true);
    }

    /**
     * 同时触发消息刷新和推荐刷新
     */
    public final void reloadAll() {
        // The indicator is shown and both flags cleared first, so completions from the two
        // parallel loads are counted for this round only.
        mView.setRefreshing(true);
        isConversationListRefreshCompleted = false;
        isRecommendListRefreshCompleted = false;
        refreshConversations(true);
        refreshRecommendList();
    }

    /**
     * 检查刷新是否结束
     */
    public final void checkRefreshFinished() {
        mView.setRefreshing(false);
        // The "network fine" event is published only when both lists have finished and the device
        // has a connection.
        if (isRecommendListRefreshCompleted && isConversationListRefreshCompleted) {
            mView.setRefreshing(false);
            if (NetworkUtil.isNetworkConnected(getContext())) {
                EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_FINE");
            }
        }
    }

    public final void setRefreshEnabled(boolean enable) {
        // Toggles the enabled state of the refresh view itself, so pull-to-refresh can be turned
        // off.
        mView.getAndroidView().setEnabled(enable);
    }
}
