/*
 * Runs the canvas panel's top bar: three tabs (ratio, arrange, background) plus close and save
 * buttons. A tab click highlights that tab and dims the other two. It then asks the presenter to
 * switch to the matching CanvasTab and logs a click event whose page id depends on whether the
 * preview holds an image source. Close asks the presenter to restore the edit model, and save
 * calls a static presenter method.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.bean.CanvasTab;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter.CanvasTabBarPresenter;

public class CanvasTabBarViewProxy extends ViewProxy<CanvasTabBarPresenter, View> {

  private TabButton mRatioBtn, mArrangeBtn, mBackgroundBtn;
  private View mCloseBtn, mSaveBtn;

  public CanvasTabBarViewProxy(BaseFragment host, int layoutId) {
    super(host, layoutId);
  }

  @Override
  public void findViews() {
    // Each id must resolve to a ViewGroup, because TabButton reads its label and indicator from
    // the container's children.
    mRatioBtn = new TabButton((ViewGroup) findViewById(R.id.canvas_tab_bar_ratio_btn));
    mArrangeBtn = new TabButton((ViewGroup) findViewById(R.id.canvas_tab_bar_arrange_btn));
    mBackgroundBtn = new TabButton((ViewGroup) findViewById(R.id.canvas_tab_bar_background_btn));
    mCloseBtn = findViewById(R.id.canvas_tab_bar_close_btn);
    mSaveBtn = findViewById(R.id.canvas_tab_bar_save_btn);
  }

  @Override
  public void initObjects() {

  }

  @Override
  public void setListener() {
    mRatioBtn.setClickListener(this::onRatioTabClick);
    mArrangeBtn.setClickListener(this::onArrangeTabClick);
    mBackgroundBtn.setClickListener(this::onBackgroundTabClick);
    mCloseBtn.setOnClickListener(this::onCloseClick);
    mSaveBtn.setOnClickListener(this::onSaveClick);
  }

  private void onRatioTabClick(View v) {
    // Reuses the public selectRatioTab for the highlight, then switches content and logs, the same
    // order as the other tabs.
    selectRatioTab();
    mPresenter.switchTab(CanvasTab.Ratio);
    boolean photoMode = mPresenter.mPreviewController.isImageSource();
    // All three tab clicks log through this same chain, differing only in the action name string.
    KwaiEvent.getIns().legacy().clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(photoMode))
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_RATIO_TAB")
        .log();
  }

  private void onArrangeTabClick(View v) {
    mRatioBtn.deactivate();
    mArrangeBtn.activate();
    mBackgroundBtn.deactivate();
    mPresenter.switchTab(CanvasTab.Arrange);
    boolean photoMode = mPresenter.mPreviewController.isImageSource();
    KwaiEvent.getIns().legacy().clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(photoMode))
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_ARRANGE")
        .log();
  }

  private void onBackgroundTabClick(View v) {
    mRatioBtn.deactivate();
    mArrangeBtn.deactivate();
    mBackgroundBtn.activate();
    mPresenter.switchTab(CanvasTab.Background);
    boolean photoMode = mPresenter.mPreviewController.isImageSource();
    KwaiEvent.getIns().legacy().clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(photoMode))
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_BACKGROUND")
        .log();
  }

  private void onCloseClick(View v) {
    mPresenter.restoreEditModel();
  }

  private void onSaveClick(View v) {
    CanvasTabBarPresenter.publishToolBack();
  }

  public final void selectRatioTab() {
    mRatioBtn.activate();
    mArrangeBtn.deactivate();
    mBackgroundBtn.deactivate();
  }

  /**
   * Wraps a tab container whose child 0 must be a TextView label and child 1 the indicator.
   * getChildAt returns null for a missing child, so a shorter container fails on the first
   * activate or deactivate.
   */
  final class TabButton {
    private ViewGroup container;
    private TextView label;
    private View indicator;

    public TabButton(ViewGroup container) {
      this.container = container;
      label = (TextView) this.container.getChildAt(0);
      indicator = this.container.getChildAt(1);
    }

    public final void activate() {
      // #FFFFFFFF is opaque white; deactivate uses #80FFFFFF, the same white at alpha 0x80, about
      // half opacity.
      label.setTextColor(Color.parseColor("#FFFFFFFF"));
      indicator.setVisibility(View.VISIBLE);
    }

    public final void deactivate() {
      // INVISIBLE rather than GONE keeps the indicator's space, so the tab does not shift when it
      // is deselected.
      label.setTextColor(Color.parseColor("#80FFFFFF"));
      indicator.setVisibility(View.INVISIBLE);
    }

    public final void setClickListener(View.OnClickListener listener) {
      container.setOnClickListener(listener);
    }
  }
}
