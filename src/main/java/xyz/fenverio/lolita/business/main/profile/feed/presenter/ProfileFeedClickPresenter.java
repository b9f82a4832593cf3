/*
 * Presenter for click actions on profile feed items: opening the detail page, pausing playback,
 * and a more menu through which the author can delete their own photo. It keeps the tab id and an
 * RPC feed service created at construction, plus the adapter field that DeleteFeedCallback edits
 * after a delete. A player listener reads the PlayerManager singleton to log a completion show
 * event and, on release, a video statistics event. A delete flows from showMoreMenu through a
 * progress dialog and deleteSinglePicture into DeleteFeedCallback, which updates the list and
 * dismisses the dialog.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.business.main.profile.feed.adapter.ProfileFeedAdapter;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedRecyclerViewProxy;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class ProfileFeedClickPresenter extends BasePresenter<ProfileFeedRecyclerViewProxy> {
    /**
     * Tab id forwarded to DetailActivity; it stays -1 until the constructor sets it.
     */
    public int mTabId = -1;

    public IFeedService mFeedService;

    /**
     * Package-private so that DeleteFeedCallback, in the same package, can rebuild the list
     * through it after a successful delete.
     */
    ProfileFeedAdapter mAdapter;

    /**
     * Both callbacks read the current feed from PlayerManager rather than from this presenter, so
     * they report on whatever the shared player last loaded.
     */
    public KwaiPlayerListenerAdapter mPlayerEventAdapter = new KwaiPlayerListenerAdapter() {
        @Override
        public final void onCompletion(String play_source) {
            // Nothing is logged when the player has no current feed.
            Feed currFeed = PlayerManager.getInstance().feed;

            if (currFeed != null) {
                KwaiEvent.getIns().legacy().showEvent()
                        .elementPackageName("play_completed_show")
                        .elementPackageType(1)
                        .urlPackagePage(30210)
                        .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(-9998)))
                        .urlPackageParams(FeedEventReporter.buildUrlParams(currFeed))
                        .contentPackage(FeedEventReporter.buildContentPackage(currFeed))
                        .log();
            }
        }

        @Override
        public final void onRelease(String play_source) {
            Feed currFeed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> mCurrPlayer = PlayerManager.getInstance().playerView;

            // The player view, if one exists, is put back to READY_TO_PLAY before the statistics
            // are read.
            if (mCurrPlayer != null) {
                mCurrPlayer.setState(State.READY_TO_PLAY);
            }

            // Both durations are taken from PlayerManager and sent below as the played and buffer
            // durations.
            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance().loadingDuration;

            L.i("onVideoRelease", "feed:" + currFeed.getPhoto().photoId + " playDuration:" + playDuration + " loadingDuration:" + loadingDuration + " duration:" + currFeed.getPhoto().duration);
            EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
            urlPackage.category = 4;
            urlPackage.page = 285;
            urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(-9998));
            urlPackage.params = FeedEventReporter.buildUrlParams(currFeed);

            // The photo's duration is stored as a string. "12500" parses to 12500, while null or
            // "abc" throws, prints a stack trace and leaves 0 as the reported duration.
            long duration = 0;
            try {
                duration = Long.parseLong(currFeed.getPhoto().duration);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stats event combines the URL package built above with the feed's play URI from
            // ImageUrls.
            KwaiEvent.getIns().legacy().videoStatEvent()
                    .mediaType(1)
                    .duration(duration)
                    .bufferDuration(loadingDuration)
                    .playedDuration(playDuration)
                    .playUrl(ImageUrls.getUri(currFeed).toString())
                    .sPhotoId(currFeed.getPhoto().photoId)
                    .urlPackage(urlPackage)
                    .log();
        }
    };

    /**
     * The RPC feed service is built once here, and every delete started from showMoreMenu reuses
     * it.
     */
    public ProfileFeedClickPresenter(ProfileFeedRecyclerPresenter presenter, int tabId) {
        super(presenter);

        this.mTabId = tabId;
        mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void showMoreMenu(Feed feed, int position, int innerPosition) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction(837)
                .contentPackage(FeedEventReporter.buildContentPackage(feed))
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                .log();

        SimpleListDialog moreDialog = new SimpleListDialog();
        // Delete is offered only when the feed author's id equals the logged-in user's id. For
        // other feeds the dialog is shown without items or a listener being set here.
        String userId = feed.getUser().getId();
        String myUserId = LoginManager.SingletonHolder.getInstance().getUserId2();
        if (userId.equals(myUserId)) {
            moreDialog.setItems(getString(R.string.dialog_more_delete_text));
            moreDialog.listener = (view, which) -> {
                // The menu closes first. Then the delete click is logged, a progress dialog is
                // shown and the request is sent; DeleteFeedCallback dismisses that dialog in
                // onComplete.
                moreDialog.dismissAllowingStateLoss();

                KwaiEvent.getIns().legacy().clickEvent()
                        .urlPackagePage(30210)
                        .elementPackageAction2("DELETE_PHOTO")
                        .contentPackage(FeedEventReporter.buildContentPackage(feed))
                        .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                        .log();

                ProgressDialogFragment progressDialog = new ProgressDialogFragment();
                // The context is cast to BaseActivity to reach its fragment manager; the more
                // dialog below uses the same cast.
                progressDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                                    "delete_loading_dialog");

                mFeedService.deleteSinglePicture(feed.getPhoto().photoId, new DeleteFeedCallback(this, feed, progressDialog));
            };
        }

        moreDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    public final void openDetail(Feed feed, int position, String pageUrl) {
        // Without a network connection the detail page is not opened, and an error toast is shown
        // instead.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(),
                            R.string.toast_net_error).show();
            return;
        }
        DetailActivity.startFromFragment(getAttachFragment(), mTabId, feed,
                                         position, pageUrl);
    }

    /**
     * Static, so no presenter instance is needed. It calls pause(false) on the shared player, then
     * logs a pause click event for the given feed.
     */
    public static void pausePhoto(Feed feed) {
        PlayerManager.getInstance().pause(false);

        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(30210)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(-9998)))
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                .contentPackage(FeedEventReporter.buildContentPackage(feed))
                .log();
    }
}
