/*
 * Hosts the canvas ratio tab: it inflates the ratio layout and, in initObjects, binds a view proxy
 * to the ratio button root and creates a presenter over that proxy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.presenter.RatioGroupPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.viewproxy.RatioGroupViewProxy;

public class RatioFragment extends BaseFragment {
  @Override
  public int getLayoutResId() {
    return R.layout.edit_canvas_ratio_fragment_layout;
  }

  @Override
  public void initObjects() {
    super.initObjects();
    RatioGroupViewProxy ratioGroupViewProxy =
        new RatioGroupViewProxy(this, R.id.ratio_btn_root);
    // The presenter is not stored in a field; only this constructor call links it to the proxy.
    new RatioGroupPresenter(ratioGroupViewProxy);
  }
}
