/*
 * Runs when the permission request made before sharing a feed's media returns. It logs the share
 * start, and on refusal logs a failure, shows an error toast and passes the result to
 * PermissionDialogHelper. Otherwise it shows a progress dialog and downloads the media to a file.
 * Images are decoded, watermarked and shared as a bitmap, GIFs are shared as the file, and videos
 * are shared through a video builder. A successful share increments the feed's forward count and
 * shows it in shareCountTv.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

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
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * shareCountTv is the count view of the shared item, updated when a share succeeds.
 */
public final class SharePermissionCallback extends SimplePermissionCallback {

    final FollowFeedRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    final TextView shareCountTv;

    public SharePermissionCallback(FollowFeedRecyclerClickPresenter presenter, Feed feed, BaseActivity activity, TextView shareCountTv) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.shareCountTv = shareCountTv;
    }

    @Override
    public void onPermissionResult(List<AuthorizationInfo> authorizationInfoList) {
        // The start is logged before the permission check, so a refused share still has a start
        // event followed by a failure event.
        FeedEventLogger.logShareStart(presenter.mTabId, feed);
        if (hasRefusePermission(authorizationInfoList)) {
            FeedEventLogger.logShareFailure(presenter.mTabId, feed, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
            new PermissionDialogHelper(activity).handleDeniedPermissions(this,
                    authorizationInfoList, presenter.getString(
                            R.string.dialog_create_permission_refuse));
            return;
        }
        // The dialog covers the download and preparation, and is closed in both download
        // callbacks.
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(activity.getSupportFragmentManager(), "progress_dialog");
        // The URI comes from ImageUrls.getUri for the feed, and onSuccess receives the downloaded
        // local file.
        ImageDownloader.download2(ImageUrls.getUri(feed), new ImageDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                // Types are compared with enum ordinals. A type that matches none of the three
                // branches shares nothing and shows no toast; it only closes the dialog.
                if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                    Bitmap bm = FileUtils2.BitmapUtils.decodeBitmap(file);
                    // A null watermarked bitmap leads to an error toast and a failure log instead
                    // of a share.
                    Bitmap bitmap = WaterMarker.addWatermark(presenter.getContext(), bm);
                    if (bitmap != null) {
                        ShareFactory
                                .create(presenter.getContext()).getSystemType().createBuilder(ISystemType.Type.IMG)
                                .setText(presenter.getString(R.string.share_dialog_title))
                                .setBitmap(bitmap)
                                .setTitle(presenter.getString(R.string.share_content_text)).share(
                                new ShareBuilder.ShareCallback() {
                                    @Override
                                    public void onSuccess() {
                                        FeedEventLogger.logShareDone(presenter.mTabId, feed);
                                        // The pre-increment writes the new count back to the feed
                                        // and displays it, for example 4 becomes 5.
                                        int shareCount = ++feed.getCount().forwardCount;
                                        shareCountTv.setVisibility(View.VISIBLE);
                                        shareCountTv.setText(
                                                CountFormatter.format(shareCount));
                                    }

                                    @Override
                                    public void onFailure() {
                                        KwaiToast.error(presenter.getContext(),
                                                        R.string.toast_share_failed)
                                                .show();
                                    }
                                });
                    } else {
                        KwaiToast.error(presenter.getContext(), R.string.toast_share_failed)
                                .show();
                        FeedEventLogger.logShareFailure(presenter.mTabId, feed,
                                new RuntimeException("water marker failure"));
                    }
                } else if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                    // GIFs are shared as the downloaded file itself, not decoded into a bitmap.
                    ShareFactory
                            .create(presenter.getContext()).getSystemType().createBuilder(ISystemType.Type.IMG)
                            .setText(presenter.getString(R.string.share_dialog_title))
                            .setFile(file)
                            .setTitle(presenter.getString(R.string.share_content_text)).share(
                            new ShareBuilder.ShareCallback() {
                                @Override
                                public void onSuccess() {
                                    FeedEventLogger.logShareDone(presenter.mTabId, feed);
                                    int shareCount = ++feed.getCount().forwardCount;
                                    shareCountTv.setVisibility(View.VISIBLE);
                                    shareCountTv.setText(CountFormatter.format(shareCount));
                                }

                                @Override
                                public void onFailure() {
                                    KwaiToast.error(presenter.getContext(),
                                                    R.string.toast_share_failed)
                                            .show();
                                }
                            });
                } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    // Videos use the VIDEO builder type and hand over the file through replaceFile
                    // instead of setFile.
                    ShareFactory
                            .create(presenter.getContext()).getSystemType().createBuilder(ISystemType.Type.VIDEO)
                            .setText(presenter.getString(R.string.share_dialog_title))
                            .replaceFile(file)
                            .setTitle(presenter.getString(R.string.share_content_text)).share(
                            new ShareBuilder.ShareCallback() {
                                @Override
                                public void onSuccess() {
                                    FeedEventLogger.logShareDone(presenter.mTabId, feed);
                                    // Same count update as the image and GIF branches.
                                    int shareCount = ++feed.getCount().forwardCount;
                                    shareCountTv.setText(CountFormatter.format(shareCount));
                                    shareCountTv.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure() {
                                    KwaiToast.error(presenter.getContext(),
                                                    R.string.toast_share_failed)
                                            .show();
                                    progressDialogFragment.dismissAllowingStateLoss();
                                }
                            });
                }
                // Reached after whichever type branch ran, so the dialog closes once the share
                // call has been made.
                progressDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onFailure() {
                // A failed download shows an error toast, logs the failure with its own message
                // and closes the dialog.
                KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                FeedEventLogger.logShareFailure(presenter.mTabId, feed,
                        new RuntimeException("share image download failure"));
                progressDialogFragment.dismissAllowingStateLoss();
            }
        });
    }
}
