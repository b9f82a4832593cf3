/*
 * Runs after the permission check for sharing a hot-feed item. A grant shows a progress dialog,
 * downloads the feed's media to a file and, by photo type, shares a watermarked bitmap for images,
 * the unchanged file for GIFs, or the file as a video. Each successful share logs completion and
 * raises the local share count shown in shareCountView; refusals and download failures log a share
 * failure with a reason text and show an error toast.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;
import com.android.kwai.foundation.share.ShareFactory;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * Share flow that runs after the storage permission check. It downloads the feed's media and hands
 * it to the system share, choosing the branch by photo type.
 */
public final class SharePermissionCallback extends SimplePermissionCallback {
    final HotRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    /**
     * The count label from the clicked item; it changes only in share success callbacks, which may
     * run after this method has returned.
     */
    final TextView shareCountView;

    /**
     * The context parameter becomes activity, which supplies the fragment manager for the progress
     * dialog and the dialog helper.
     */
    public SharePermissionCallback(HotRecyclerClickPresenter presenter, Feed feed, BaseActivity context, TextView shareView) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = context;
        this.shareCountView = shareView;
    }

    @Override
    public void onPermissionResult(List<AuthorizationInfo> permissionsInfo) {
        // Share start is logged before the permission result is checked, so denied attempts are
        // also counted as started.
        FeedEventLogger.logShareStart(presenter.mTabId, feed);
        // On denial it logs a failure, shows a toast, and passes this callback together with the
        // denied list to PermissionDialogHelper.
        if (hasRefusePermission(permissionsInfo)) {
            // The reason "permission refuse" tells this failure apart from the download and
            // watermark failures logged below.
            FeedEventLogger.logShareFailure(presenter.mTabId, feed, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
            // A helper built on the activity receives this callback, the denied list and the
            // refusal message.
            new PermissionDialogHelper(activity)
                    .handleDeniedPermissions(this, permissionsInfo,
                            presenter.getString(R.string.dialog_create_permission_refuse));
        } else {
            // This progress dialog covers the download. Both download outcomes dismiss it.
            ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
            // Shown under the tag "progress_dialog" on the activity's support fragment manager
            // before the download starts.
            dialogFragment.show(activity.getSupportFragmentManager(), "progress_dialog");
            // The address comes from ImageUrls.getUri; the result arrives either in onSuccess with
            // the downloaded file or in onFailure.
            ImageDownloader.download2(ImageUrls.getUri(feed), new ImageDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    // type is compared against enum ordinals, so the stored int must follow the
                    // declaration order of Feed.Photo.Type.
                    if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                        // The file is decoded first because the watermark works on a Bitmap, not
                        // on a file.
                        Bitmap bitmap = FileUtils2.BitmapUtils.decodeBitmap(file);
                        // Only still images are watermarked. A null result stops the share and
                        // logs "water marker failure". GIFs and videos are shared as the
                        // downloaded file.
                        Bitmap result = WaterMarker.addWatermark(presenter.getContext(), bitmap);
                        if (result != null) {
                            // The IMG builder gets the watermarked bitmap through setBitmap, so
                            // the shared content is the marked copy, not the downloaded file.
                            ShareFactory.create(presenter.getContext())
                                    .getSystemType()
                                    .createBuilder(ISystemType.Type.IMG)
                                    .setText(presenter.getString(R.string.share_dialog_title))
                                    .setBitmap(result)
                                    .setTitle(presenter.getString(R.string.share_content_text))
                                    .share(new ShareBuilder.ShareCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Completion is logged before the count changes.
                                            FeedEventLogger.logShareDone(presenter.mTabId, feed);
                                            // The share count is raised locally only when the
                                            // share reports success, and the count label is then
                                            // made visible.
                                            feed.getCount().forwardCount = feed.getCount().forwardCount + 1;
                                            // Example: forwardCount 9 becomes 10 and the label
                                            // shows CountFormatter.format(10); only the local feed
                                            // object changes, and no request is made here.
                                            shareCountView.setText(CountFormatter.format(feed.getCount().forwardCount));
                                            // Made visible whatever its earlier state.
                                            shareCountView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A failed image share shows a toast; no share failure
                                            // is logged in this callback.
                                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                        }
                                    });
                        } else {
                            // In this branch the toast comes before the failure log, which carries
                            // the reason "water marker failure".
                            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                            FeedEventLogger.logShareFailure(presenter.mTabId, feed, new RuntimeException("water marker failure"));
                        }
                    } else if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                        // GIFs skip decoding and watermarking; setFile attaches the downloaded
                        // file unchanged.
                        ShareFactory.create(presenter.getContext())
                                .getSystemType()
                                .createBuilder(ISystemType.Type.IMG)
                                .setText(presenter.getString(R.string.share_dialog_title))
                                .setFile(file)
                                .setTitle(presenter.getString(R.string.share_content_text))
                                .share(new ShareBuilder.ShareCallback() {
                                    @Override
                                    public void onSuccess() {
                                        FeedEventLogger.logShareDone(presenter.mTabId, feed);
                                        // Same increment and label update as in the image branch,
                                        // after the same completion log.
                                        feed.getCount().forwardCount = feed.getCount().forwardCount + 1;
                                        shareCountView.setText(CountFormatter.format(feed.getCount().forwardCount));
                                        shareCountView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // This failure path also shows only a toast and logs no
                                        // share failure.
                                        KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                        dialogFragment.dismissAllowingStateLoss();
                                    }
                                });
                    } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                        // Same builder calls as for GIFs except the VIDEO type and replaceFile in
                        // place of setFile.
                        ShareFactory.create(presenter.getContext())
                                .getSystemType()
                                .createBuilder(ISystemType.Type.VIDEO)
                                .setText(presenter.getString(R.string.share_dialog_title))
                                .replaceFile(file)
                                .setTitle(presenter.getString(R.string.share_content_text))
                                .share(new ShareBuilder.ShareCallback() {
                                    @Override
                                    public void onSuccess() {
                                        FeedEventLogger.logShareDone(presenter.mTabId, feed);
                                        // Same count update as the other branches; e.g. 0 becomes
                                        // 1 and the label turns visible.
                                        feed.getCount().forwardCount = feed.getCount().forwardCount + 1;
                                        shareCountView.setText(CountFormatter.format(feed.getCount().forwardCount));
                                        shareCountView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailure() {
                                        KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                        dialogFragment.dismissAllowingStateLoss();
                                    }
                                });
                    }
                    // Runs once the share call returns, for every type. A type that matches no
                    // branch just closes the dialog. The GIF and video failure callbacks dismiss
                    // it again.
                    dialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void onFailure() {
                    // Download failure: toast, then a failure log whose reason "share download
                    // image failure" separates it from the other two reasons, then the dialog
                    // closes.
                    KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                    FeedEventLogger.logShareFailure(presenter.mTabId, feed, new RuntimeException("share download image failure"));
                    dialogFragment.dismissAllowingStateLoss();
                }
            });
        }
    }
}
