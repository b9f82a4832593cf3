/*
 * Hosts the editor's tool bar: it supplies the bar's layout and, when objects are initialized,
 * builds a presenter around a view proxy bound to the bar's view.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.tools;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.presenter.ToolPanelPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.viewproxy.ToolPanelViewProxy;

public class ToolPanelFragment extends BaseFragment implements IBaseView {

  @Override
  public int getLayoutResId() {
    return R.layout.edit_tools_pannel_fragment_layout;
  }

  @Override
  public void initObjects() {
    new ToolPanelPresenter(new ToolPanelViewProxy(this, R.id.edit_tools_bar));
  }
}
