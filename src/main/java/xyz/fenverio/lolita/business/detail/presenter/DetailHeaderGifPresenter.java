/*
 * Header presenter for GIF photos. After the base class sizes the header, it loads the thumbnail
 * url into the proxy's KwaiImageView with animations off, then logs a simple video stat.
 * toggleAnimation is a static helper that flips an Animatable between running and stopped and sets
 * a companion view's visibility to match.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderGifViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 详情页头部 GIF 类型的 Presenter
 */
public class DetailHeaderGifPresenter
    extends BaseDetailHeaderItemPresenter<DetailHeaderGifViewProxy> {

  public DetailHeaderGifPresenter(DetailHeaderGifViewProxy view, Feed feed, int tabId,
      String source) {
    super(view, feed, tabId, source);
  }

  @Override
  public void onCreate() {
    // super.onCreate already binds the content, so the stat is logged after the image request has
    // been issued.
    super.onCreate();

    // 立即记录统计
    FeedEventLogger.logVideoStatSimple(mTabId, mFeed);
  }

  /** 绑定显示的内容，这里是GIF */
  @Override
  protected final void onBindContent() {
    KwaiImageView gifView = mView.mKwaiImageView;
    // Autoplay is off, so the animation does not start by itself on load. The request is resized
    // to the scaled mWidth by mHeight.
    KwaiImg.with(gifView)
        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setAutoPlayAnimations(false)
        .setResizeOptions(new ResizeOptions(mWidth, mHeight))
        .load(mThumbnailUrlStr)
        .into(gifView);
  }

  /** 切换GIF动画的播放或暂停，并同步设置 view 的可见性 */
  public static void toggleAnimation(View view, Animatable animatable) {
    // A null animatable leaves both the animation and the view untouched.
    if (animatable == null) {
      return;
    }
    // The view is visible while the animation is stopped and invisible while it runs.
    if (animatable.isRunning()) {
      animatable.stop();
      view.setVisibility(View.VISIBLE);
    } else {
      animatable.start();
      view.setVisibility(View.INVISIBLE);
    }
  }
}
