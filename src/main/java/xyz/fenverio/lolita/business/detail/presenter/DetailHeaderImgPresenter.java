/*
 * Header presenter for still images. It loads the thumbnail url, resized to the scaled header
 * size, into the proxy's KwaiImageView and logs a simple video stat right after creation.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderImgViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 详情页头部图片类型的 Presenter
 */
public class DetailHeaderImgPresenter
    extends BaseDetailHeaderItemPresenter<DetailHeaderImgViewProxy> {

  public DetailHeaderImgPresenter(DetailHeaderImgViewProxy view, Feed feed, int tabId,
      String source) {
    super(view, feed, tabId, source);
  }

  @Override
  public void onCreate() {
    // super.onCreate computes the size and url and binds the image, so the stat goes out after
    // loading has been requested.
    super.onCreate();

    // 立即记录统计
    FeedEventLogger.logVideoStatSimple(mTabId, mFeed);
  }

  /** 绑定海报图片 */
  @Override
  protected final void onBindContent() {
    KwaiImageView kwaiImageView = mView.mView;
    // FIT_XY stretches the image to the view, whose height the base class has already set from the
    // photo's aspect ratio.
    KwaiImg.with(kwaiImageView)
        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setAutoPlayAnimations(false)
        .setResizeOptions(new ResizeOptions(mWidth, mHeight))
        .load(mThumbnailUrlStr)
        .into(kwaiImageView);
  }
}
