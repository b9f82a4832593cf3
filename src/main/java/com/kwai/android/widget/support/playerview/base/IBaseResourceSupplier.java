/*
 * Gives the view ids that BaseViewController uses to find its views in the player.
 */
package com.kwai.android.widget.support.playerview.base;

/**
 * 一些不可施动的资源
 */
public interface IBaseResourceSupplier {

  int getBackgroundImgResId();

  int getCoverImgResId();

  int getLastFrameImgResId();

  int getTextureViewResId();

  int getTextureAreaResId();
}
