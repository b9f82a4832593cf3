/*
 * Binds the crop panel's selected-duration TextView to SelectedDurationPresenter through
 * ViewProxy, adding only the base constructor.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.SelectedDurationPresenter;

public class SelectedDurationViewProxy extends ViewProxy<SelectedDurationPresenter, TextView> {

  public SelectedDurationViewProxy(BaseFragment baseFragment, int viewId) {
    super(baseFragment, viewId);
  }
}
