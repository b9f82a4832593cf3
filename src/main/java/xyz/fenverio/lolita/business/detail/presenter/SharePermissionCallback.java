/*
 * Runs after the permission request that comes before sharing a feed. Any refusal shows a failure
 * toast and passes the denied results to PermissionDialogHelper. Otherwise it logs a share event,
 * shows a progress dialog and downloads the feed's media. It then hands the media to the system
 * share sheet in one of three ways: images get a watermarked bitmap, GIFs are shared as the
 * downloaded file, and videos use replaceFile. Each successful share logs a share, raises the
 * forward count on a cloned presenter.mFeed, caches it and refreshes the header.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.graphics.Bitmap;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;
import com.android.kwai.foundation.share.ShareFactory;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public class SharePermissionCallback extends SimplePermissionCallback {
    final DetailRecyclerPresenter presenter;
    final BaseActivity activity;
    final Feed feed;

    public SharePermissionCallback(DetailRecyclerPresenter presenter, BaseActivity activity, Feed feed) {
        this.presenter = presenter;
        this.activity = activity;
        this.feed = feed;
    }

    @Override
    public void onPermissionResult(List<AuthorizationInfo> result) {
        // One refused permission is enough to cancel sharing before any logging or download.
        if (hasRefusePermission(result)) {
            KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
            PermissionDialogHelper permissionDialogHelper = new PermissionDialogHelper(activity);
            permissionDialogHelper.handleDeniedPermissions(this, result, presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }

        int tabId = presenter.mTabId;

        // The share event is logged before the download starts, so it is recorded even when the
        // download or share later fails. Videos get content type 2 and everything else 3. expTag
        // is empty when the feed carries no pass-back data. The URL parameters are a JSON string
        // holding the media format, the tab id, all cost fields as "0", an empty fail reason and
        // is_back false.
        KwaiEvent.getIns().legacy().shareEvent().source(11).status(1)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH,
                        "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                        (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) ? "video" : "image",
                        "0", "0", "0", "0", "", String.valueOf(tabId), Boolean.FALSE))
                .log();

        // A final local copy of the feed is used by the anonymous callbacks below.
        final Feed feed = this.feed;
        // The progress dialog stays up until the download callback runs; it closes before the
        // share sheet reports a result.
        final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
        ImageDownloader.DownloadCallback downloadCallback = new ImageDownloader.DownloadCallback() {
            @Override
            public final void onSuccess(File file) {
                // Branches on the photo type ordinal; a type that is none of image, GIF or video
                // shares nothing, but the dialog is still closed below.
                if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                    Bitmap imageBitmap = FileUtils2.BitmapUtils.decodeBitmap(file);
                    Bitmap newBitmap = WaterMarker.addWatermark(presenter.getContext(), imageBitmap);
                    // A null watermarked bitmap is sent down the download failure path, which
                    // shows the share-failed toast and closes the dialog.
                    if (newBitmap != null) {
                        ShareFactory.create(presenter.getContext()).getSystemType()
                                .createBuilder(ISystemType.Type.IMG).setText(presenter.getString(R.string.share_dialog_title))
                                .setBitmap(newBitmap)
                                .setTitle(presenter.getString(R.string.share_content_text))
                                .share(new ShareBuilder.ShareCallback() {
                                    @Override
                                    public final void onSuccess() {
                                        // The share is logged for this callback's feed, but the
                                        // count change goes to presenter.mFeed. The count is read
                                        // before cloning, so a forward count of 7 becomes 8 on the
                                        // new object, which is then cached and shown in the
                                        // header.
                                        FeedEventLogger.logShare(presenter.mTabId, feed);
                                        int shareCount = presenter.mFeed.getCount().forwardCount;
                                        presenter.mFeed = presenter.mFeed.clone();
                                        presenter.mFeed.getCount().forwardCount = shareCount + 1;
                                        presenter.saveFeedToCache(presenter.mFeed);
                                        presenter.refreshHeader();
                                    }
                                    @Override
                                    public final void onFailure() {
                                        KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                    }
                                });
                    } else {
                        onFailure();
                    }
                } else if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                    // GIFs are shared from the downloaded file as an image, without a watermark.
                    ShareFactory.create(presenter.getContext()).getSystemType()
                            .createBuilder(ISystemType.Type.IMG).setText(presenter.getString(R.string.share_dialog_title))
                            .setFile(file)
                            .setTitle(presenter.getString(R.string.share_content_text))
                            .share(new ShareBuilder.ShareCallback() {
                                @Override
                                public final void onSuccess() {
                                    // Same count update as the image branch: read, clone, add one,
                                    // cache, refresh the header.
                                    FeedEventLogger.logShare(presenter.mTabId, feed);
                                    int shareCount = presenter.mFeed.getCount().forwardCount;
                                    presenter.mFeed = presenter.mFeed.clone();
                                    presenter.mFeed.getCount().forwardCount = shareCount + 1;
                                    presenter.saveFeedToCache(presenter.mFeed);
                                    presenter.refreshHeader();
                                }
                                @Override
                                public final void onFailure() {
                                    KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                }
                            });
                } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    // Videos hand the downloaded file over with replaceFile instead of setFile.
                    ShareFactory.create(presenter.getContext()).getSystemType()
                            .createBuilder(ISystemType.Type.VIDEO).setText(presenter.getString(R.string.share_dialog_title))
                            .replaceFile(file)
                            .setTitle(presenter.getString(R.string.share_content_text))
                            .share(new ShareBuilder.ShareCallback() {
                                @Override
                                public final void onSuccess() {
                                    // Same count update as the other branches, run only when the
                                    // share sheet reports success.
                                    FeedEventLogger.logShare(presenter.mTabId, feed);
                                    int shareCount = presenter.mFeed.getCount().forwardCount;
                                    presenter.mFeed = presenter.mFeed.clone();
                                    presenter.mFeed.getCount().forwardCount = shareCount + 1;
                                    presenter.saveFeedToCache(presenter.mFeed);
                                    presenter.refreshHeader();
                                }
                                @Override
                                public final void onFailure() {
                                    KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                                }
                            });
                }
                // The dialog closes as soon as the share is handed over, whatever the share
                // result.
                progressDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onFailure() {
                KwaiToast.error(presenter.getContext(), R.string.toast_share_failed).show();
                progressDialog.dismissAllowingStateLoss();
            }
        };
        // The media location comes from ImageUrls for this feed; everything after the download
        // happens in the callback above.
        ImageDownloader.download2(ImageUrls.getUri(feed), downloadCallback);
    }
}
