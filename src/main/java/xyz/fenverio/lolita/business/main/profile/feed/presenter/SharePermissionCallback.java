/*
 * Runs after the permission request for sharing a profile feed item. It always logs a share event
 * first. On refusal it then logs a failure, shows a toast and passes the denied results to a
 * helper dialog. When permission is granted it shows a progress dialog, downloads the feed's media
 * and shares it through the share factory's system type. Images are decoded, watermarked and
 * shared as a bitmap; other types are shared as the downloaded file. A successful share logs
 * success, increments the feed's forward count and shows the formatted count in countView.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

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
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class SharePermissionCallback extends SimplePermissionCallback {

    final ProfileFeedClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    /**
     * Displays the forward count and is updated after each successful share.
     */
    final TextView countView;

    public SharePermissionCallback(ProfileFeedClickPresenter presenter, Feed feed, BaseActivity activity, TextView countView) {
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.countView = countView;
    }

    @Override
    public final void onPermissionResult(List<AuthorizationInfo> authorizationInfo) {
        // This event is logged before the permission check, so it is recorded even when permission
        // is refused. The content type is 2 for video and 3 for anything else, and expTag falls
        // back to an empty string when the feed has no pass-back.
        KwaiEvent.getIns().legacy().shareEvent()
                .status(1)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                        "image",
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        "-9998",
                        false))
                .log();

        // A refusal means nothing is downloaded; the failure is logged before the toast and the
        // helper dialog.
        if (hasRefusePermission(authorizationInfo)) {
            FeedEventReporter.logShareFailure(feed, new RuntimeException("permission refuse"));
            KwaiToast.error(presenter.getContext(),
                    R.string.toast_share_failed).show();
            PermissionDialogHelper helper = new PermissionDialogHelper(activity);
            helper.handleDeniedPermissions(this,
                    authorizationInfo,
                    presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }

        // The dialog stays up for the whole download, and both download outcomes below dismiss it.
        ProgressDialogFragment progressDialog =
                new ProgressDialogFragment();
        progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");

        ImageDownloader.download2(ImageUrls.getUri(feed),
                new ImageDownloader.DownloadCallback() {
                    @Override
                    public final void onSuccess(File imageFile) {
                        // Only IMAGE photos are decoded and watermarked. Every other type, video
                        // included, is shared as the raw downloaded file.
                        if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                            Bitmap bitmap = FileUtils2.BitmapUtils.decodeBitmap(imageFile);
                            Bitmap watermarkedBitmap = WaterMarker.addWatermark(presenter.getContext(), bitmap);
                            // A null result from the watermarker means no share is attempted; a
                            // toast and a failure log are produced instead.
                            if (watermarkedBitmap != null) {
                                ShareFactory.create(presenter.getContext())
                                        .getSystemType()
                                        .createBuilder(ISystemType.Type.IMG)
                                        .setText(presenter.getString(R.string.share_dialog_title))
                                        .setBitmap(watermarkedBitmap)
                                        .setTitle(presenter.getString(R.string.share_content_text))
                                        .share(new ShareBuilder.ShareCallback() {
                                            @Override
                                            public final void onSuccess() {
                                                FeedEventReporter.logShareSuccess(feed);
                                                // The in-memory forward count goes up by one, for
                                                // example from 4 to 5, and its formatted form is
                                                // written to countView. The view is then made
                                                // visible even if it was hidden before.
                                                feed.getCount().forwardCount++;
                                                countView.setText(CountFormatter.format(feed.getCount().forwardCount));
                                                countView.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public final void onFailure() {
                                                KwaiToast.error(presenter.getContext(),
                                                        R.string.toast_share_failed).show();
                                            }
                                        });
                            } else {
                                KwaiToast.error(presenter.getContext(),
                                        R.string.toast_share_failed).show();
                                FeedEventReporter.logShareFailure(feed, new RuntimeException("water marker failure"));
                            }
                        } else {
                            // Non-image media goes to the same IMG share builder, but as a file
                            // instead of a bitmap.
                            ShareFactory.create(presenter.getContext())
                                    .getSystemType()
                                    .createBuilder(ISystemType.Type.IMG)
                                    .setText(presenter.getString(R.string.share_dialog_title))
                                    .setFile(imageFile)
                                    .setTitle(presenter.getString(R.string.share_content_text))
                                    .share(new ShareBuilder.ShareCallback() {
                                        @Override
                                        public final void onSuccess() {
                                            FeedEventReporter.logShareSuccess(feed);
                                            feed.getCount().forwardCount++;
                                            countView.setText(CountFormatter.format(feed.getCount().forwardCount));
                                            countView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public final void onFailure() {
                                            KwaiToast.error(presenter.getContext(),
                                                    R.string.toast_share_failed).show();
                                            progressDialog.dismissAllowingStateLoss();
                                        }
                                    });
                        }
                        // Reached at the end of both media branches, whether the share was started
                        // or the watermark failed, so the dialog is closed there.
                        progressDialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public final void onFailure() {
                        KwaiToast.error(presenter.getContext(),
                                R.string.toast_share_failed).show();
                        FeedEventReporter.logShareFailure(feed, new RuntimeException("share download image failure"));
                        progressDialog.dismissAllowingStateLoss();
                    }
                });
    }
}
