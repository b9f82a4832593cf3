/*
 * Handles the result of the permission request made before downloading a feed's media. Any refusal
 * shows a failure toast and passes the denied results to PermissionDialogHelper; otherwise a toast
 * matching the media type is shown and a download task for the feed is queued.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.annotation.SuppressLint;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTracerFactory;

public class DownloadPermissionCallback extends SimplePermissionCallback {
    final DetailRecyclerPresenter presenter;
    final BaseActivity activity;
    final Feed feed;

    public DownloadPermissionCallback(DetailRecyclerPresenter presenter, BaseActivity activity, Feed feed) {
        this.presenter = presenter;
        this.activity = activity;
        this.feed = feed;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPermissionResult(List<AuthorizationInfo> result) {
        // A single refused permission is enough to stop the download; the helper receives this
        // callback so it can act on the denial.
        if (hasRefusePermission(result)) {
            KwaiToast.error(presenter.getContext(), R.string.toast_download_failed).show();
            PermissionDialogHelper permissionDialogHelper = new PermissionDialogHelper(activity);
            permissionDialogHelper.handleDeniedPermissions(this, result, presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }

        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            KwaiToast.info(presenter.getContext(), R.string.toast_video_downloading).show();
        } else {
            KwaiToast.info(presenter.getContext(), R.string.toast_downloading).show();
        }
        // The tracer parameters come from the presenter's tab id. The task is only queued, and
        // this callback does not wait for the download.
        DownloadTask downloadTask = DownloadTask.fromFeed(feed, DownloadTracerFactory.detailParams(presenter.mTabId));
        DownloadManager.enqueue(downloadTask);
    }
}
