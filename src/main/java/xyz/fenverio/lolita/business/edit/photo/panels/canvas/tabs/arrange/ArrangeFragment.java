/*
 * Hosts the canvas panel's arrange tab. It supplies the tab's layout resource and, in initObjects,
 * wraps the scroll view found by its id in a view proxy. It then attaches a new presenter to that
 * proxy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.presenter.ArrangeScrollPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.viewproxy.ArrangeScrollViewProxy;

public class ArrangeFragment extends BaseFragment {
  @Override
  public int getLayoutResId() {
    return R.layout.edit_canvas_arrange_fragment_layout;
  }

  @Override
  public void initObjects() {
    ArrangeScrollViewProxy mArrangeScrollViewProxy =
        new ArrangeScrollViewProxy(this, R.id.arrange_scroll_view);
    new ArrangeScrollPresenter(mArrangeScrollViewProxy);
  }
}
