/*
 * Drives a detail screen that shows one feed as a header row above a list of its comments, with a
 * one-item footer for loading and empty states. onCreate fetches the first page of comments and
 * keeps any items already in the adapter ahead of it. Posting, liking and deleting comments,
 * liking the feed and sharing all change the adapter through diff updates instead of full reloads.
 * Before any count changes, mFeed is replaced by a clone; that clone is written into the home
 * tab's in-memory list at mCachePosition and the header is redrawn. isFetching and mICancelFeature
 * are shared with the paging callback, which clears both when a request completes, and onDestroy
 * cancels any request still pending.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kuaishou.proto.log.content.message.nano.ContentProto;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.CommentInputDialog;
import xyz.fenverio.lolita.business.detail.CommentLongClickDialog;
import xyz.fenverio.lolita.business.detail.adapter.DetailAdapter;
import xyz.fenverio.lolita.business.detail.apis.ICommentService;
import xyz.fenverio.lolita.business.detail.apis.bean.AddResponseBean;
import xyz.fenverio.lolita.business.detail.apis.bean.BooleanPair;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.detail.apis.bean.DeleteResponseBean;
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailRecyclerViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.config.RestrictFlags;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class DetailRecyclerPresenter extends BasePresenter<DetailRecyclerViewProxy> {

    public ICommentService mCommentServices;
    private IFeedService mFeedService;
    public ICancelFeature mICancelFeature;
    /**
     * Latest comments page received, set by the first fetch and by each further page in
     * LoadMoreCommentsCallback.
     */
    public CommentsBean mLastCommentsBean;

    /**
     * Never edited in place for count changes: each change clones it first and assigns the clone
     * here, so the cache and header get a fresh object.
     */
    public Feed mFeed;

    public int mTabId;
    /**
     * Index of this feed in the tab's cached feed list; saveFeedToCache writes nothing when it is
     * negative or past the end.
     */
    private int mCachePosition;
    public boolean isSlidingToLast;
    /**
     * True from the start of the first comment request until its onComplete;
     * LoadMoreCommentsCallback clears it the same way.
     */
    public boolean isFetching;

    public RecyclerView.OnScrollListener mRecyclerListener;
    /**
     * Taken from the view in onCreate and null before then; the footer methods return early while
     * it is null, but refreshHeader and insertLocalComment use it without a check.
     */
    DetailAdapter mAdapter;
    /**
     * Both new comments and replies end up here, so a successful post is shown at the top of the
     * list without refetching.
     */
    CommentInputDialog.OnSuccessListener mOnCommentSuccessListener = this::insertLocalComment;

    /**
     * Reports playback for the feed held by PlayerManager, which may differ from mFeed; on release
     * it puts the player view back to READY_TO_PLAY and logs play and loading durations.
     */
    private KwaiPlayerListenerAdapter mDetailPlayerEventAdapter = new KwaiPlayerListenerAdapter() {
        @Override
        public final void onCompletion(String str) {
            Feed currentFeed = PlayerManager.getInstance().feed;
            FeedEventLogger.logPlayCompletedShow(mTabId, currentFeed);
        }

        @Override
        public final void onRelease(String str) {
            Feed currentFeed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView = PlayerManager.getInstance().playerView;
            // The player view can be absent, so the state reset is skipped and only the logging
            // runs.
            if (kwaiPlayerView != null) {
                kwaiPlayerView.setState(State.READY_TO_PLAY);
            }
            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance().loadingDuration;
            L.i("onVideoRelease", "feed:" + currentFeed.getPhoto().photoId + " playDuration:" +
                    playDuration + " loadingDuration:" + loadingDuration + " duration:" + currentFeed.getPhoto().duration);
            FeedEventLogger.logVideoPlayStat(mTabId, currentFeed, playDuration, loadingDuration);
        }
    };

    /**
     * cachePosition is kept for saveFeedToCache; both RPC services are created once here and
     * reused for every request this presenter sends.
     */
    public DetailRecyclerPresenter(DetailRecyclerViewProxy view, Feed feed, int tabId, int cachePosition) {
        super(view);
        this.mFeed = feed;
        this.mTabId = tabId;
        this.mCachePosition = cachePosition;
        this.mCommentServices = RpcServiceHelper.createService(getContext(), ICommentService.class);
        this.mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
    }

    /**
     * Turns the server's reply to a posted comment into a local Comment and puts it at the top of
     * the list. Author name and gender fall back to "" and head URLs to an empty list when no
     * login profile is loaded. Without a logged-in user id nothing is inserted and the count is
     * left alone.
     */
    private void insertLocalComment(AddResponseBean addResponseBean) {
        String loggedId = LoginManager.SingletonHolder.getInstance().getUserId2();
        if (TextUtils.isEmpty(loggedId)) {
            return;
        }

        CommentsBean.Comment comment = new CommentsBean.Comment();
        comment.authorId = loggedId;
        comment.contentPrefix = addResponseBean.getContentPrefix();
        LoginManager loginManager = LoginManager.SingletonHolder.getInstance();
        comment.authorName = loginManager.loginBean != null && loginManager.loginBean.getUserInfo() != null
                ? loginManager.loginBean.getUserInfo().getName() : "";
        comment.commentId = addResponseBean.getCommentId();
        comment.content = addResponseBean.getContent();
        comment.timestamp = addResponseBean.getTimestamp();
        comment.userId = mFeed.getUser().getId();
        comment.photoId = mFeed.getPhoto().photoId;
        loginManager = LoginManager.SingletonHolder.getInstance();
        comment.authorGender = loginManager.loginBean != null && loginManager.loginBean.getUserInfo() != null
                ? loginManager.loginBean.getUserInfo().getGender() : "";
        loginManager = LoginManager.SingletonHolder.getInstance();
        comment.headUrls = loginManager.loginBean != null && loginManager.loginBean.getUserInfo() != null
                ? loginManager.loginBean.getUserInfo().getHead() : new ArrayList<>();
        comment.type = 0;

        // The current items are copied so the diff can compare the old list with the new one that
        // has the comment at index 0.
        List<Object> newList = new ArrayList<>(mAdapter.getInnerItemDataList());
        newList.add(0, comment);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mAdapter, newList)
                .dispatchUpdatesToAdapter();
        // At least one item is now in the list, so the footer is asked to hide the empty state.
        updateFooterState(false);

        // The count is read before cloning and written to the clone: for example, 12 comments
        // becomes 13 on the new mFeed, which is then cached and shown in the header.
        int commentCount = mFeed.getCount().commentCount;
        mFeed = mFeed.clone();
        mFeed.getCount().commentCount = commentCount + 1;
        saveFeedToCache(mFeed);
        refreshHeader();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter must be assigned before refreshHeader, which dereferences it, and before the
        // footer update, which would otherwise return early.
        this.mAdapter = mView.mAdapter;
        refreshHeader();
        isFetching = true;
        showFooterLoading();
        Map<String, String> requestData = new HashMap<>();
        // Asks for 20 comments of this photo; the returned cancel handle is kept so onDestroy can
        // stop the request.
        requestData.put("photo_id", mFeed.getPhoto().photoId);
        requestData.put("count", "20");
        mICancelFeature = this.mCommentServices.fetchComments(requestData, new IRpcService.Callback() {


            @Override
            public void onFailure(final Exception e, Object o) {
                CommentsBean commentsBean = (CommentsBean)o;
                if (e != null) {
                    e.printStackTrace();
                }
                // Cancelled or closed requests end silently; any other failure shows a network
                // error toast.
                if (!NetExceptionUtils.isCancelOrClosed(e)) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
            }

            @Override
            public void onSuccess(Object data) {
                CommentsBean commentsBean = (CommentsBean)data;
                mLastCommentsBean = commentsBean;
                // Items already in the adapter, such as a comment posted while this request was
                // pending, are put in front of the fetched page. If one local comment exists and
                // 20 arrive, the list becomes that comment followed by the 20.
                List<Object> newList = mAdapter.getInnerItemDataListBeNewone();
                if (!newList.isEmpty()) {
                    mLastCommentsBean.getComments().addAll(0, (List) newList);
                }
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(mAdapter, mLastCommentsBean.getComments())
                        .dispatchUpdatesToAdapter();
            }

            @Override
            public void onComplete(boolean isSuccess) {
                isFetching = false;
                // Runs after both success and failure: the footer offers the empty state only when
                // no items are shown, and updateFooterState may still turn that off.
                updateFooterState(mAdapter.getInnerItemDataListBeNewone().isEmpty());
                // Clearing the handle stops onDestroy from cancelling a request that has already
                // finished.
                mICancelFeature = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mICancelFeature != null) {
            mICancelFeature.cancel();
        }
        // Drops the in-memory entry keyed by CACHE_DETAIL_COMMENT_CONTENT plus this photo id when
        // the screen goes away.
        MemoryStorage.getInstance().remove("CACHE_DETAIL_COMMENT_CONTENT" + mFeed.getPhoto().photoId);
    }

    /**
     * Sets the footer to a single pair with the first flag true and the second false;
     * updateFooterState always clears the first flag, so it replaces this loading footer.
     */
    public final void showFooterLoading() {
        if (mAdapter == null) {
            return;
        } else {
            List<BooleanPair> newList = new ArrayList<>();
            newList.add(new BooleanPair(true, false));
            KwaiDiffUtil.Instance.newIns()
                    .calculateDiffFooterAndUpdate(mAdapter, newList)
                    .dispatchUpdatesToAdapter();
        }
    }

    /**
     * Called after the first fetch, after each further page, after a local insert and after a
     * delete that empties the list; canShowEmpty is only the caller's request.
     */
    protected final void updateFooterState(boolean canShowEmpty) {
        if (mAdapter == null) {
            return;
        } else {
            // When the feed carries a non-null first comment, the empty state is never shown,
            // whatever the caller passes.
            boolean hasFirstComment = false;
            if (mFeed != null && mFeed.getComments() != null && !mFeed.getComments().isEmpty()
                    && mFeed.getComments().get(0) != null) {
                hasFirstComment = true;
            }
            if (hasFirstComment) {
                canShowEmpty = false;
            }
            List<BooleanPair> newList = new ArrayList<>();
            newList.add(new BooleanPair(false, canShowEmpty));
            KwaiDiffUtil.Instance.newIns()
                    .calculateDiffFooterAndUpdate(mAdapter, newList)
                    .dispatchUpdatesToAdapter();
        }
    }

    /**
     * Logged-out users are sent to login and no dialog opens. Otherwise the dialog reports the
     * keyboard height once shown, which scrolls list position 0 above the keyboard, and a
     * successful post runs insertLocalComment. The context must be a FragmentActivity for the
     * cast.
     */
    public final void showFeedCommentInput(Feed feed) {
        if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            LoginManager.SingletonHolder.getInstance().startLogin(7, null);
            return;
        }
        CommentInputDialog inputDialog = CommentInputDialog.newInstanceWithoutReply(feed.getPhoto().photoId, "");
        inputDialog.shownListener = this::scrollForKeyboard;
        inputDialog.successListener = mOnCommentSuccessListener;
        inputDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "keyboard_fragment");
    }

    private void scrollForKeyboard(int height) {
        scrollToPosition(height, 0);
    }

    /**
     * isLike is read before any toggle, so it picks the like or unlike event. The click is logged
     * before the network and login checks, so it is recorded even when no toggle follows.
     */
    public final void onFeedLikeClick(TextView likeCountTextView, ImageView likeIconImageView, Feed feed) {
        boolean isLike = !feed.getPhoto().isLiked;
        int homeTabId = mTabId;
        ClickEventLogger eventLogger = KwaiEvent.getIns().legacy().clickEvent().type(1);
        if (isLike) {
            eventLogger.elementPackageAction(306).elementPackageName("single_feed_detail_like_click");
        } else {
            eventLogger.elementPackageAction(307).elementPackageName("single_feed_detail_unlike_click");
        }
        eventLogger.contentPackage(FeedEventLogger.buildContentPackage(feed))
                .urlPackage(FeedEventLogger.createUrlPackage(homeTabId)).log();
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        // In the matching experiment group the like toggles without a login check. Otherwise the
        // toggle runs now only when runIfLoggedIn returns true; the lambda given to it toggles
        // later through retryFeedLike.
        if (KwaiAB.read(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.first).isGroup(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.second)) {
            toggleFeedLike(feed, likeIconImageView, likeCountTextView);
        } else if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(18, () -> retryFeedLike(feed, likeIconImageView, likeCountTextView))) {
            toggleFeedLike(feed, likeIconImageView, likeCountTextView);
        }
    }

    private void retryFeedLike(Feed feed, ImageView likeIconImageView, TextView likeCountTextView) {
        toggleFeedLike(feed, likeIconImageView, likeCountTextView);
    }

    /**
     * The reply dialog is built from mFeed's photo id, a hint naming the replied-to author, and
     * that comment's id. Once shown, it scrolls the item at realPosition above the keyboard.
     */
    public final void showReplyInput(CommentsBean.Comment replyComment, int realPosition) {
        if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            LoginManager.SingletonHolder.getInstance().startLogin(7, null);
            return;
        }
        CommentInputDialog inputDialog = CommentInputDialog.newInstance(mFeed.getPhoto().photoId,
                CountFormatter.format(getContext(), R.string.detail_comment_reply_to_text, replyComment.authorName),
                replyComment.commentId);
        inputDialog.shownListener = keyboardHeight -> scrollToReplyPosition(realPosition, keyboardHeight);
        inputDialog.successListener = mOnCommentSuccessListener;
        inputDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "keyboard_fragment");
    }

    private void scrollToReplyPosition(int realPosition, int keyboardHeight) {
        scrollToPosition(keyboardHeight, realPosition);
    }

    /**
     * Login gating matches onFeedLikeClick. The request is sent with the state before the toggle,
     * and then the local flag and count flip. Unliking at a count of 0 leaves it at 0.
     */
    public final void onCommentLikeClick(CommentsBean.Comment comment) {
        boolean isLike = !comment.isLiked;
        ClickEventLogger eventLogger = KwaiEvent.getIns().legacy().clickEvent().type(1);
        if (isLike) {
            eventLogger.elementPackageAction(320);
        } else {
            eventLogger.elementPackageAction(321);
        }
        ContentProto.ContentPackage contentPackage = new ContentProto.ContentPackage();
        ContentProto.CommentPackage commentPackage = new ContentProto.CommentPackage();
        commentPackage.id = comment.commentId;
        commentPackage.authorId = comment.authorId;
        contentPackage.commentPackage = commentPackage;
        EventProto.UrlPackage urlPage = new EventProto.UrlPackage();
        urlPage.page = 286;
        eventLogger.urlPackagePage(286).contentPackage(contentPackage).urlPackage(urlPage).log();

        // Outside the experiment group, a false result from runIfLoggedIn ends the method; the
        // lambda it was given repeats this whole method through retryCommentLike.
        if (!(KwaiAB.read(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.first).isGroup(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.second))) {
            if (!LoginManager.SingletonHolder.getInstance().runIfLoggedIn(18, () -> retryCommentLike(comment))) {
                return;
            }
        }

        mCommentServices.postLike(comment.commentId, comment.isLiked);
        comment.isLiked = !comment.isLiked;
        if (comment.isLiked) {
            ++comment.likeCount;
        } else {
            comment.likeCount = Math.max(comment.likeCount - 1, 0);
        }
        // When this comment is the adapter's first comment, its new like state is copied onto the
        // first comment of a cloned mFeed, which is cached, and adapter item 0 is refreshed.
        if (comment.equals(mAdapter.getFirstComment())) {
            mFeed = mFeed.clone();
            List<CommentsBean.Comment> feedComments = mFeed.getComments();
            if (feedComments != null && !feedComments.isEmpty()) {
                CommentsBean.Comment firstFeedComment = feedComments.get(0);
                firstFeedComment.likeCount = comment.likeCount;
                firstFeedComment.isLiked = comment.isLiked;
            }
            saveFeedToCache(mFeed);
            mAdapter.notifyItemChanged(0);
        }
        // Inner positions are offset by the header rows. With one header and the comment at inner
        // index 3, adapter item 4 is refreshed.
        int innerPosition = mAdapter.getInnerItemDataList().indexOf(comment);
        if (innerPosition != -1) {
            mAdapter.notifyItemChanged(mAdapter.getHeaderDataList().size() + innerPosition);
        }
    }

    private void retryCommentLike(CommentsBean.Comment comment) {
        onCommentLikeClick(comment);
    }

    /**
     * The author of the comment gets delete and no report; anyone else gets report and no delete.
     * Returning true consumes the long click. The context must be a BaseActivity for the cast.
     */
    public final boolean onCommentLongClick(CommentsBean.Comment comment, int arg1, int arg2) {
        CommentLongClickDialog longClickDialog = new CommentLongClickDialog();
        if (comment.authorId.equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
            longClickDialog.setDeleteVisible(true);
            longClickDialog.setReportVisible(false);
        } else {
            longClickDialog.setDeleteVisible(false);
            longClickDialog.setReportVisible(true);
        }
        longClickDialog.listener = (dialog, which) -> onCommentMenuItemClick(comment, arg1, arg2, longClickDialog, dialog, which);
        longClickDialog.show(((BaseActivity)getContext()).getSupportFragmentManager(), "comment_item_long_click");
        return true;
    }

    private void onCommentMenuItemClick(CommentsBean.Comment comment, int arg1, int realPosition, CommentLongClickDialog longClickDialog, View view, int which) {
        // Menu index 0 copies the text, 1 opens a reply using arg1 as the scroll position, 2 opens
        // the report page, and 3 asks to confirm deletion; other values do nothing.
        switch (which) {
            case 0:
                ClipboardManager cpm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cpm.setPrimaryClip(ClipData.newPlainText("comment_data", comment.content));
                KwaiToast.success(getContext(), R.string.toast_copy_to_clipboard).show();
                break;
            case 1:
                showReplyInput(comment, arg1);
                break;
            case 2:
                Map<String, String> requestParam = new HashMap<>();
                requestParam.put("photo_id", mFeed.getPhoto().photoId);
                requestParam.put("comment_id", comment.commentId);
                Uri arg12 = Uri.parse("https://m.app.example/report");
                // The report page opens now when runIfLoggedIn returns true; otherwise the lambda
                // given to it opens it later through openReportPage with the same URI and
                // parameters.
                if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(9, () -> openReportPage(arg12, requestParam))) {
                    KwaiWebViewActivity.launch(getContext(), arg12.toString(), new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true), requestParam);
                }
                break;
            case 3:
                new KwaiDialog.Builder(getContext())
                        .content(getString(R.string.dialog_delete_comments_content))
                        .positiveButton(getString(R.string.dialog_delete_sure_text), dialog -> deleteComment(comment, dialog))
                        .positiveBtnColor(getContext().getResources().getColor(R.color.dialog_btn_recommend_color))
                        .negativeBtnColor(getContext().getResources().getColor(R.color.dialog_btn_unrecommend_color))
                        .negativeButton(getString(R.string.dialog_cancel_text_btn), Dialog::dismiss)
                        .show();
                break;
            default:
                break;
        }

        // The menu closes after every choice; dismissAllowingStateLoss avoids the exception that
        // dismiss throws once the activity state has been saved.
        longClickDialog.dismissAllowingStateLoss();
    }

    private void openReportPage(Uri arg12, Map<String, String> requestParam) {
        KwaiWebViewActivity.launch(getContext(), arg12.toString(), new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true), requestParam);
    }

    /**
     * The request uses the comment's own photo id. The confirm dialog closes as soon as the
     * request is sent, not when the response arrives.
     */
    private void deleteComment(CommentsBean.Comment comment, Dialog dialog) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("photo_id", comment.photoId);
        paramMap.put("comment_id", comment.commentId);

        mCommentServices.deleteComments(paramMap, new IRpcService.Callback() {
            @Override
            public void onFailure(final Exception e, Object o) {
                DeleteResponseBean bean = (DeleteResponseBean)o;
                KwaiToast.error(getContext(), R.string.toast_opration_failed).show();
            }

            @Override
            public void onSuccess(Object obj) {
                DeleteResponseBean bean = (DeleteResponseBean) obj;
                List<String> deletedCommentIds = bean.getDeletedCommentIds();
                // The server returns the ids it deleted. An empty or missing list, or ids not
                // found among the shown items, leave the list and count unchanged.
                if (deletedCommentIds == null || deletedCommentIds.isEmpty()) {
                    return;
                }
                List<Object> newList = mAdapter.getInnerItemDataListBeNewone();
                int deleteCount = 0;
                for (String commentId : deletedCommentIds) {
                    // Each id is matched by removing a Comment that carries only that id, so a
                    // match depends on how Comment.equals compares items.
                    CommentsBean.Comment deletedComment = new CommentsBean.Comment();
                    deletedComment.commentId = commentId;
                    if (newList.remove(deletedComment)) {
                        ++deleteCount;
                    }
                }
                if (deleteCount == 0) {
                    return;
                }
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(mAdapter, newList)
                        .dispatchUpdatesToAdapter();

                // The count drops by the number of items removed, with a floor of zero: for
                // example, 2 minus 3 gives 0.
                int commentCount = mFeed.getCount().commentCount;
                commentCount -= deleteCount;
                if (commentCount < 0) {
                    commentCount = 0;
                }
                mFeed = mFeed.clone();
                mFeed.getCount().commentCount = commentCount;
                saveFeedToCache(mFeed);
                refreshHeader();

                // The empty state is requested only when the delete left no items.
                if (mAdapter.getInnerItemDataListBeNewone().isEmpty()) {
                    updateFooterState(true);
                }
            }

            @Override
            public void onComplete(boolean isSuccess) {

            }
        });
        dialog.dismiss();
    }

    /**
     * The first header item is dropped and mFeed appended, so a one-item header [old feed] becomes
     * [mFeed]; an empty header just gets mFeed.
     */
    protected final void refreshHeader() {
        List<Feed> newFeeds = mAdapter.getHeaderDataListBeNewone();
        if (newFeeds.isEmpty()) {
            newFeeds.add(mFeed);
        } else {
            newFeeds.remove(0);
            newFeeds.add(mFeed);
        }
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffHeaderAndUpdate(mAdapter, newFeeds)
                .dispatchUpdatesToAdapter();
    }

    /**
     * Works on the feed passed in, changing its like flag and count in place. The request is sent
     * with the state before the toggle. The like count and icon views are set directly instead of
     * going through the adapter. Unliking at 0 keeps the count at 0.
     */
    private void toggleFeedLike(Feed feed, ImageView likeIconImageView, TextView likeCountTextView) {
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().isLiked);
        feed.getPhoto().isLiked = !feed.getPhoto().isLiked;
        if (feed.getPhoto().isLiked) {
            feed.getCount().likeCount = feed.getCount().likeCount + 1;
            saveFeedToCache(feed);
            likeCountTextView.setText(CountFormatter.format(feed.getCount().likeCount));
            likeIconImageView.setImageResource(R.drawable.ic_article_like);
        } else {
            int likeCount = feed.getCount().likeCount;
            feed.getCount().likeCount = (likeCount - 1) < 0 ? 0 : (likeCount - 1);
            likeCountTextView.setText(CountFormatter.format(feed.getCount().likeCount));
            saveFeedToCache(feed);
            likeIconImageView.setImageResource(R.drawable.ic_article_unlike);
        }
    }

    // Replaces the cached copy of this feed in the home tab's list, except for tabs -9999 and -9998
    void saveFeedToCache(Feed feed) {
        // The stored list is copied, one index is replaced with a clone of the feed, and the copy
        // is stored under the same key. With 10 cached feeds and mCachePosition 3, index 3 is
        // replaced; with mCachePosition 10 nothing is written.
        if (mTabId != -9999 && mTabId != -9998) {
            List<Feed> homeDatas = (List<Feed>) MemoryStorage.getInstance()
                    .get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
            if (homeDatas == null) {
                return;
            }
            List<Feed> feeds = new ArrayList<>(homeDatas);
            if (mCachePosition >= 0) {
                if (feeds.size() > mCachePosition) {
                    feeds.remove(mCachePosition);
                    Feed cloneFeed = feed.clone();
                    feeds.add(mCachePosition, cloneFeed);
                    MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" +
                            mTabId, feeds);
                }
            }
        }
    }

    // Scrolls so that the item at the given position ends just above the keyboard and the comment input
    final void scrollToPosition(int keyboardHeight, int position) {
        // A keyboard height of 0 means nothing to scroll for.
        if (keyboardHeight != 0) {
            DetailRecyclerViewProxy detailViewProxy = mView;
            try {
                View headerItemView = detailViewProxy.mLinearLayoutManager.findViewByPosition(position);
                int[] location = new int[2];
                headerItemView.getLocationInWindow(location);
                DisplayMetrics dm=new DisplayMetrics();
                ((Activity)detailViewProxy.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                float commentEditHeight = detailViewProxy.getResources().getDimension(R.dimen.comment_edit_height);
                // yPos is the screen row where the keyboard and comment input begin. deltaY is how
                // far the item's bottom lies below it. For example, screen height 1920, keyboard
                // 800 and edit height 120 give yPos 1000; an item at top 900 and 300 tall ends at
                // 1200, so deltaY is 200.
                int yPos = (int)(height - (keyboardHeight + commentEditHeight));
                int deltaY = location[1] - yPos + headerItemView.getMeasuredHeight();
                // The speed rate is 1 only for this scroll and then set to 0.85.
                detailViewProxy.mLinearLayoutManager.setScrollVectorSpeedRate(1d);
                detailViewProxy.scrollAppBarBy(deltaY);
                detailViewProxy.mLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
            } catch (Exception e) {
            }
        }
    }
}
