/*
 * Binds the canvas panel's content layout to its presenter through the ViewProxy base, adding no
 * views, listeners or behaviour of its own.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasPannelContentPresenter;

public class CanvasPannelContentViewProxy extends ViewProxy<CanvasPannelContentPresenter, View> {

  public CanvasPannelContentViewProxy(BaseFragment host, int layoutId) {
    super(host, layoutId);
  }
}
