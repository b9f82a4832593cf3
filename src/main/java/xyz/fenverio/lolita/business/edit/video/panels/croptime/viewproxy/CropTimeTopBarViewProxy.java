/*
 * Sets up the crop panel's top bar. A CloseTickTopBarAdapter titled with the trim-tools string is
 * created in initObjects and attached in initData. The bar's end and start buttons call static
 * methods on CropTimeBottomBarPresenter that confirm the crop or leave crop-time mode.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.adapter.CloseTickTopBarAdapter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimeBottomBarPresenter;

public class CropTimeTopBarViewProxy extends ViewProxy<CropTimeBottomBarPresenter, TopBarView> {

  private CloseTickTopBarAdapter mTopBarAdapter;

  public CropTimeTopBarViewProxy(BaseFragment baseFragment, int viewId) {
    super(baseFragment, viewId);
  }

  @Override
  public void initObjects() {
    super.initObjects();

    // The cast assumes the proxy's context is an Activity; any other Context throws
    // ClassCastException here.
    mTopBarAdapter = new CloseTickTopBarAdapter(
        (Activity) getContext(), getResources().getString(R.string.edit_trim_tools_text));
  }

  @Override
  public void initData() {
    super.initData();
    mView.setAdapter(mTopBarAdapter);
  }

  @Override
  public void setListener() {
    super.setListener();
    mView.setOnEndClickListener(this::onEndClick);
    mView.setOnStartClickListener(this::onStartClick);
  }

  private void onEndClick(View v) {
    CropTimeBottomBarPresenter.confirmCrop();
  }

  private void onStartClick(View v) {
    CropTimeBottomBarPresenter.exitCropTime();
  }
}
