/*
 * View proxy for the video tab's loading view, bound to a VideoLoadingPresenter and adding nothing
 * beyond the base ViewProxy constructor wiring.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoLoadingPresenter;

public class VideoLoadingViewProxy extends ViewProxy<VideoLoadingPresenter, View> {

  public VideoLoadingViewProxy(
      BaseFragment baseFragment, int rootViewId) {
    super(baseFragment, rootViewId);
  }
}
