/*
 * Shows a horizontal, scrollable list of colors whose item callbacks go to the presenter.
 * initObjects builds the adapter, hands it the presenter as listener, and sets up the recycler
 * view's scroll and fling speed, item spacing and a horizontal layout manager.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.viewproxy;

import android.support.v7.widget.LinearLayoutManager;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.presenter.ColorPickerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.decoration.SpaceDecoration;

public class ColorPickerViewProxy extends ViewProxy<ColorPickerPresenter, KwaiRecyclerView> {
  public ColorPickerAdapter mColorPickerAdapter;

  public ColorPickerViewProxy(BaseFragment fragment, int rootViewResId) {
    super(fragment, rootViewResId);
  }

  @Override
  public void initObjects() {
    mColorPickerAdapter = new ColorPickerAdapter(getContext());
    // The presenter gets the adapter's callbacks, so mPresenter is read at this moment; if it is
    // still null here, the adapter keeps a null listener.
    mColorPickerAdapter.listener = mPresenter;
    mView.setAdapter(mColorPickerAdapter);

    final KwaiLinearLayoutManager linearLayoutManager =
        new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    // The scroll rate is set on the layout manager and the fling rate on the recycler view itself;
    // both are plain factors.
    linearLayoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    mView.addItemDecoration(new SpaceDecoration());
    mView.setLayoutManager(linearLayoutManager);
  }

  @Override
  public void initData() {
    super.initData();
  }

  /**
   * Nothing is attached here; item events reach the presenter through the adapter listener set in
   * initObjects.
   */
  @Override
  public void setListener() {

  }
}
