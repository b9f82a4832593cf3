/*
 * Runs when the permission request for saving a hot-feed item returns. A refusal is logged as a
 * download failure and passed on to the denied-permission dialog, while a grant shows a
 * downloading toast and enqueues a DownloadTask for the feed. The presenter supplies tab id,
 * context and strings, and the activity backs the dialog helper.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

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

/**
 * Download flow that runs after the storage permission check. It queues the feed's media for
 * saving to the device.
 */
public final class DownloadPermissionCallback extends SimplePermissionCallback {
    final HotRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    /**
     * The context parameter is stored as activity and used only to build PermissionDialogHelper.
     */
    public DownloadPermissionCallback(HotRecyclerClickPresenter presenter, Feed feed, BaseActivity context) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = context;
    }

    /**
     * The lint suppression covers the enqueue, which runs only in the branch where no permission
     * was refused.
     */
    @SuppressLint({"MissingPermission"})
    @Override
    public void onPermissionResult(List<AuthorizationInfo> permissionsInfo) {
        if (hasRefusePermission(permissionsInfo)) {
            // On denial it logs a failure and shows a toast, then hands the denied list to
            // PermissionDialogHelper.
            FeedEventLogger.logDownloadFailure(presenter.mTabId, feed, 0, new RuntimeException("permission refuse"));
            // The failure is recorded with the tab id before any toast or dialog appears.
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();
            // A new helper built on the activity receives this callback, the denied list and the
            // refusal message string.
            new PermissionDialogHelper(activity)
                    .handleDeniedPermissions(this, permissionsInfo,
                            presenter.getString(R.string.dialog_create_permission_refuse));
        } else {
            // Videos get their own toast and all other types get the generic one. The task is
            // queued with hot-tab tracer params and does not complete within this callback.
            if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                KwaiToast.info(presenter.getContext(), R.string.toast_video_downloading).show();
            } else {
                KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
            }
            // hotParams is built from the same tab id used in the failure log, so both paths carry
            // one tab.
            DownloadManager.enqueue(
                    DownloadTask.fromFeed(feed, DownloadTracerFactory.hotParams(presenter.mTabId)));
        }
    }
}
