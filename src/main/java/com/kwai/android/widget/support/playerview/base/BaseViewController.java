/*
 * Binds a controller to the base views of a KwaiPlayerView and loads images into them.
 * attachToPlayerView stores the player and reads its base resource supplier, then calls
 * inflateWidgetView, findViewsBySupplier, initViews and initListener in that order; the three
 * empty hooks are left for subclasses. Once attached, the load methods write into the cached
 * cover, background and last-frame views, and onNestedScrollOffsetChange scales and shifts the
 * texture area and the background.
 */
package com.kwai.android.widget.support.playerview.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;

public class BaseViewController<TEXTURE_VIEW extends View> implements
    IBaseViewController<TEXTURE_VIEW> {

  /**
   * Set by attachToPlayerView, like the view fields below; before attaching they are null, and the
   * methods that use them would throw NullPointerException.
   */
  protected KwaiPlayerView mPlayerView;

  protected TEXTURE_VIEW mVideoTexture;

  protected KwaiImageView mBackgroundImageView;

  protected KwaiImageView mCoverImageView;

  protected ImageView mLastFrameView;

  /**
   * 渲染区域
   */
  protected View mTextureArea;

  protected IBaseResourceSupplier mBaseResourceSupplier;

  public BaseViewController() {
  }

  @Override
  public void attachToPlayerView(KwaiPlayerView playerView) {
    mPlayerView = playerView;
    // The supplier must be read before findViewsBySupplier, which looks up every view by its ids;
    // inflateWidgetView runs before the lookups and hooks, so the views it adds are already in the
    // player's tree.
    mBaseResourceSupplier = playerView.getBaseResourceSupplier();
    inflateWidgetView();
    findViewsBySupplier(playerView);
    initViews();
    initListener();

  }

  /**
   * 初始化View
   */
  protected void initViews() {
  }

  /**
   * 初始化监听
   */
  @SuppressLint("ClickableViewAccessibility")
  protected void initListener() {
  }

  protected void findViewsBySupplier(KwaiPlayerView playerView) {
    // Unchecked cast due to erasure: a mismatched view type surfaces only where a caller uses it
    // as TEXTURE_VIEW.
    mVideoTexture = (TEXTURE_VIEW) playerView
        .findViewById(mBaseResourceSupplier.getTextureViewResId());
    mLastFrameView = (ImageView) playerView
        .findViewById(mBaseResourceSupplier.getLastFrameImgResId());
    mBackgroundImageView = (KwaiImageView) playerView
        .findViewById(mBaseResourceSupplier.getBackgroundImgResId());
    mCoverImageView = (KwaiImageView) playerView
        .findViewById(mBaseResourceSupplier.getCoverImgResId());
    mTextureArea = playerView.findViewById(mBaseResourceSupplier.getTextureAreaResId());
  }

  @Override
  public void loadCoverImg(String coverImg) {
    // Passes an aspect ratio of 0 and no listeners to the full overload.
    loadCoverImg(coverImg, 0, null, null);
  }

  @Override
  public void loadCoverImg(String coverImg, float aspectRatio) {
    loadCoverImg(coverImg, aspectRatio, null, null);
  }

  @Override
  public void loadCoverImg(String coverImg, float aspectRatio, RequestListener requestListener,
      ControllerListener<ImageInfo> controllerListener) {
    // The aspect ratio is applied to the view before the request is built.
    mCoverImageView.setAspectRatio(aspectRatio);
    // Cover loads stretch the image to the view bounds (FIT_XY), use the full cache, allow local
    // thumbnail previews, and retry on failure.
    KwaiImg.with(mCoverImageView)
        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setLocalThumbnailPreviewsEnabled(true)
        .setPriority(Priority.HIGH)
        .setRetryEnable(true)
        .setRequestListener(requestListener)
        .setControllerListener(controllerListener)
        .load(coverImg)
        .into(mCoverImageView);
  }

  @Override
  public void loadBackgroundImg(String coverImg) {
    loadBackgroundImg(coverImg, null, null);
  }

  @Override
  public void loadBackgroundImg(String backgroundImg,
      RequestListener requestListener,
      ControllerListener<ImageInfo> controllerListener) {
    // Background loads crop to fill the view and blur the decoded image through BlurPostProcessor
    // before it is shown; unlike cover loads, they set no aspect ratio.
    KwaiImg.with(mBackgroundImageView)
        .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setPostProcessor(new BlurPostProcessor(25, mBackgroundImageView.getContext()))
        .setPriority(Priority.HIGH)
        .setRequestListener(requestListener)
        .setControllerListener(controllerListener)
        .setRetryEnable(true)
        .load(backgroundImg)
        .into(mBackgroundImageView);
  }

  @Override
  public void loadLastFrameImg(Bitmap bmp) {
    // A recycled bitmap cannot be drawn, so it is treated like null and the last frame is cleared.
    if (bmp == null || bmp.isRecycled()) {
      mLastFrameView.setImageDrawable(null);
      return;
    }
    mLastFrameView.setImageBitmap(bmp);
  }

  @Override
  public View getTextureArea() {
    return mTextureArea;
  }

  @Override
  public void onNestedScrollOffsetChange(int offset) {
    // The offset is taken relative to the player height. Example: height 1000 and offset 200 give
    // scale 1.2 and translationY -100; integer division drops halves, so offset 3 gives -1. The
    // background scales only vertically, while the texture area scales on both axes.
    float scale = 1 + offset * 1.0f / mPlayerView.getHeight();
    int translationY = -offset / 2;
    mTextureArea.setScaleX(scale);
    mTextureArea.setScaleY(scale);
    mTextureArea.setTranslationY(translationY);
    mBackgroundImageView.setScaleY(scale);
    mBackgroundImageView.setTranslationY(translationY);
  }

  @Override
  public TEXTURE_VIEW getTexture() {
    return mVideoTexture;
  }

  @Override
  public void detachFromPlayerView(KwaiPlayerView playerView) {
  }

  /**
   * 将WidgetView填充至PlayerView
   */
  protected void inflateWidgetView() {

  }
}
