/*
 * Checks that a feed's photo carries the media data the client needs. Each check returns false at
 * the first problem and reports it to Bugly as a caught exception tagged with the photo id. The
 * checks cover thumbnails, the high entry of the multi-rate set and the high entry of the
 * watermark multi-rate set. isValidFeed chains all three, while the recognizers call the thumbnail
 * and multi-rate checks directly for non-video photos. A null feed fails without a report, but a
 * null photo is reported.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.validator;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * 验证 feed 的合法性
 */
public final class FeedValidator {
    /**
     * 验证单个 feed, 多码率与水印信息是否有效
     *
     * @return 如果验证失败返回 false
     */
    public static boolean isValidFeed(Feed feed) {
        // Short-circuit order means only the first failing check reports. For example, a feed
        // without multi-rate data never has its watermark or thumbnails examined.
        return hasValidMultiRate(feed) && hasValidWatermark(feed) && hasValidThumbnails(feed);
    }

    /**
     * 验证 Thumbnails 是否有效
     */
    public static boolean hasValidThumbnails(final Feed feed) {
        if (feed == null) return false;
        Feed.Photo photo = feed.getPhoto();
        if (photo != null) {
            if (photo.thumbnail == null || photo.thumbnail.isEmpty()) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " thumbnail list 为空")
                );
                return false;
            }
            // Each entry must be non-null and have a non-empty url, so one bad entry among good
            // ones still fails the feed.
            for (AvatarBean url : photo.thumbnail) {
                if (url == null) {
                    CrashReport.postCatchedException(
                            new RuntimeException("feed:" + photo.photoId + " thumbnail urlEntity 为空")
                    );
                    return false;
                }
                if (TextUtils.isEmpty(url.url)) {
                    CrashReport.postCatchedException(
                            new RuntimeException("feed:" + photo.photoId + " thumbnail url 为空")
                    );
                    return false;
                }
            }
        } else {
            CrashReport.postCatchedException(
                    new RuntimeException("feed: photo为空")
            );
            return false;
        }
        return true;
    }

    /**
     * 验证 MultipleRate 是否有效
     *
     * @return 多码率高分辨率信息是否正确
     */
    public static boolean hasValidMultiRate(final Feed feed) {
        if (feed == null) return false;
        Feed.Photo photo = feed.getPhoto();
        if (photo != null) {
            // Only multipleRate.high is examined here.
            Feed.MultipleRate multipleRate = photo.multipleRate;
            if (multipleRate == null) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率为空!")
                );
                return false;
            }

            Feed.PhotoSize highRate = multipleRate.high;
            if (highRate == null) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率中的high rate 为空!")
                );
                return false;
            }

            List<AvatarBean> urlEntities = highRate.urls;
            if (urlEntities == null || urlEntities.isEmpty()) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率中的high rate 中的URL列表为空!")
                );
                return false;
            }

            // A non-empty URL list is not enough: ImageUrls.getUri must also produce a URI with
            // non-empty text, so entries that yield no usable URI still fail.
            Uri highUri = ImageUrls.getUri(urlEntities);
            if (highUri == null || TextUtils.isEmpty(highUri.toString())) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率水印中的high rate 中的URL列表中的URI数据为空!")
                );
                return false;
            }
        } else {
            CrashReport.postCatchedException(
                    new RuntimeException("feed: photo为空")
            );
            return false;
        }
        return true;
    }

    /**
     * 验证 Watermark 是否有效
     *
     * @return 多码率水印高分辨率信息是否正确
     */
    private static boolean hasValidWatermark(final Feed feed) {
        // As in the other checks, a null feed returns false without a report.
        if (feed == null) return false;
        Feed.Photo photo = feed.getPhoto();
        if (photo != null) {
            Feed.MultipleRate watermark = photo.watermarkMulti;
            if (watermark == null) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率水印为空!")
                );
                return false;
            }

            Feed.PhotoSize highRate = watermark.high;
            if (highRate == null) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率水印中的high rate 为空!")
                );
                return false;
            }

            List<AvatarBean> urlEntities = highRate.urls;
            if (urlEntities == null || urlEntities.isEmpty()) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率水印中的high rate 中的URL列表为空!")
                );
                return false;
            }

            Uri highUri = ImageUrls.getUri(urlEntities);
            if (highUri == null || TextUtils.isEmpty(highUri.toString())) {
                CrashReport.postCatchedException(
                        new RuntimeException("feed:" + photo.photoId + " 多码率水印中的high rate 中的URL列表中的URI数据为空!")
                );
                return false;
            }
        } else {
            CrashReport.postCatchedException(
                    new RuntimeException("feed: photo为空")
            );
            return false;
        }
        return true;
    }
}
