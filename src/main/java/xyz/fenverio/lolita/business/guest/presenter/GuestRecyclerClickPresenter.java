/*
 * Handles user actions on items in the guest feed list: liking, the more menu with its report
 * entry, following, opening the detail page, opening a chat and pausing playback. Like, follow,
 * chat and report pass through a login check. That check either lets the action run now or leaves
 * a lambda that calls back into the same action. Likes update the feed and the views at once,
 * while follows update the feed and the adapter rows only from the RPC result. A player listener
 * logs completion and release statistics for whichever feed the PlayerManager singleton currently
 * holds.
 */
package xyz.fenverio.lolita.business.guest.presenter;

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
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.TaskEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.adapter.GuestFeedAdapter;
import xyz.fenverio.lolita.business.guest.event.GuestEventLogger;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRecyclerViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean.ProfileInfo;
import xyz.fenverio.lolita.config.RestrictFlags.LoginRestrict;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

/**
 * Child presenter of a GuestRecyclerPresenter. Most actions first log an event, then check network
 * or login, then change the model and the views passed in.
 */
public class GuestRecyclerClickPresenter extends BasePresenter<GuestRecyclerViewProxy> {

    /**
     * Adapter that follow results are diffed into. It is package-visible, and this class never
     * assigns it.
     */
    GuestFeedAdapter mAdapter;
    private IFeedService mFeedService;

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * which is why the follow callbacks check it before updating.
     */
    Feed mFeed;
    /**
     * Reads the feed from the PlayerManager singleton instead of mFeed, so it reports on whichever
     * item is playing when the event fires.
     */
    public KwaiPlayerListenerAdapter mGuestPlayerEventAdapter = new KwaiPlayerListenerAdapter() {
        @Override
        public final void onCompletion(String playerKey) {
            Feed feed = PlayerManager.getInstance().feed;
            if (feed == null) {
                return;
            }
            KwaiEvent.getIns().legacy().showEvent().elementPackageName("play_completed_show").elementPackageType(
                    1).urlPackagePage(4).urlPackageParams(
                            GuestEventLogger.buildUrlParams(feed)).contentPackage(
                                    GuestEventLogger.buildContentPackage(feed)).log();
        }

        @Override
        public final void onRelease(String playerKey) {
            Feed feed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> playerView =
                    PlayerManager.getInstance().playerView;
            // A missing player view is skipped, but the release statistics below are still logged.
            if (playerView != null) {
                playerView.setState(State.READY_TO_PLAY);
            }
            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance()
                    .loadingDuration;
            L.i("onVideoRelease",
                    "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration + " "
                            + "loadingDuration:" + loadingDuration + " duration:" + feed.getPhoto()
                            .duration);
            UrlPackage urlPackage = new UrlPackage();
            urlPackage.page = 4;
            urlPackage.category = 4;
            urlPackage.params = GuestEventLogger.buildUrlParams(feed);
            // The photo duration is a string. A value that fails Long.parseLong is printed and
            // leaves duration at 0, so the statistics event is still sent.
            long duration = 0;
            try {
                duration = Long.parseLong(feed.getPhoto().duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            KwaiEvent.getIns().legacy().videoStatEvent().mediaType(
                    1).duration(duration).bufferDuration(
                            loadingDuration).playedDuration(playDuration).playUrl(
                                    String.valueOf(ImageUrls.getUri(feed)))
                    .sPhotoId(feed.getPhoto().photoId).urlPackage(urlPackage).log();
        }
    };

    /**
     * Both constructors build the feed service from getContext(), so the parent presenter must
     * already supply a context when super returns.
     */
    public GuestRecyclerClickPresenter(GuestRecyclerPresenter presenter, Feed feed) {
        super(presenter);
        mFeed = feed;
        mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
    }

    public GuestRecyclerClickPresenter(GuestRecyclerPresenter presenter) {
        super(presenter);
        mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
    }


    /**
     * The click is logged before any check, with a different action code depending on whether the
     * photo was liked. Offline or logged-out clicks are therefore recorded too.
     */
    public final void handleLikeClick(final ImageView likeIv, final TextView countTv,
            final Feed feed) {
        if (!feed.getPhoto().isLiked) {
            KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(
                    4).elementPackageAction(
                            306).urlPackageParams(
                                    GuestEventLogger.buildUrlParams(feed)).contentPackage(
                                            GuestEventLogger.buildContentPackage(feed)).log();
        } else {
            KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(
                    4).elementPackageAction(
                            307).urlPackageParams(
                                    GuestEventLogger.buildUrlParams(feed)).contentPackage(
                                            GuestEventLogger.buildContentPackage(feed)).log();
        }
        // There are three outcomes. Offline shows a toast and changes nothing. Membership in the
        // experiment group read here toggles the like at once, without login. Otherwise
        // runIfLoggedIn decides: it toggles now when the call returns true, and leaves the toggle
        // to the likeAfterLogin lambda when it returns false.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
        } else if (KwaiAB.read(LoginRestrict.removeLoginRestrictForLike.first).isGroup(
                LoginRestrict.removeLoginRestrictForLike.second)) {
            toggleLike(feed, likeIv, countTv);
        } else if (LoginManager.SingletonHolder.getInstance().runIfLoggedIn(
                18, () -> likeAfterLogin(feed, likeIv,
                        countTv))) {
            toggleLike(feed, likeIv, countTv);
        }
    }

    /**
     * Deferred entry point for a like. It skips the network check and the click log that
     * handleLikeClick performs.
     */
    private void likeAfterLogin(Feed feed, ImageView likeIv, TextView countTv) {
        toggleLike(feed, likeIv, countTv);
    }

    /**
     * getContext() is cast to BaseActivity to reach its fragment manager, so this needs an
     * activity context. The dialog has a single report entry.
     */
    public final void showMoreDialog(Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(
                4).elementPackageAction(
                        837).contentPackage(
                                GuestEventLogger.buildContentPackage(feed)).urlPackageParams(
                                        GuestEventLogger.buildUrlParams(feed)).log();
        final SimpleListDialog dialog = new SimpleListDialog();
        dialog.setItems(getString(R.string.feed_more_item_report_text));
        dialog.listener = (view, item) -> onMoreItemSelected(dialog, feed, view, item);
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }


    /**
     * The dialog is closed for any selection. Only index 0, the report entry, does more.
     */
    private void onMoreItemSelected(SimpleListDialog dialog, Feed feed, View view, int item) {
        dialog.dismissAllowingStateLoss();
        if (item == 0) {
            KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(
                    4).elementPackageAction(
                            815).contentPackage(
                                    GuestEventLogger.buildContentPackage(feed)).urlPackageParams(
                                            GuestEventLogger.buildUrlParams(feed)).log();
            if (!NetworkUtil.isNetworkConnected(getContext())) {
                KwaiToast.error(getContext(), R.string.toast_net_error).show();
                return;
            }
            // When the user is not logged in, the report page is left to the openReportPage
            // lambda, which opens the same page as the call below.
            if (!LoginManager.SingletonHolder.getInstance().runIfLoggedIn(
                    0,
                    () -> openReportPage(feed))) {
                return;
            }
            // The photo id travels both as a query parameter in the URL and in the extras map.
            KwaiWebViewActivity.launch(getContext(), buildReportUrl(feed),
                    new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                    Collections.singletonMap("photo_id", feed.getPhoto().photoId));
        }
    }

    private void openReportPage(Feed feed) {
        KwaiWebViewActivity.launch(getContext(), buildReportUrl(feed),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                Collections.singletonMap("photo_id", feed.getPhoto().photoId));
    }

    /**
     * Flips between running and stopped: stopping the animation shows the view, and starting it
     * hides the view. A null animatable does nothing and leaves the view as it is.
     */
    public static void toggleLoadingAnimation(View view, Animatable animatable) {
        if (animatable == null) {
            return;
        }
        if (animatable.isRunning()) {
            animatable.stop();
            view.setVisibility(View.VISIBLE);
        } else {
            animatable.start();
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void followAfterLogin(View view, int payload, ProfileInfo profileInfo) {
        toggleFollow(view, payload, profileInfo);
    }

    /**
     * The branch follows the profile's current state: following means unfollow, otherwise follow.
     * The view stays unclickable, and a progress dialog that an outside tap cannot close stays up
     * until onComplete, so repeat taps are blocked during the request. Results never change
     * profileInfo itself; instead a copy with the new state is diffed into mAdapter.
     */
    public final void toggleFollow(View view, int payload, ProfileInfo profileInfo) {
        if (!LoginManager.SingletonHolder.getInstance().runIfLoggedIn(
                0,
                () -> followAfterLogin(view, payload, profileInfo))) {
            return;
        }
        if (profileInfo.isFollowing()) {
            view.setClickable(false);
            final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show(getAttachActivity().getSupportFragmentManager(),
                    "follow_laoding_dialog");
            mFeedService.unfollow(profileInfo.getUserId(), new IRpcService.Callback<BizBaseBean>() {
                // On failure the state from before the tap, following, is restored on mFeed and in
                // the list.
                @Override
                public final void onFailure(Exception e, BizBaseBean result) {
                    if (mFeed != null) {
                        mFeed.getUser().setFollowing(true);
                    }
                    // JSON round trip gives the diff a separate copy of the profile
                    ProfileInfo target = new Gson().fromJson(
                            new Gson().toJson(profileInfo), ProfileInfo.class);
                    target.setFollowing(true);
                    KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(
                            mAdapter, Collections.singletonList(target)).dispatchUpdatesToAdapter();
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }

                @Override
                public final void onSuccess(BizBaseBean bizBaseBean) {
                    if (mFeed != null) {
                        mFeed.getUser().setFollowing(false);
                    }
                    ProfileInfo target = new Gson().fromJson(
                            new Gson().toJson(profileInfo), ProfileInfo.class);
                    // Example: an unfollowed profile with 10 fans is shown with 9 fans and as not
                    // followed.
                    target.setFansCount(target.getFansCount() - 1);
                    target.setFollowing(false);
                    KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(
                            mAdapter, Collections.singletonList(target)).dispatchUpdatesToAdapter();
                }

                @Override
                public final void onComplete(boolean deliveredAHeartBeat) {
                    view.setClickable(true);
                    progressDialog.dismissAllowingStateLoss();
                }
            });
            // Logged right after the request is sent and before its result, with false marking an
            // unfollow.
            GuestEventLogger.logFollowClick(false, profileInfo.getUserId());
        } else {
            view.setClickable(false);
            final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show(getAttachActivity().getSupportFragmentManager(),
                    "follow_laoding_dialog");
            mFeedService.follow(profileInfo.getUserId(), new IRpcService.Callback<BizBaseBean>() {
                // On failure the state from before the tap, not following, is restored on mFeed
                // and in the list.
                @Override
                public final void onFailure(Exception e, BizBaseBean result) {
                    if (mFeed != null) {
                        mFeed.getUser().setFollowing(false);
                    }
                    ProfileInfo target = new Gson().fromJson(
                            new Gson().toJson(profileInfo), ProfileInfo.class);
                    target.setFollowing(false);
                    KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(
                            mAdapter, Collections.singletonList(target)).dispatchUpdatesToAdapter();
                    // A result with code 109 shows the server's own error message. Any other
                    // failure, including a null result, shows the generic network toast.
                    if (result != null && result.getResult() == 109) {
                        KwaiToast.error(getContext(), result.getErrorMessage()).show();
                    } else {
                        KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    }
                }

                @Override
                public final void onSuccess(BizBaseBean bizBaseBean) {
                    if (mFeed != null) {
                        mFeed.getUser().setFollowing(true);
                    }

                    ProfileInfo target = new Gson().fromJson(
                            new Gson().toJson(profileInfo), ProfileInfo.class);
                    // Example: 10 fans become 11, and the row is shown as followed.
                    target.setFansCount(target.getFansCount() + 1);
                    target.setFollowing(true);
                    KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(
                            mAdapter, Collections.singletonList(target)).dispatchUpdatesToAdapter();
                }

                @Override
                public final void onComplete(boolean deliveredAHeartBeat) {
                    view.setClickable(true);
                    progressDialog.dismissAllowingStateLoss();
                }
            });
            // Logged with true for a follow, again before the result arrives.
            GuestEventLogger.logFollowClick(true, profileInfo.getUserId());
        }
    }

    /**
     * Offline shows a toast and opens nothing. The current player is released only when a
     * different photo is tapped, so the playing item keeps its player when its own detail page
     * opens.
     */
    public final void openDetail(Feed feed, int position, String source) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
        } else {
            if (!feed.getPhoto().photoId.equals(
                    PlayerManager.getInstance().getCurrentPhotoId())) {
                PlayerManager.getInstance().releasePlayer();
            }
            // The values -9999 and 1000 are passed as given, and the detail page is started from
            // the attached activity.
            DetailActivity.startFromActivity(getAttachActivity(),
                    -9999, feed, position,
                    source, 1000);
        }
    }

    private void chatAfterLogin(View view, int payload, ProfileInfo profileInfo) {
        openChat(view, payload, profileInfo);
    }

    /**
     * Uses the same login check as follow. Once logged in, it opens the chat route with the
     * target's id, name and avatar URL, then logs the click to two event sinks with one params
     * string.
     */
    public final void openChat(View view, int payload, ProfileInfo profileInfo) {
        if (!LoginManager.SingletonHolder.getInstance().runIfLoggedIn(
                0,
                () -> chatAfterLogin(view, payload, profileInfo))) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("targetId", profileInfo.getUserId());
        map.put("targetUserName", profileInfo.getName());
        map.put("targetUserAvatar", ImageUrls.getUrl(profileInfo.getHead()));
        KwaiFlutterActivity.openRoute(getContext(), "chat_single", map);
        String userId = profileInfo.getUserId();
        ElementPackage elementPackage = new ElementPackage();
        elementPackage.action2 = "CLICK_CHART";
        JsonObject paramsJson = new JsonObject();
        // Example: a user id of 42 yields params {"to_user_id":"42"}, used both in the element
        // package and in the task event.
        paramsJson.addProperty("to_user_id", userId);
        String params = elementPackage.params = paramsJson.toString();
        KwaiEvent.getIns().legacy().clickEvent().urlPackagePage2("PROFILE").elementPackage(elementPackage).log();
        Kanas.Holder.INSTANCE.addEvent(TaskEvent.builder().type(1).action("CLICK_CHART").params(params).build());
    }


    /**
     * Builds the report link by appending photo_id as a query parameter. Uri encodes the value,
     * and the "" + concatenation turns a null id into the text null.
     */
    private static String buildReportUrl(Feed feed) {
        Uri uri = Uri.parse("https://m.shortvideo.example/report");
        uri = uri.buildUpon().appendQueryParameter("photo_id", "" + feed.getPhoto().photoId).build();
        return uri.toString();
    }

    /**
     * The server call gets the state from before the toggle; then the model is flipped and the
     * views are updated at once, without waiting for a reply. Liking adds one and applies
     * common_red_color. Unliking subtracts one but never stores less than zero. Each branch
     * publishes +1 or -1 on the guest profile refresh event.
     */
    private void toggleLike(Feed feed, ImageView likeIv, TextView countTv) {
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().isLiked);
        feed.getPhoto().isLiked = !feed.getPhoto().isLiked;
        if (feed.getPhoto().isLiked) {
            feed.getCount().likeCount++;
            countTv.setText(CountFormatter.format(feed.getCount().likeCount));
            countTv.setVisibility(View.VISIBLE);
            likeIv.setImageResource(R.drawable.ic_article_like);
            countTv.setTextColor(
                    getContext().getResources().getColor(R.color.common_red_color));
            EventPublish.publish("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", 1);
        } else {
            int likeCount = feed.getCount().likeCount - 1;
            feed.getCount().likeCount = likeCount >= 0 ? likeCount : 0;
            countTv.setText(CountFormatter.format(feed.getCount().likeCount));
            // Example: a count of 1 becomes 0, is shown as the formatted 0, and the view is then
            // hidden.
            if (likeCount == 0) {
                countTv.setVisibility(View.GONE);
            }
            likeIv.setImageResource(R.drawable.ic_article_unlike);
            countTv.setTextColor(getContext().getResources().getColor(
                    R.color.feed_operation_tab_text_color));
            EventPublish.publish("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", -1);
        }
    }

    /**
     * Pauses the shared player, whatever it is playing, then logs the pause click with the URL and
     * content packages built from the given feed.
     */
    public static void pauseProfilePhoto(Feed feed) {
        PlayerManager.getInstance().pause(false);
        KwaiEvent.getIns().legacy().clickEvent().elementPackageName("profile_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(4).urlPackageParams(
                        GuestEventLogger.buildUrlParams(feed)).contentPackage(
                                GuestEventLogger.buildContentPackage(feed)).log();
    }

}
