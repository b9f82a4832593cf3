/*
 * Handles the taps on a hot-feed card: opening a profile or detail screen, liking, following, and
 * the more-menu with delete, dislike and report. Each action usually logs an event first, stops
 * with an error toast when there is no network, and then goes through the login helper before
 * changing state. The presenter keeps the tab id, a feed service and the adapter. Dislike and
 * follow write the changed feed list back to memory storage under a key built from the tab id.
 * Player completion and release are logged through a listener that reads the current feed from the
 * shared player manager.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.UserPackage;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.cards.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRecyclerViewProxy;
import xyz.fenverio.lolita.config.RestrictFlags;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class HotRecyclerClickPresenter extends BasePresenter<HotRecyclerViewProxy> {
    boolean isPageSelected;
    /**
     * Tab this presenter serves; it goes into every log call and makes the cache key, so tab 3
     * reads and writes "CACHE_REFRESH_FEED_DATA_LIST3".
     */
    public int mTabId = -1;
    private IFeedService mFeedService;
    /**
     * Not set in this class, but dislike and follow completion call it directly, so it must be
     * assigned before those paths run.
     */
    HotFeedAdapter mAdapter;
    /**
     * Player callbacks that do not receive the feed themselves; each one reads the feed from the
     * PlayerManager singleton at the moment it fires.
     */
    public KwaiPlayerListenerAdapter mHotPlayerEventAdapter = new KwaiPlayerListenerAdapter() {
        @Override
        public final void onCompletion(String url) {
            Feed feed = PlayerManager.getInstance().feed;
            if (feed != null) {
                FeedEventLogger.logPlayCompletedShow(mTabId, feed);
            }
        }

        @Override
        public final void onRelease(String url) {
            Feed feed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> playerView = PlayerManager.getInstance().playerView;
            if (playerView != null) {
                playerView.setState(State.READY_TO_PLAY);
            }
            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance().loadingDuration;
            L.i("onVideoRelease", "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration + " loadingDuration:" + loadingDuration + " duration:" + feed
                    .getPhoto().duration);
            FeedEventLogger.logVideoStat(mTabId, feed, playDuration, loadingDuration);
        }
    };

    public HotRecyclerClickPresenter(HotRecyclerPresenter presenter, int tabId) {
        super(presenter);
        mTabId = tabId;
        // Builds the feed service once; like, follow and delete all send their requests through
        // it.
        mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
    }

    public final void openProfile(Feed feed, int position) {
        // When the author is the logged-in user, an event asks for the own profile page instead of
        // the guest profile screen.
        if (feed.getUser().getId().equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
            EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_profile");
            return;
        }
        GuestProfileActivity.launchForResult(getAttachFragment(), feed, mTabId, position);
    }

    public final void onLikeClick(final ImageView likeIcon, final TextView likeCountView, final Feed feed) {
        // The event logged depends on the like state before the tap, so it records the action the
        // user intended.
        if (!feed.getPhoto().isLiked) {
            FeedEventLogger.logLikeClick(mTabId, feed);
        } else {
            FeedEventLogger.logUnlikeClick(mTabId, feed);
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        // If the experiment flag puts this user in the no-login group, the like toggles at once;
        // otherwise the toggle runs either in the lambda handed to the login helper or straight
        // away when that helper returns true.
        if (KwaiAB.read(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.first).isGroup(RestrictFlags.LoginRestrict
                .removeLoginRestrictForLike.second)) {
            updateLikeState(feed, likeIcon, likeCountView);
        } else {
            if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(18, () ->
            {
                doLike(feed, likeIcon, likeCountView);
            })) {
                updateLikeState(feed, likeIcon, likeCountView);
            }
        }
    }

    /**
     * Delegate handed to the login helper, so a deferred like takes the same toggle path as an
     * immediate one.
     */
    private void doLike(Feed feed, ImageView likeIcon, TextView likeCountView) {
        updateLikeState(feed, likeIcon, likeCountView);
    }

    public final void showMoreDialog(final Feed feed, final int position, final int page) {
        FeedEventLogger.logMoreClick(mTabId, feed);
        final SimpleListDialog dialog = new SimpleListDialog();
        // The author gets a single delete item, while anyone else gets two items, at index 0 and
        // 1, which match the cases in onMoreItemClick.
        if (feed.getUser().getId().equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
            dialog.setItems(getString(R.string.dialog_more_delete_text));
            dialog.listener = (dialog1, which) ->
            {
                deleteFeed(dialog, feed, position, page, dialog1, which);
            };
        } else {
            dialog.setItems(getString(R.string.feed_more_item_don_t_like), getString(R.string.feed_more_item_report_text));
            dialog.listener = (dialog1, which) ->
            {
                onMoreItemClick(dialog, feed, dialog1, which);
            };
        }
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    /**
     * Closes the menu first. The progress dialog shown here is dismissed by
     * DeleteResultCallback.onComplete, whatever the outcome.
     */
    private void deleteFeed(SimpleListDialog dialog, Feed feed, int position, int page, View dialog1,
                            int which) {
        dialog.dismissAllowingStateLoss();
        FeedEventLogger.logDeletePhoto(mTabId, feed);
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
        dialogFragment.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "delete_loading_dialog");
        // The callback gets this presenter, the feed and the progress dialog, so it can finish
        // both the list update and the dismissal.
        mFeedService.deleteSinglePicture(feed.getPhoto().photoId, new DeleteResultCallback(this, feed, dialogFragment));
    }

    private void onMoreItemClick(SimpleListDialog dialog, Feed feed, View dialog1, int which) {
        dialog.dismissAllowingStateLoss();
        // which is the tapped item index: 0 is dislike and 1 is report, in the order set in
        // showMoreDialog.
        switch (which) {
            case 0:
                // The click is logged before the network check, so it is counted even when the
                // action then stops offline.
                KwaiEvent.getIns().legacy().clickEvent()
                        .urlPackagePage(285)
                        .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", mTabId))
                        .elementPackageAction(800)
                        .elementPackageName("single_feed_dislike_click")
                        .contentPackage(FeedEventLogger.buildContentPackage(feed))
                        .urlPackageParams(FeedEventLogger.buildUrlParams(feed, mTabId))
                        .log();
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    return;
                }

                if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(0, () ->
                {
                    dislikeFeed(feed);
                })) {
                    // Removes the feed from the adapter's list, stores that list as the tab's
                    // cached feed list, then diffs it into the adapter so only the removed row
                    // changes.
                    List<Feed> feeds = mAdapter.getInnerItemDataListBeNewone();
                    feeds.remove(feed);
                    MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, feeds);
                    KwaiDiffUtil.Instance
                            .newIns()
                            .calculateDiffInnerItemAndUpdate(mAdapter, feeds)
                            .dispatchUpdatesToAdapter();
                    KwaiToast.success(getContext(), R.string.toast_dislike_success).show();
                }
                break;
            case 1:
                // Report works like dislike: log, network check, login gate, and then the report
                // page opens with the photo id passed along.
                FeedEventLogger.logReportClick(mTabId, feed);
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    return;
                }
                if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(0, () -> reportFeed(feed))) {
                    KwaiWebViewActivity.launch(
                            getContext(),
                            buildReportUrl(feed),
                            new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                            Collections.singletonMap("photo_id", feed.getPhoto().photoId));
                }
                break;
            default:
                break;
        }
    }

    private void dislikeFeed(Feed feed) {
        // Copies the cached collection into a new list before removing the feed, so the cached
        // object itself is not changed and a new list replaces it.
        Collection<Feed> feeds = (Collection<Feed>) MemoryStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
        List<Feed> list2 = new ArrayList<>(feeds);
        list2.remove(feed);
        MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, list2);
        KwaiDiffUtil.Instance
                .newIns()
                .calculateDiffInnerItemAndUpdate(mAdapter,
                        list2)
                .dispatchUpdatesToAdapter();
        KwaiToast.success(getContext(), R.string.toast_dislike_success).show();
    }

    private void reportFeed(Feed feed) {
        KwaiWebViewActivity.launch(
                getContext(),
                buildReportUrl(feed),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                Collections.singletonMap("photo_id", feed.getPhoto().photoId));
    }

    public final void onFollowClick(final TextView followView, final Feed feed, int i, int i2) {
        // Builds a content package that carries only the author id; it goes to the second
        // contentPackage call on the logger below.
        UserPackage userPackage = new UserPackage();
        userPackage.id = feed.getUser().getId();
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.userPackage = userPackage;
        ClickEventLogger loggerbuilder = KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", mTabId))
                .elementPackageAction2("USER_FOLLOW")
                .contentPackage(FeedEventLogger.buildContentPackage(feed));
        loggerbuilder.urlPackageParams(FeedEventLogger.buildUrlParams(feed, mTabId)).contentPackage(contentPackage).log();

        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        // Same gate as like and dislike: the lambda goes to the login helper, and a true return
        // starts the follow straight away.
        if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(0, () ->
        {
            doFollow(followView, feed, i, i2);
        })) {
            followUser(followView, feed);
        }
    }

    /**
     * Delegate for the deferred login path; the two index arguments are not used.
     */
    private void doFollow(TextView followView, Feed feed, int i, int i2) {
        followUser(followView, feed);
    }

    private void followUser(TextView followView, Feed feed) {
        // disable click to avoid duplicate operate
        followView.setClickable(false);
        // Tags the view with this feed, so the callbacks can tell whether the view still belongs
        // to the same photo when the response arrives.
        followView.setTag(R.id.follow_btn_recycler_tag_id, feed);
        mFeedService.follow(feed.getUser().getId(), new IRpcService.Callback() {
            @Override
            public void onSuccess(Object o) {
                BizBaseBean rsp = (BizBaseBean) o;

                // The model is marked as followed whether or not the card is still showing it.
                feed.getUser().setFollowing(true);

                Feed info = (Feed) followView.getTag(R.id.follow_btn_recycler_tag_id);
                // The label and colour change only if the tag still holds a feed with the same
                // photo id; if the view was re-tagged with another feed in the meantime, it is
                // left alone.
                if ((info != null) && info.getPhoto().photoId.equalsIgnoreCase(feed.getPhoto().photoId)) {
                    Resources resources = getContext().getResources();
                    followView.setText(resources.getText(R.string.feed_item_following_btn_text));
                    followView.setTextColor(resources.getColor(R.color.feed_item_following_text_color));
                }
            }

            @Override
            public void onFailure(Exception e, Object o) {
                BizBaseBean rsp = (BizBaseBean) o;

                // A failure undoes the flag; if the response has result code 109 its server
                // message is shown, any other code shows nothing, and a missing response shows the
                // network error toast.
                feed.getUser().setFollowing(false);

                if (rsp != null) {
                    if (rsp.getResult() == 109) {
                        KwaiToast.error(getContext(), rsp.getErrorMessage()).show();
                    }
                } else {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }

                Feed info = (Feed) followView.getTag(R.id.follow_btn_recycler_tag_id);
                if ((info != null) && info.getPhoto().photoId.equalsIgnoreCase(feed.getPhoto().photoId)) {
                    // Makes the button clickable again only for the same photo, undoing the
                    // setClickable(false) done before the request.
                    followView.setClickable(true);
                }
            }

            @Override
            public void onComplete(boolean e) {
                // Runs after either outcome: it finds the feed's position, removes the feed and
                // puts it back at the same index, then stores the list as the tab cache; a feed no
                // longer in the list is skipped.
                List<Feed> oldList = mAdapter.getInnerItemDataListBeNewone();
                int index = oldList.indexOf(feed);
                if (index != -1) {
                    oldList.remove(feed);
                    oldList.add(index, feed);
                    MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, oldList);
                }
            }
        });
    }

    public final void openDetail(Feed feed, int i, String entryType) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        // Opening a different photo releases the shared player, while the photo that is already
        // playing leaves it untouched.
        if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
            PlayerManager.getInstance().releasePlayer();
        }
        DetailActivity.startFromFragment(getAttachFragment(), mTabId, feed, i, entryType);
    }


    private void updateLikeState(Feed feed, ImageView likeIcon, TextView likeCountView) {
        // The request gets the like state from before the toggle, and the model is flipped only
        // afterwards, so this order must stay as it is.
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().isLiked);
        feed.getPhoto().isLiked = !feed.getPhoto().isLiked;
        if (feed.getPhoto().isLiked) {
            // Liking raises the count by one and always shows the count view in the highlight
            // colour.
            feed.getCount().likeCount++;
            likeCountView.setText(CountFormatter.format(feed.getCount().likeCount));
            likeCountView.setVisibility(View.VISIBLE);
            likeIcon.setImageResource(R.drawable.ic_article_like);
            likeCountView.setTextColor(getContext().getResources().getColor(R.color.common_red_color));
        } else {
            int likeCount = feed.getCount().likeCount;
            likeCount--;
            // Unliking clamps the stored count at zero, but visibility is checked on the unclamped
            // local value. A count of 1 becomes 0 and is hidden, while a count of 0 stores 0, its
            // local is -1, and the view keeps its visibility.
            feed.getCount().likeCount = (likeCount >= 0 ? likeCount : 0);
            likeCountView.setText(CountFormatter.format(feed.getCount().likeCount));
            if (likeCount == 0) {
                likeCountView.setVisibility(View.GONE);
            }
            likeIcon.setImageResource(R.drawable.ic_article_unlike);
            likeCountView.setTextColor(getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
        }
    }


    /**
     * Switches the animation and keeps the target view opposite to it: a running animation is
     * stopped and the view shown, a stopped one is started and the view hidden. A null animator
     * leaves everything as it is.
     */
    public static void toggleAnimation(View targetView, Animatable animator) {
        if (animator == null) {
            return;
        }

        if (animator.isRunning()) {
            animator.stop();
            targetView.setVisibility(View.VISIBLE);
        } else {
            animator.start();
            targetView.setVisibility(View.INVISIBLE);
        }
    }

    private static String buildReportUrl(Feed feed) {
        Uri uri = Uri.parse("https://m.feedapp.example/report");
        // Appends the photo id as a query parameter; the string concatenation turns a null id into
        // the text "null" rather than failing.
        uri = uri.buildUpon().appendQueryParameter("photo_id", feed.getPhoto().photoId + "").build();
        return uri.toString();
    }
}
