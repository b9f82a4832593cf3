/*
 * Supplies the text color tab's layout and, in initObjects, pairs a root view proxy and a recycler
 * view proxy with their own presenters, each proxy bound to a view id inside that layout.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRootPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRootViewProxy;

public class EditTextColorFragment extends BaseFragment {

  @Override
  public int getLayoutResId() {
    return R.layout.edit_text_color_picker_fragment_layout;
  }

  @Override
  public void initObjects() {
    // Each presenter is created from its view proxy and held only in a local variable, so the
    // fragment keeps no field for either of them.
    ColorRootViewProxy colorRootViewProxy = new ColorRootViewProxy(this,
        R.id.edit_text_color_root);
    ColorRootPresenter colorRootPresenter = new ColorRootPresenter(colorRootViewProxy);

    ColorRecyclerViewProxy colorRecyclerViewProxy = new ColorRecyclerViewProxy(this,
        R.id.edit_text_color_recycler_view);
    ColorRecyclerPresenter colorRecyclerPresenter = new ColorRecyclerPresenter(
        colorRecyclerViewProxy);
  }
}
