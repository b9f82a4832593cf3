/*
 * Collects timings and image details for one image request into an ImageLoadMetrics.
 * onRequestStart stores the request id, and the decode producer's start records a clock mark.
 * Successful network-fetch and decode events then copy values from the producer's extra map into
 * the metrics. Success events are matched against the stored id. requiresExtraMap returns true, so
 * these maps are supplied.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.listener;

import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;

/**
 * Fills an ImageLoadMetrics from producer events. Only events whose request id equals the stored
 * request id are recorded.
 */
public final class ImageMetricsListener extends BaseRequestListener {

    private ImageLoadMetrics metrics;

    public ImageMetricsListener(ImageLoadMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public final void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
        super.onRequestStart(request, callerContext, requestId, isPrefetch);
        // Success events are compared with this id, so events from another request reaching this
        // listener are not recorded.
        this.metrics.requestId = requestId;
    }

    /**
     * 这里拿到了时间的开始时间，方便计算出解码消耗了多少时间
     */
    @Override
    public final void onProducerStart(String requestId, String producerName) {
        super.onProducerStart(requestId, producerName);
        // The mark comes from elapsedRealtime, the same clock read when decode finishes. The name
        // match here ignores case, while the finish handler compares exactly.
        if ("DecodeProducer".equalsIgnoreCase(producerName)) {
            this.metrics.startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
        super.onProducerFinishWithSuccess(requestId, producerName, extraMap);
        // Nothing is recorded when the id differs or the event carries no extra map.
        if (TextUtils.equals(this.metrics.requestId, requestId) && extraMap != null) {
            if (TextUtils.equals(producerName, "NetworkFetchProducer")) {
                try {
                    // Long.valueOf throws on a missing or non-numeric fetch_time, and the catch
                    // then keeps the previous fetchTimeMs.
                    this.metrics.fetchTimeMs = Long.valueOf(extraMap.get("fetch_time"));
                } catch (Exception e) {
                    // 解析失败时保留原值
                }
                this.metrics.imageSize = extraMap.get("image_size");
            }
            if (TextUtils.equals(producerName, "DecodeProducer")) {
                try {
                    // Decode time is now minus the queue wait minus the decode start. For example,
                    // now 5000, queueTime 40 and startTime 4900 give 60 ms; a missing queueTime
                    // throws and keeps the old decodeMs.
                    this.metrics.decodeMs = SystemClock.elapsedRealtime()
                            - Long.valueOf(extraMap.get("queueTime")) - this.metrics.startTime;
                } catch (Exception e) {
                    // 解析失败时保留原值
                }
                this.metrics.imageFormat = extraMap.get("imageFormat");
                this.metrics.requestedSize = extraMap.get("requestedImageSize");
            }
        }
    }

    @Override
    public final boolean requiresExtraMap(String requestId) {
        // Returning true asks the pipeline to build extra maps for every request, which the
        // success handler depends on.
        return true;
    }
}
