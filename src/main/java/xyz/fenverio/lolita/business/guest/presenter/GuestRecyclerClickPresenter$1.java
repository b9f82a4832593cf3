/*
 * Shares one feed item once a permission request has completed. onPermissionResult first logs a
 * share event. It then either reports the refusal and hands the denied entries to a dialog helper,
 * or shows a progress dialog and downloads the item's media. The download callback picks a share
 * path from the photo's stored type: an image is decoded and watermarked into a bitmap, a GIF is
 * shared as the downloaded file, and a video goes through a video share builder. A successful
 * share raises the feed's forward count in place and writes it to the captured count view, so the
 * feed object and that view stay in step.
 */
package xyz.fenverio.lolita.business.guest.presenter;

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
import xyz.fenverio.lolita.business.guest.event.GuestEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.file.FileUtils2.BitmapUtils;
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * Permission callback built for each share click. Its four final fields are the state that every
 * nested download and share callback reads through the outer instance.
 */
public final class GuestRecyclerClickPresenter$1 extends SimplePermissionCallback {
    final GuestRecyclerClickPresenter presenter;
    final Feed feed;
    final BaseActivity activity;
    /**
     * Text view that shows the share count. Only a share success callback updates it and makes it
     * visible.
     */
    final TextView countView;

    public GuestRecyclerClickPresenter$1(GuestRecyclerClickPresenter presenter, Feed feed, BaseActivity activity, TextView countView) {
        super();
        this.presenter = presenter;
        this.feed = feed;
        this.activity = activity;
        this.countView = countView;
    }

    @Override
    public final void onPermissionResult(List<AuthorizationInfo> permissionInfos) {
        Feed feed = this.feed;
        // Logged before the permission check, so every result, granted or refused, produces one
        // share event. The type is compared against enum ordinals because the photo stores its
        // type as an int. The URL params are a fixed JSON string with zero timings and an empty
        // failure reason. Formatting is pinned to Locale.ENGLISH so the output does not depend on
        // the device locale.
        KwaiEvent.getIns().legacy().shareEvent().status(1).contentType((feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) ? 2 : 3).authorId(feed.getUser().getId()).photoId(feed.getPhoto().photoId).expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "").urlParams(String.format(Locale.ENGLISH, "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}", (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) ? "video" : "image", "0", "0", "0", "0", "", "-9999", false)).log();
        // On refusal nothing is downloaded. A failure is logged, a toast is shown, and this same
        // callback is passed to the helper together with the denied entries and the refusal
        // message.
        if(hasRefusePermission(permissionInfos)) {
            GuestEventLogger.logShareFailure(feed, new RuntimeException("permission refuse"));
            KwaiToast.error(this.presenter.getContext(), R.string.toast_share_failed).show();
            new PermissionDialogHelper(this.activity).handleDeniedPermissions(this, permissionInfos, this.presenter.getString(R.string.dialog_create_permission_refuse));
            return;
        }
        // Shown before the download starts. Each path of the download callback reaches
        // dismissAllowingStateLoss, which does not throw when the activity state has already been
        // saved.
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.show(this.activity.getSupportFragmentManager(), "progress_dialog");
        // The URI comes from ImageUrls for this feed. The callback answers with either the
        // downloaded file or a failure.
        ImageDownloader.download2(ImageUrls.getUri(feed), new ImageDownloader.DownloadCallback() {
            @Override
            public final void onSuccess(File f) {
                // In the image branch the file is decoded to a bitmap and a watermark is drawn
                // onto it before sharing. Only a null from the watermark step is checked, and it
                // is reported as a failed share.
                if(GuestRecyclerClickPresenter$1.this.feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                    Bitmap tempBitmap = BitmapUtils.decodeBitmap(f);
                    tempBitmap = WaterMarker.addWatermark(GuestRecyclerClickPresenter$1.this.presenter.getContext(), tempBitmap);
                    if(tempBitmap == null) {
                        KwaiToast.error(GuestRecyclerClickPresenter$1.this.presenter.getContext(), R.string.toast_share_failed).show();
                        GuestEventLogger.logShareFailure(GuestRecyclerClickPresenter$1.this.feed, new RuntimeException("water marker failure"));
                    }
                    else {
                        // The watermarked bitmap, not the downloaded file, is what gets shared
                        // here.
                        ShareFactory.create(GuestRecyclerClickPresenter$1.this.presenter.getContext()).getSystemType().createBuilder(ISystemType.Type.IMG).setText(GuestRecyclerClickPresenter$1.this.presenter.getString(R.string.share_dialog_title)).setBitmap(tempBitmap).setTitle(GuestRecyclerClickPresenter$1.this.presenter.getString(R.string.share_content_text)).share(new ShareBuilder.ShareCallback() {
                        @Override
                        public final void onSuccess() {
                            GuestEventLogger.logShareSuccess(GuestRecyclerClickPresenter$1.this.feed);
                            // The share count is raised locally only after the share callback
                            // reports success, and the count view is made visible.
                            int shareCount = GuestRecyclerClickPresenter$1.this.feed.getCount().forwardCount + 1;
                            GuestRecyclerClickPresenter$1.this.feed.getCount().forwardCount = shareCount;
                            GuestRecyclerClickPresenter$1.this.countView.setText(CountFormatter.format(shareCount));
                            GuestRecyclerClickPresenter$1.this.countView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public final void onFailure() {
                            // A share failure in the image branch only shows a toast. The progress
                            // dialog is still closed by the step after the type branches.
                            KwaiToast.error(GuestRecyclerClickPresenter$1.this.presenter.getContext(), R.string.toast_share_failed).show();
                        }
                    });
                    }
                }
                else if(GuestRecyclerClickPresenter$1.this.feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
                    // In the GIF branch the downloaded file is shared as it is, with the image
                    // share type, so no bitmap is decoded and no watermark is applied.
                    ShareFactory.create(GuestRecyclerClickPresenter$1.this.presenter.getContext()).getSystemType().createBuilder(ISystemType.Type.IMG).setText(GuestRecyclerClickPresenter$1.this.presenter.getString(R.string.share_dialog_title)).setFile(f).setTitle(GuestRecyclerClickPresenter$1.this.presenter.getString(R.string.share_content_text)).share(new ShareBuilder.ShareCallback() {
                        @Override
                        public final void onSuccess() {
                            GuestEventLogger.logShareSuccess(GuestRecyclerClickPresenter$1.this.feed);
                            // Same local count bump as in the image branch. For example, a
                            // forwardCount of 41 becomes 42, is stored back on the feed and is
                            // shown through CountFormatter.
                            int shareCount = GuestRecyclerClickPresenter$1.this.feed.getCount().forwardCount + 1;
                            GuestRecyclerClickPresenter$1.this.feed.getCount().forwardCount = shareCount;
                            GuestRecyclerClickPresenter$1.this.countView.setText(CountFormatter.format(shareCount));
                            GuestRecyclerClickPresenter$1.this.countView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public final void onFailure() {
                            KwaiToast.error(GuestRecyclerClickPresenter$1.this.presenter.getContext(), R.string.toast_share_failed).show();
                            progressDialog.dismissAllowingStateLoss();
                        }
                    });
                }
                else if(GuestRecyclerClickPresenter$1.this.feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    // In the video branch the file goes to a video-type builder through
                    // replaceFile rather than setFile.
                    ShareFactory.create(GuestRecyclerClickPresenter$1.this.presenter.getContext()).getSystemType().createBuilder(ISystemType.Type.VIDEO).setText(GuestRecyclerClickPresenter$1.this.presenter.getString(R.string.share_dialog_title)).replaceFile(f).setTitle(GuestRecyclerClickPresenter$1.this.presenter.getString(R.string.share_content_text)).share(new ShareBuilder.ShareCallback() {
                        @Override
                        public final void onSuccess() {
                            GuestEventLogger.logShareSuccess(GuestRecyclerClickPresenter$1.this.feed);
                            // Same count bump as the other branches, so all three share types keep
                            // the feed and the view in step.
                            int shareCount = GuestRecyclerClickPresenter$1.this.feed.getCount().forwardCount + 1;
                            GuestRecyclerClickPresenter$1.this.feed.getCount().forwardCount = shareCount;
                            GuestRecyclerClickPresenter$1.this.countView.setText(CountFormatter.format(shareCount));
                            GuestRecyclerClickPresenter$1.this.countView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public final void onFailure() {
                            KwaiToast.error(GuestRecyclerClickPresenter$1.this.presenter.getContext(), R.string.toast_share_failed).show();
                            progressDialog.dismissAllowingStateLoss();
                        }
                    });
                }

                // Runs as soon as the branch returns from its share call, whether or not that
                // share has reported back yet. For a type other than image, GIF or video, nothing
                // is shared and closing the dialog is the only effect.
                progressDialog.dismissAllowingStateLoss();
            }

            @Override
            public final void onFailure() {
                // On download failure a toast is shown, a failure is logged and the dialog is
                // closed. No share is attempted.
                KwaiToast.error(GuestRecyclerClickPresenter$1.this.presenter.getContext(), R.string.toast_share_failed).show();
                GuestEventLogger.logShareFailure(GuestRecyclerClickPresenter$1.this.feed, new RuntimeException("share download image failure"));
                progressDialog.dismissAllowingStateLoss();
            }
        });
    }
}
