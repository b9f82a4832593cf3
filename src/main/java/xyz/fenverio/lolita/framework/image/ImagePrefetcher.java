/*
 * Warms the disk cache with feed photo thumbnails, requested one after another at a size scaled to
 * the screen width. prefetchAll replaces the contents of pendingFeeds and starts a chain. Each
 * prefetchNext call issues one request, and its success or failure callback polls the next feed
 * and continues. The chain ends when the queue is empty. pendingFeeds is shared between the
 * caller's thread and the pool threads that run the callbacks.
 */
package xyz.fenverio.lolita.framework.image;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.elnenia.android.lib.utils.L;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.foundation.concurrent.ThreadPools;
import com.kwai.android.image.KwaiImg;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/*使用说明
 * 通过{@link #prefetchAll}传入需要预取的{@link Feed}数据，
 * 如果列表已经存在数据，内部会自动清空，只预取当前新添加列表的数据
 * */
public final class ImagePrefetcher {

    private Context context;
    /**
     * Stays 0 if no WindowManager is available; every feed then scales to width 0 and is skipped.
     */
    private int screenWidth;
    /**
     * Concurrent because the caller and the subscriber callbacks on pool threads poll and change
     * it at the same time.
     */
    public ConcurrentLinkedQueue<Feed> pendingFeeds = new ConcurrentLinkedQueue<>();

    public ImagePrefetcher(Context context) {
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
    }

    /*预取的入口方法
    * 根据传入的{@link Feed}列表，内部清空等待预取的列表，之后以参数为依据构造待缓存的列表，最后从头开始预取图片*/
    public final void prefetchAll(List<Feed> feeds) {
        if (feeds == null || feeds.isEmpty()) return;
        pendingFeeds.clear();
        pendingFeeds.addAll(feeds);
        prefetchNext(pendingFeeds.poll());
    }

    // 预取一张图片之后递归调用此方法
    public final void prefetchNext(Feed feed) {
        if (feed == null) return;

        // 根据feed宽高比例和屏幕宽度确定预取大小
        double scale = screenWidth / (feed.getPhoto().width * 1.0f);
        int width = (int) (feed.getPhoto().width * scale);
        int height = (int) (feed.getPhoto().height * scale);
        if (width == 0 || height == 0) {
            // 如果尺寸为零尝试预取列表的下一个feed
            prefetchNext(pendingFeeds.poll());
            return;
        }

        DataSource<Void> prefetch = KwaiImg.with(context)
                .setPriority(Priority.LOW)
                .setResizeOptions(new ResizeOptions(width, height))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setLocalThumbnailPreviewsEnabled(true)
                .prefetchToDisk(ImageUrls.getUrl(feed.getPhoto().thumbnail));

        // When no DataSource is returned, no callback will poll the queue, so the chain stops here
        // and the remaining feeds wait for the next prefetchAll.
        if (prefetch != null) {
            // Callbacks run on the cached thread pool, so each following request is issued from a
            // pool thread.
            prefetch.subscribe(new BaseDataSubscriber<Void>() {
                @Override
                public void onNewResultImpl(DataSource<Void> dataSource) {
                    L.i("prefetch", "success:" + ImageUrls.getUrl(feed.getPhoto().thumbnail) + " size:" + pendingFeeds.size() + " name:" + Thread.currentThread().getName());
                    // 预取成功，预取列表的下一个feed，第一个预取成功之后会递归当前成功的回调
                    // 依次预取列表所有图片
                    prefetchNext(pendingFeeds.poll());
                }

                @Override
                public void onFailureImpl(DataSource<Void> dataSource) {
                    L.i("prefetch", "failure:" + ImageUrls.getUrl(feed.getPhoto().thumbnail) + " size:" + pendingFeeds.size() + " name:" + Thread.currentThread().getName());
                    // 预取失败，预取列表的下一个feed
                    prefetchNext(pendingFeeds.poll());
                }
            }, ThreadPools.getCachedPool());
        }
    }
}
