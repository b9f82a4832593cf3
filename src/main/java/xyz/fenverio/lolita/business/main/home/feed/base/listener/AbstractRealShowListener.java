/*
 * Runs the parent's real-show reporting when the final image is set, then calls onRealShow, so
 * subclasses can react to a displayed cover; because onFinalImageSet is final, subclasses cannot
 * change that order.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.listener;

import android.graphics.drawable.Animatable;

import com.facebook.imagepipeline.image.ImageInfo;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;

public abstract class AbstractRealShowListener extends RealShowListener {

    public AbstractRealShowListener(Feed feed, ImageLoadMetrics metrics, int tabID) {
        super(feed, metrics, tabID);
    }

    /**
     * 图片最终显示并上报后回调
     */
    public abstract void onRealShow();

    @Override
    public final void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // The parent reports first, or logs that the tab is not current, and onRealShow is then
        // called after either branch, as long as the parent does not throw.
        super.onFinalImageSet(id, imageInfo, animatable);
        onRealShow();
    }
}
