/*
 * Runs after the permission request for downloading a profile feed's media. If any permission was
 * refused, it logs a failed download with 0 as the numeric argument, shows a failure toast, and
 * passes this callback and the denied results to a helper dialog, then stops. Otherwise it shows a
 * downloading toast and enqueues a download task built from the feed with profile tracer
 * parameters.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.annotation.SuppressLint;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTracerFactory;

public final class DownloadPermissionCallback extends SimplePermissionCallback {

    final ProfileFeedClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    public DownloadPermissionCallback(ProfileFeedClickPresenter presenter, Feed feed, BaseActivity activity) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onPermissionResult(List<AuthorizationInfo> authorizationInfo) {
        // A refusal ends the flow here, so no task is created. The failure log is written before
        // the toast and the helper dialog.
        if (hasRefusePermission(authorizationInfo)) {
            FeedEventReporter.logDownloadResult(feed, 0L, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(),
                    R.string.toast_download_failed).show();

            PermissionDialogHelper helper = new PermissionDialogHelper(activity);
            helper.handleDeniedPermissions(this,
                    authorizationInfo,
                    presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }

        KwaiToast.info(presenter.getContext(),
                R.string.toast_downloading).show();

        // The task is only enqueued here. After the downloading toast, this callback gives no
        // further feedback.
        DownloadTask downloadTask = DownloadTask.fromFeed(feed, DownloadTracerFactory.profileParams());
        DownloadManager.enqueue(downloadTask);
    }
}
