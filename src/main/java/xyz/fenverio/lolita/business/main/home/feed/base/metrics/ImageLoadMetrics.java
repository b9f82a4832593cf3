package xyz.fenverio.lolita.business.main.home.feed.base.metrics;

import android.os.SystemClock;
import android.text.TextUtils;

import com.velbeno.gifshow.log.utils.LogBatchUtils;

import java.util.List;

/**
 * Collects cover-image timings, size, format and resolution for one feed item at a given list
 * position; buildReport turns them into a RealShowLogParams.
 */
public final class ImageLoadMetrics {

    // 数据上报的位置position
    private int position;
    // 计算解码耗时的起始时间
    public long startTime = SystemClock.elapsedRealtime();
    // 图片请求的 id
    public String requestId;
    // 下载图片消耗的时间
    public long fetchTimeMs;
    // 图片大小
    public String imageSize = "";
    // 图片编码
    public String imageFormat = "";
    // 分辨率
    public String requestedSize = "";
    public long decodeMs;

    public ImageLoadMetrics(int position) {
        this.position = position;
    }

    public final RealShowLogParams buildReport() {
        return new RealShowLogParams(resolveFormatName(),
                fetchTimeMs,
                requestedSize,
                decodeMs,
                getImageSizeKb(),
                this.position);
    }

    private String resolveFormatName() {
        if (TextUtils.isEmpty(imageFormat)) {
            return "";
        }
        // Returns the file extension of the format whose name equals imageFormat. It falls back to
        // the raw imageFormat when the list is empty or nothing matches.
        List<com.facebook.imageformat.ImageFormat> allDescriptions =
                com.facebook.imageformat.DefaultImageFormats.getDefaultFormats();
        if (LogBatchUtils.isEmpty(allDescriptions)) {
            return imageFormat;
        }
        // 在列表中查找与 imageFormat 对应的项
        for (com.facebook.imageformat.ImageFormat description : allDescriptions) {
            if (TextUtils.equals(imageFormat, description.getName())) {
                return description.getFileExtension();
            }
        }
        return imageFormat;
    }

    // 获取图片的大小（除以 1000）
    private long getImageSizeKb() {
        try {
            // Integer division truncates, so "153600" gives 153. Null, empty or non-numeric text
            // gives 0.
            return Long.valueOf(imageSize) / 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
