/*
 * Wraps the font tab's loading view so its presenter can show or hide it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontLoadDataPresenter;

public class EditTextFontLoadDataViewProxy extends ViewProxy<EditTextFontLoadDataPresenter, View> {

  public EditTextFontLoadDataViewProxy(BaseFragment baseFragment, int layout) {
    super(baseFragment, layout);
  }

  /**
   * set view visible.
   *
   * @param visible true visible,false invisible.
   */
  public final void setViewVisible(boolean visible) {
    // INVISIBLE rather than GONE keeps the view's layout space while it is hidden, so nearby views
    // do not shift.
    mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
