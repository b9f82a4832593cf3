/*
 * Hosts the canvas panel. After the panel layout is set up, it wires one view proxy for the
 * content area and one for the tab bar. Each proxy is bound to its own presenter, which drives it
 * from then on.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasPannelContentPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasTabBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasPannelContentViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasTabBarViewProxy;

public class CanvasFragment extends BaseFragment {

  @Override
  public int getLayoutResId() {
    return R.layout.edit_canvas_pannel_fragment_layout;
  }

  @Override
  public void initObjects() {

    CanvasPannelContentViewProxy contentViewProxy = new CanvasPannelContentViewProxy(
            this, R.id.canvas_pannel_content
    );
    new CanvasPannelContentPresenter(contentViewProxy);

    CanvasTabBarViewProxy tabBarViewProxy = new CanvasTabBarViewProxy(
            this, R.id.canvas_tab_bar
    );
    new CanvasTabBarPresenter(tabBarViewProxy);
  }
}
