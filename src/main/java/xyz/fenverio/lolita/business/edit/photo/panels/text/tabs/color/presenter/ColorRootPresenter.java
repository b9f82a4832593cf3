/*
 * Presenter for the color tab's root view; its onCreate only runs the base presenter's setup and
 * adds nothing of its own.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRootViewProxy;

public class ColorRootPresenter extends BasePresenter<ColorRootViewProxy> {

  public ColorRootPresenter(ColorRootViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
