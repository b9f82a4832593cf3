/*
 * Returns the fixed R.id values of five base views, and BaseViewController looks those views up by
 * them. The class and every method are final, so no subclass can change the ids.
 */
package com.kwai.android.widget.support.playerview.base;

import com.kwai.android.widget.R;

public final class BaseResourceSupplier implements IBaseResourceSupplier {

  @Override
  public final int getCoverImgResId() {
    return R.id.video_cover_img;
  }

  @Override
  public final int getLastFrameImgResId() {
    return R.id.video_last_frame_img;
  }

  @Override
  public final int getBackgroundImgResId() {
    return R.id.video_background_blur_img;
  }

  @Override
  public final int getTextureViewResId() {
    return R.id.video_texture_view;
  }

  @Override
  public final int getTextureAreaResId() {
    return R.id.video_texture_area;
  }
}
