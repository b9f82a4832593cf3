/*
 * Handles the detail screen's top bar: finishing with a result intent, the overflow menu, and the
 * bar's scroll-linked progress. For the photo's owner, the menu offers only a delete action.
 * Delete logs an event, calls the feed service and, on success, publishes delete events and
 * finishes with a delete flag. Other users get dislike and report, both gated by LoginManager.
 * Every finishing path builds its intent with buildResultIntent, which first takes the latest feed
 * from the recycler presenter. onCreate links scroll progress to the app bar only for media that
 * is not a portrait or square video.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.Collections;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailTopBarViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class DetailTopBarPresenter extends BasePresenter<DetailTopBarViewProxy> {

    private Feed mFeed;
    private int mTabId;
    private int mInnerItemPosition;
    /**
     * Source of the current Feed; buildResultIntent copies its mFeed before serializing.
     */
    private DetailRecyclerPresenter mRecyclerPresenter;
    private DetailAppBarLayoutPresenter mAppBarLayoutPresenter;
    /**
     * Created from the context at construction, and used only for the delete request.
     */
    private IFeedService mFeedService;

    public DetailTopBarPresenter(DetailTopBarViewProxy view, int tabId, int innerItemPosition,
                                 Feed feed, DetailRecyclerPresenter detailRecyclerPresenter,
                                 DetailAppBarLayoutPresenter detailAppBarLayoutPresenter) {
        super(view);
        mTabId = tabId;
        mFeed = feed;
        mInnerItemPosition = innerItemPosition;
        mRecyclerPresenter = detailRecyclerPresenter;
        mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
        mAppBarLayoutPresenter = detailAppBarLayoutPresenter;
    }

    public final void finishWithResult() {
        Intent intent = buildResultIntent();
        ((BaseActivity) mView.getContext()).setResult(Activity.RESULT_OK, intent);
        ((BaseActivity) mView.getContext()).finish();
    }

    public final void showMoreDialog() {
        final SimpleListDialog dialog = new SimpleListDialog();
        // The owner check compares the feed author's id string with the logged-in user id. A match
        // shows a one-item menu whose listener deletes whatever position is tapped.
        if (mFeed.getUser().getId().equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
            dialog.setItems(getString(R.string.dialog_more_delete_text));
            dialog.listener = (view, position) -> deleteFeed(dialog, view, position);
        } else {
            dialog.setItems(getString(R.string.feed_more_item_don_t_like), getString(R.string.feed_more_item_report_text));
            dialog.listener = (view, position) -> onMoreItemClick(dialog, view, position);
        }
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    private void deleteFeed(SimpleListDialog dialog, View v, int position) {
        dialog.dismissAllowingStateLoss();

        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 9;
        urlPackage.page = 286;
        // The %d embeds the tab id, and Locale.ENGLISH keeps the digits ASCII whatever the device
        // locale.
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", mTabId);
        urlPackage.params = FeedEventLogger.buildUrlParams(mFeed, mTabId);
        PhotoPackage photoPackage = new PhotoPackage();
        photoPackage.type = 1;
        // With no pass-back, expTag becomes "" and llsid becomes "0".
        photoPackage.expTag = StringUtils.emptyIfNull(mFeed.hasPassBack() ? mFeed.getPassBack().expTag : "");
        photoPackage.llsid = StringUtils.emptyIfNull(mFeed.hasPassBack() ? mFeed.getPassBack().llsid : "0");
        photoPackage.identity = StringUtils.emptyIfNull(mFeed.getPhoto().photoId);
        // Long.parseLong also rejects null and ids beyond the long range. Both cases throw
        // NumberFormatException, which is swallowed below.
        try {
            photoPackage.authorId = Long.parseLong(mFeed.getUser().getId());
        } catch (NumberFormatException ignored) {
            // a non-numeric author id is left out
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = photoPackage;
        KwaiEvent.getIns().legacy().clickEvent().urlPackage(urlPackage).elementPackageAction2("DELETE_PHOTO")
                .contentPackage(contentPackage).log();

        // The progress dialog stays up until the callback's onComplete, which is the only place
        // that dismisses it.
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "delete_progress_dialog");
        mFeedService
                .deleteSinglePicture(mFeed.getPhoto().photoId, new IRpcService.Callback<BizBaseBean>() {

                    @Override
                    public void onSuccess(BizBaseBean response) {
                        // Marks the Feed deleted before publishing, so subscribers that receive
                        // this object see the flag.
                        mFeed.setDelete(true);
                        // The cache event fires only when the feed was actually removed from the
                        // upload cache. The delete event fires on every success.
                        if (UploadCache.removeCachedFeed(mFeed)) {
                            EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
                        }
                        EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", mFeed);
                        Intent intent = buildResultIntent();
                        // Marks the result as a removal; the dislike paths set the same extra.
                        intent.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true);
                        ((BaseActivity) getContext()).setResult(Activity.RESULT_OK, intent);
                        ((BaseActivity) getContext()).finish();
                    }

                    @Override
                    public void onFailure(Exception exception, BizBaseBean response) {
                        KwaiToast.error(getContext(), R.string.toast_post_feed_delete_failed).show();
                    }

                    @Override
                    public void onComplete(boolean isSuccess) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                });
    }

    private void onMoreItemClick(SimpleListDialog dialog, View v, int position) {

        // Positions follow the two-item menu: 0 is dislike and 1 is report.
        switch (position) {
            case 0: // dislike
                FeedEventLogger.logLoginStateClick("single_feed_detail_dislike_click", 800, mFeed, mTabId);
                LoginManager.SingletonHolder.getInstance();
                // runIfLoggedIn receives the success steps as a lambda. When it returns true, the
                // same toast, result and finish also run here directly.
                if (LoginManager.runIfLoggedIn(15, () -> showDislikeSuccess())) {
                    KwaiToast.success(getContext(), R.string.toast_dislike_success).show();
                    Intent intent = buildResultIntent();
                    intent.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true);
                    ((BaseActivity) getContext()).setResult(Activity.RESULT_OK, intent);
                    ((BaseActivity) getContext()).finish();
                }
                break;
            case 1: // report
                FeedEventLogger.logLoginStateClick("single_feed_detail_report_click", 815, mFeed, mTabId);
                // The network check comes before the login gate. Returning here skips the
                // dismissal at the end, so the menu stays open.
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    return;
                }
                LoginManager.SingletonHolder.getInstance();
                // Same pattern as dislike: openReportPage is handed to the gate, and the identical
                // launch runs here when it returns true.
                if (LoginManager.runIfLoggedIn(11, () -> openReportPage())) {
                    KwaiWebViewActivity.launch(getContext(), buildReportUrl(),
                            new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                            Collections.singletonMap("photo_id", mFeed.getPhoto().photoId));
                }
                break;
            default:
                break;
        }
        // Dismissed after the chosen action has run, including after a finish call.
        dialog.dismissAllowingStateLoss();
    }

    private void showDislikeSuccess() {
        KwaiToast.success(getContext(), R.string.toast_dislike_success).show();
        Intent intent = buildResultIntent();
        intent.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true);
        ((BaseActivity) getContext()).setResult(Activity.RESULT_OK, intent);
        ((BaseActivity) getContext()).finish();
    }

    private void openReportPage() {
        KwaiWebViewActivity.launch(getContext(), buildReportUrl(),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                Collections.singletonMap("photo_id", mFeed.getPhoto().photoId));
    }

    private String buildReportUrl() {
        Uri uri = Uri.parse("https://m.app.example/report");
        // appendQueryParameter percent-encodes the id, so reserved characters in it are escaped.
        uri = uri.buildUpon().appendQueryParameter("photo_id", mFeed.getPhoto().photoId + "").build();
        return uri.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected final Intent buildResultIntent() {
        Intent intent = new Intent();
        // Reassigns this presenter's mFeed, so later code here also uses the recycler's feed. The
        // feed travels as a Gson JSON string together with the list position and the tab id.
        mFeed = mRecyclerPresenter.mFeed;
        intent.putExtra("RESULT_EXTRA_KEY_FEED_INDEX", mInnerItemPosition);
        intent.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(mFeed));
        intent.putExtra("RESULT_EXTRA_KEY_TAB_ID", mTabId);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isNotPortraitVideo = false;
        // Only a video with width <= height keeps the flag false. For example, a 1080x1920 video
        // stays at progress 0, while a 1920x1080 video or any non-video photo follows the app bar.
        if (mFeed.getPhoto().width <= mFeed.getPhoto().height && mFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            isNotPortraitVideo = false;
        } else {
            isNotPortraitVideo = true;
        }
        if (isNotPortraitVideo) {
            mAppBarLayoutPresenter.addOffsetChangedListener((appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));
        } else {
            mView.setScrollProgress(0);
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Progress is the negated offset over the bar height, so an offset of -150 on a 300-pixel
        // bar gives 0.5. Any offset at or above zero pins progress to 0.
        if (verticalOffset >= 0) {
            mView.setScrollProgress(0);
        } else {
            float progress = verticalOffset * -1.0f / appBarLayout.getHeight();
            mView.setScrollProgress(progress);
        }
    }
}
