/*
 * View proxy for the keyboard tab's root view; setListener is overridden with an empty body, so no
 * listeners are attached here.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.presenter.KeyBoardRootPresenter;

public class KeyBoardRootViewProxy extends ViewProxy<KeyBoardRootPresenter, View> {
  public KeyBoardRootViewProxy(BaseFragment baseFragment, int layout) {
    super(baseFragment, layout);
  }

  @Override
  public void setListener() {
  }
}
