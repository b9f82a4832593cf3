/*
 * Starts a guest download of one feed item once a permission request has completed. On refusal it
 * logs a download failure, shows a toast and passes the denied entries to a dialog helper.
 * Otherwise it shows a toast worded for video or for other media, then enqueues a download task
 * built from the feed with guest tracer parameters.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.annotation.SuppressLint;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.event.GuestEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.image.download.DownloadTracerFactory;

/**
 * Permission callback created for each download click. It holds the presenter, the feed to
 * download and the hosting activity.
 */
public final class GuestRecyclerClickPresenter$2 extends SimplePermissionCallback {
    final GuestRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;

    public GuestRecyclerClickPresenter$2(GuestRecyclerClickPresenter presenter, Feed feed, BaseActivity activity) {
        super();
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onPermissionResult(List<AuthorizationInfo> permissionInfos) {
        if(hasRefusePermission(permissionInfos)) {
            // The refusal is logged with 0L as the long argument, since nothing has been
            // downloaded at this point.
            GuestEventLogger.logDownloadFailure(this.feed, 0L, new RuntimeException("permission refuse"));
            KwaiToast.error(this.presenter.getContext(), R.string.toast_download_failed).show();
            new PermissionDialogHelper(this.activity).handleDeniedPermissions(this, permissionInfos, this.presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }

        if(this.feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            KwaiToast.info(this.presenter.getContext(), R.string.toast_video_downloading).show();
        }
        else {
            KwaiToast.info(this.presenter.getContext(), R.string.toast_downloading).show();
        }

        // Enqueueing is the last step. The toast above appears before the task is queued, and the
        // download result is not observed here.
        DownloadTask task = DownloadTask.fromFeed(this.feed, DownloadTracerFactory.guestParams());
        DownloadManager.enqueue(task);
    }
}
