/*
 * Sets up the color swatch RecyclerView. Its initObjects creates the color picker adapter, sends
 * picks to the presenter and lays the items out in a horizontal row with spacing between them.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy;

import android.support.v7.widget.LinearLayoutManager;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.decoration.SpaceDecoration;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRecyclerPresenter;

public class ColorRecyclerViewProxy extends ViewProxy<ColorRecyclerPresenter, KwaiRecyclerView> {

  public ColorPickerAdapter mColorPickerAdapter;

  public ColorRecyclerViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void initObjects() {
    mColorPickerAdapter = new ColorPickerAdapter(getContext());
    // Swatch taps reach ColorRecyclerPresenter.onColorPicked through this listener. The presenter
    // later fills and refreshes this same adapter through the public field.
    mColorPickerAdapter.listener = mPresenter;
    mView.setAdapter(mColorPickerAdapter);
    // The orientation is horizontal and not reversed, so the swatches run in one row from the
    // start edge.
    KwaiLinearLayoutManager layoutManager = new KwaiLinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    layoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    mView.addItemDecoration(new SpaceDecoration());
    mView.setLayoutManager(layoutManager);
  }
}
