/*
 * Binds the crop-time panel's root content view to CropTimeContentPresenter through the library's
 * ViewProxy, adding nothing beyond the base constructor.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimeContentPresenter;

public class CropTimeContentViewProxy extends ViewProxy<CropTimeContentPresenter, View> {

  /**
   * 唯一的构造器
   */
  public CropTimeContentViewProxy(BaseFragment baseFragment, int viewId) {
    super(baseFragment, viewId);
  }
}
