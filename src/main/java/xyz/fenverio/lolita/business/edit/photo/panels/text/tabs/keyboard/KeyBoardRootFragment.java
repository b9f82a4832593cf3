/*
 * Hosts the text editor's keyboard tab: the layout supplies the root view, and initObjects pairs a
 * view proxy on that root with a new presenter that is not kept here.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.presenter.KeyBoardRootPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.viewproxy.KeyBoardRootViewProxy;

public class KeyBoardRootFragment extends BaseFragment {

  @Override public int getLayoutResId() {
    return R.layout.edit_text_keyboard_fragment_layout;
  }

  @Override public void initObjects() {
    KeyBoardRootViewProxy viewProxy =
        new KeyBoardRootViewProxy(this, R.id.edit_text_key_board_root);
    new KeyBoardRootPresenter(viewProxy);
  }
}
