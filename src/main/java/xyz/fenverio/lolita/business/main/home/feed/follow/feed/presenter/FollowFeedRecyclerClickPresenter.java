/*
 * Handles taps on items in one tab's follow feed: opening detail, opening a profile, the more menu
 * (delete for the user's own post, report for others), likes, and events from the shared video
 * player. The feed service is created in the constructor and used for delete and like requests. A
 * delete hands its reply to DeleteResultCallback, which reads this presenter's mAdapter and
 * mTabId. Detail, like and report first check the network and show an error toast when offline. A
 * like updates the feed object and its views right after the request is sent, without waiting for
 * the reply.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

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

import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Collections;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerClickPresenter;
import xyz.fenverio.lolita.config.RestrictFlags;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class FollowFeedRecyclerClickPresenter
        extends BaseFollowRecyclerClickPresenter<FollowFeedAdapter> {

    /**
     * Created once in the constructor; deleteFeed and toggleLike depend on it being set.
     */
    private IFeedService mFeedService;

    /**
     * Appends the photo id as the photo_id query parameter; the + "" turns the id into a string.
     * For photo id 42 the result ends in ?photo_id=42.
     */
    private static String buildReportUrl(Feed feed) {
        String reportUrl = "https://m.feedapp.example/report";
        Uri reportUri = Uri.parse(reportUrl);
        reportUri = reportUri.buildUpon().appendQueryParameter("photo_id", feed.getPhoto().photoId + "").build();
        return reportUri.toString();
    }

    /**
     * When offline, only a toast is shown and nothing opens. startOfFeed and openType are passed
     * unchanged to the detail screen.
     */
    public void openDetail(Feed feed, int startOfFeed, String openType) {
        if (NetworkUtil.isNetworkConnected(getContext())) {
            // The shared player is kept when it already holds this photo; a player holding any
            // other photo is released before the detail screen starts.
            if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                PlayerManager.getInstance().releasePlayer();
            }
            DetailActivity.startFromFragment(getAttachFragment(), mTabId, feed, startOfFeed, openType);
        } else {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
        }
    }

    /**
     * The dialog gets exactly one item, delete or report, so each listener acts on any tap and
     * does not check which.
     */
    public void showMoreDialog(Feed feed, int startOfFeed, int currentPosition) {
        FeedEventLogger.logMoreClick(mTabId, feed);
        final SimpleListDialog dialog = new SimpleListDialog();
        // A post counts as the user's own when its author id equals the logged-in user's id from
        // getUserId2.
        if (feed.getUser().getId().equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
            dialog.setItems(getString(R.string.dialog_more_delete_text));
            dialog.listener = (widge, which) -> deleteFeed(dialog, feed, startOfFeed, currentPosition, widge, which);
        } else {
            dialog.setItems(getString(R.string.feed_more_item_report_text));
            dialog.listener = (widge, which) -> reportFeed(dialog, feed, widge, which);
        }
        // The context is cast to BaseActivity to reach its fragment manager, so this presenter
        // must be attached to a BaseActivity.
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    /**
     * Closes the menu and logs the delete, then stops if the adapter is gone, so no spinner is
     * left waiting on a reply that could not update the list. The spinner is closed by
     * DeleteResultCallback.onComplete.
     */
    private void deleteFeed(SimpleListDialog dialog, Feed feed, int startOfFeed, int position,
            View widge, int which) {
        dialog.dismissAllowingStateLoss();
        FeedEventLogger.logDeletePhoto(mTabId, feed);
        if (mAdapter == null) {
            return;
        }
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.show(
                ((BaseActivity) getContext()).getSupportFragmentManager(),
                "delete_loading_dialog");
        mFeedService.deleteSinglePicture(feed.getPhoto().photoId, new DeleteResultCallback(this, feed, progressDialog));
    }

    /**
     * The like or unlike is logged from the state before the tap, and before the network check, so
     * taps made offline are logged too.
     */
    public void onLikeClick(ImageView likeIcon, TextView likeCount, Feed feed) {
        if (!feed.getPhoto().isLiked) {
            FeedEventLogger.logLikeClick(mTabId, feed);
        } else {
            FeedEventLogger.logUnlikeClick(mTabId, feed);
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }

        // When the experiment value read for the flag pair's first element is in the group named
        // by its second, the like is toggled without any login check.
        if (KwaiAB.read(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.first)
                .isGroup(RestrictFlags.LoginRestrict.removeLoginRestrictForLike.second)) {
            toggleLike(feed, likeIcon, likeCount);
            return;
        }

        // When runIfLoggedIn returns true, the like is toggled here. The lambda given to it also
        // toggles, through likeAfterLogin.
        if (LoginManager.SingletonHolder.getInstance()
                .runIfLoggedIn(18, () -> likeAfterLogin(feed, likeIcon, likeCount))) {
            toggleLike(feed, likeIcon, likeCount);
        }
    }

    private void likeAfterLogin(Feed feed, ImageView likeIcon, TextView likeCount) {
        toggleLike(feed, likeIcon, likeCount);
    }

    /**
     * Sends the old liked state to the service, then flips it locally and updates count, icon and
     * color. Liking 9 shows 10 in red. Unliking clamps at zero, and the count view is hidden only
     * when the new count is exactly 0, for example 1 to 0.
     */
    private void toggleLike(Feed feed, ImageView likeIcon, TextView likeCount) {
        // Must run before the flip below, because it sends the state from before the tap.
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().isLiked);
        feed.getPhoto().isLiked = !feed.getPhoto().isLiked;
        if (feed.getPhoto().isLiked) {
            feed.getCount().likeCount += 1;
            likeCount.setText(CountFormatter.format(feed.getCount().likeCount));
            likeCount.setVisibility(View.VISIBLE);
            likeIcon.setImageResource(R.drawable.ic_article_like);
            likeCount.setTextColor(getContext().getResources().getColor(R.color.common_red_color));
        } else {
            int newCount = feed.getCount().likeCount - 1;
            feed.getCount().likeCount = newCount >= 0 ? newCount : 0;
            likeCount.setText(CountFormatter.format(feed.getCount().likeCount));
            if (newCount == 0) {
                likeCount.setVisibility(View.GONE);
            }
            likeIcon.setImageResource(R.drawable.ic_article_unlike);
            likeCount.setTextColor(getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
        }
    }

    /**
     * The offline check comes before the dialog is dismissed, so the report menu stays open when
     * there is no network.
     */
    private void reportFeed(SimpleListDialog reportDialog, Feed feed, View widge, int which) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        reportDialog.dismissAllowingStateLoss();
        FeedEventLogger.logReportClick(mTabId, feed);
        // When runIfLoggedIn returns true, the report page opens at once; the lambda opens it
        // through reportAfterLogin.
        if (LoginManager.SingletonHolder.getInstance()
                .runIfLoggedIn(0, () -> reportAfterLogin(feed))) {
            KwaiWebViewActivity.launch(getContext(), buildReportUrl(feed),
                    new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                    Collections.singletonMap("photo_id", feed.getPhoto().photoId));
        }
    }

    /**
     * Opens the same report page with the same parameters as the direct branch of reportFeed.
     */
    private void reportAfterLogin(Feed feed) {
        KwaiWebViewActivity.launch(getContext(), buildReportUrl(feed),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                Collections.singletonMap("photo_id", feed.getPhoto().photoId));
    }

    /**
     * Tapping the user's own avatar publishes a switch to the profile page instead of starting an
     * activity. Other users open a guest profile for result, with the feed, tab and startOfFeed.
     */
    public void openUserProfile(Feed feed, int startOfFeed) {
        if (feed.getUser().getId().equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
            EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_profile");
        } else {
            GuestProfileActivity.launchForResult(
                    getAttachFragment(),
                    feed,
                    mTabId,
                    startOfFeed
            );
        }
    }

    /**
     * Listener for the shared player. Both handlers read the current feed and durations from the
     * PlayerManager singleton and ignore the photoId argument.
     */
    public KwaiPlayerListenerAdapter mFollowPlayerEventAdapter = new KwaiPlayerListenerAdapter() {

        @Override
        public void onCompletion(String photoId) {
            // The completion is logged only when the player still holds a feed.
            Feed feed = PlayerManager.getInstance().feed;
            if (feed != null) {
                FeedEventLogger.logPlayCompletedShow(mTabId, feed);
            }
        }

        @Override
        public void onRelease(String photoId) {
            // Puts the player view back in READY_TO_PLAY, then logs play and loading durations for
            // the feed the player held.
            Feed feed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> mKwaiPlayerView = PlayerManager.getInstance()
                    .playerView;
            if (mKwaiPlayerView != null) {
                mKwaiPlayerView.setState(State.READY_TO_PLAY);
            }

            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance().loadingDuration;
            L.i("onVideoRelease",
                    "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration
                            + " loadingDuration:" + loadingDuration + " duration:"
                            + feed.getPhoto().duration
            );
            FeedEventLogger.logVideoStat(mTabId, feed, playDuration, loadingDuration);
        }
    };

    /**
     * A null animatable does nothing. A running one is stopped and the view is shown. A stopped
     * one is started and the view is hidden with INVISIBLE, which keeps its layout space.
     */
    public static void toggleAnimatable(View imageView, Animatable animatable) {
        if (animatable == null) {
            return;
        }
        if (animatable.isRunning()) {
            animatable.stop();
            imageView.setVisibility(View.VISIBLE);
        } else {
            animatable.start();
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The feed service is built from the context inside the constructor, so it exists before any
     * click handler can use it.
     */
    public FollowFeedRecyclerClickPresenter(BasePresenter parent, int tabId) {
        super(parent, tabId);
        mFeedService = RpcServiceHelper.createService(getContext(),
                IFeedService.class);
    }

}
