/*
 * Builds the font tab from three view proxy and presenter pairs: the font list, the network error
 * view and the progress bar. The load-data presenter is given the other two presenters, and each
 * of those gets a reference back to it, so all three can reach one another. The fragment keeps the
 * presenters in fields.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontLoadDataPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontNetworkPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontLoadDataViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontNetworkViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontRecyclerViewProxy;

public class EditTextFontFragment extends BaseFragment {

  private EditTextFontLoadDataPresenter loadDataPresenter;
  private EditTextFontRecyclerPresenter recyclerPresenter;
  private EditTextFontNetworkPresenter networkPresenter;

  @Override
  public int getLayoutResId() {
    return R.layout.edit_text_font_fragment_layout;
  }

  @Override
  public void initObjects() {
    EditTextFontRecyclerViewProxy recyclerViewProxy = new EditTextFontRecyclerViewProxy(this,
        R.id.edit_text_font_recycler_view);
    recyclerPresenter = new EditTextFontRecyclerPresenter(recyclerViewProxy);
    EditTextFontNetworkViewProxy networkViewProxy = new EditTextFontNetworkViewProxy(this,
        R.id.edit_text_font_network_error);
    networkPresenter = new EditTextFontNetworkPresenter(networkViewProxy);
    EditTextFontLoadDataViewProxy loadDataViewProxy = new EditTextFontLoadDataViewProxy(this,
        R.id.edit_text_font_progress_bar);
    // This presenter is created last because its constructor takes the recycler and network
    // presenters, which must already exist.
    loadDataPresenter = new EditTextFontLoadDataPresenter(loadDataViewProxy, recyclerPresenter,
        networkPresenter);
    // The back references are assigned only after construction, so they are still unset while the
    // recycler and network presenter constructors run.
    recyclerPresenter.mLoadDataPresenter = loadDataPresenter;
    networkPresenter.mLoadDataPresenter = loadDataPresenter;
  }
}
