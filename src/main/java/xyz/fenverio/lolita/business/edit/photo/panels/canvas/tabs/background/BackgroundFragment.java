/*
 * Supplies the canvas background tab's layout and, on initialisation, binds a ColorPickerViewProxy
 * to the background colour list view and passes it to a new ColorPickerPresenter.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.presenter.ColorPickerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.viewproxy.ColorPickerViewProxy;

public class BackgroundFragment extends BaseFragment {

  @Override
  public int getLayoutResId() {
    return R.layout.edit_canvas_background_fragment_layout;
  }

  @Override
  public void initObjects() {
    ColorPickerViewProxy viewProxy = new ColorPickerViewProxy(this, R.id.background_color_recycler_view);
    // No reference to the presenter is kept here; it is created from the proxy alone.
    new ColorPickerPresenter(viewProxy);
  }
}
