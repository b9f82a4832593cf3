/*
 * Runs when the permission request made before downloading a feed's media returns. If any
 * permission was refused, it logs a download failure for the tab, shows an error toast and passes
 * the result to PermissionDialogHelper. Otherwise it shows a toast chosen by media type and queues
 * a download task built from the feed. The presenter supplies the context, strings and tab id, and
 * the activity hosts the permission dialog.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

import android.annotation.SuppressLint;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTracerFactory;

public final class DownloadPermissionCallback extends SimplePermissionCallback {

    final FollowFeedRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    public DownloadPermissionCallback(FollowFeedRecyclerClickPresenter presenter, Feed feed, BaseActivity activity) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onPermissionResult(List<AuthorizationInfo> authorizationInfoList) {
        // hasRefusePermission comes from SimplePermissionCallback and checks the whole result
        // list, so a single refusal stops the download.
        if (hasRefusePermission(authorizationInfoList)) {
            FeedEventLogger.logDownloadFailure(presenter.mTabId, feed, 0, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();
            // Gives the helper this same callback together with the full result list and the
            // refusal message.
            new PermissionDialogHelper(activity).handleDeniedPermissions(this,
                    authorizationInfoList, presenter.getString(
                            R.string.dialog_create_permission_refuse));
            return;
        }
        // Photo type is stored as an int and compared with the enum ordinal, so reordering
        // Feed.Photo.Type constants changes which branch is taken. Every non-video type gets the
        // generic downloading toast.
        if(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            KwaiToast.info(presenter.getContext(), R.string.toast_video_downloading).show();
        } else {
            KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
        }
        // The task carries tracing parameters built for this tab, so the download can be
        // attributed to the tab it came from.
        DownloadManager.enqueue(
                DownloadTask.fromFeed(feed, DownloadTracerFactory.hotParams(presenter.mTabId)));
    }
}
