/*
 * Binds the color tab's root view, found by id through the fragment, to a ColorRootPresenter and
 * adds no setup of its own.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRootPresenter;

public class ColorRootViewProxy extends ViewProxy<ColorRootPresenter, View> {

  public ColorRootViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }
}
