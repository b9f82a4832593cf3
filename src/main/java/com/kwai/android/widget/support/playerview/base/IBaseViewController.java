/*
 * Declares what a base controller offers: loading cover, background and last-frame images,
 * reacting to nested scroll offsets, exposing the texture view and its area, and the attach and
 * detach pair that KwaiPlayerView calls.
 */
package com.kwai.android.widget.support.playerview.base;

import android.graphics.Bitmap;
import android.view.View;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;

public interface IBaseViewController<TEXTURE_VIEW extends View> {

  /**
   * 封面
   *
   * @param coverImg 封面uri or url
   */
  void loadCoverImg(String coverImg);

  void loadCoverImg(String coverImg, float aspectRatio);

  void loadCoverImg(String coverImg, float aspectRatio, RequestListener requestListener,
      ControllerListener<ImageInfo> controllerListener);

  /**
   * 背景
   *
   * @param coverImg 背景uri or url
   */
  void loadBackgroundImg(String coverImg);

  /**
   * 用于监听加载背景图情况用
   */
  void loadBackgroundImg(String backgroundImg,
      RequestListener requestListener,
      ControllerListener<ImageInfo> controllerListener);


  /**
   * 最后一帧画面
   */
  void loadLastFrameImg(Bitmap bmp);

  /**
   * 嵌套滚动偏移变化时缩放并平移渲染区域
   */
  void onNestedScrollOffsetChange(int offset);

  /**
   * Texture
   *
   * @return TEXTURE_VIEW Texture View
   */
  TEXTURE_VIEW getTexture();

  /**
   * 获取渲染区域
   *
   * @return 渲染区域
   */
  View getTextureArea();

  /**
   * KwaiPlayerView calls this during construction, after a new widget supplier is set, and when a
   * custom controller is set.
   */
  void attachToPlayerView(KwaiPlayerView playerView);

  /**
   * Called on the current controller before it is reattached or replaced.
   */
  void detachFromPlayerView(KwaiPlayerView playerView);
}
