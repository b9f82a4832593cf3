/*
 * Drives the canvas ratio picker. It has a keep-original option and five preset ratio views. Each
 * click applies a width/height ratio through RatioHelper, reapplies the arrangement through
 * ArrangeLayout, logs the choice with EditEventLogger and then highlights the clicked view. Every
 * handler reads the edit model and preview controller from the presenter. Highlights stay
 * exclusive because all six views are cleared before one is marked.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper.RatioHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.presenter.RatioGroupPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.RatioView;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view.UnSelectedView;

public class RatioGroupViewProxy extends ViewProxy<RatioGroupPresenter, LinearLayout> {

  private UnSelectedView mUnSelectedView;
  /**
   * Public fields, readable from other classes; all are null until findViews has run.
   */
  public RatioView mRatio1_1, mRatio4_5, mRatio16_9, mRatio9_16, mRatio3_4;

  public RatioGroupViewProxy(BaseFragment host, int layoutId) {
    super(host, layoutId);
  }

  @Override
  public void findViews() {
    // The casts expect the views at these ids to be UnSelectedView and RatioView; any other type
    // throws ClassCastException here.
    mUnSelectedView = (UnSelectedView) findViewById(R.id.ratio_keep_origin);
    mRatio1_1 = (RatioView) findViewById(R.id.ratio_1_1);
    mRatio4_5 = (RatioView) findViewById(R.id.ratio_4_5);
    mRatio16_9 = (RatioView) findViewById(R.id.ratio_16_9);
    mRatio9_16 = (RatioView) findViewById(R.id.ratio_9_16);
    mRatio3_4 = (RatioView) findViewById(R.id.ratio_3_4);
  }

  @Override
  public void initObjects() {

  }

  @Override
  public void initData() {

  }

  @Override
  public void setListener() {
    // Dereferences the fields filled in findViews, so findViews must run first or this throws
    // NullPointerException.
    mUnSelectedView.setOnClickListener(this::onUnselectedClick);
    mRatio1_1.setOnClickListener(this::onRatio1x1Click);
    mRatio4_5.setOnClickListener(this::onRatio4x5Click);
    mRatio16_9.setOnClickListener(this::onRatio16x9Click);
    mRatio9_16.setOnClickListener(this::onRatio9x16Click);
    mRatio3_4.setOnClickListener(this::onRatio3x4Click);
  }

  /**
   * Keep-original passes the track's own ratio with index 0 and the FULL arrangement, while each
   * preset passes null to applyArrange. Multiplying by 1.0F first makes the division floating
   * point, so a 1080 by 1920 track gives 0.5625 rather than a truncated 0.
   */
  private void onUnselectedClick(View v) {
    // keep the original width / height ratio
    RatioHelper.modifyRatio(mPresenter.mPreviewController.getTrackWidth() * 1.0F / mPresenter.mPreviewController.getTrackHeight(),
        "unselected", 0, mPresenter.mEditModel, mPresenter.mPreviewController);
    ArrangeLayout.applyArrange(ArrangeType.FULL, mPresenter.mEditModel, mPresenter.mPreviewController);
    EditEventLogger.logCanvasRatio(mPresenter.mPreviewController.isImageSource(), "unselected");
    // Highlighting comes last and goes through selectKeepOrigin, which clears every preset before
    // marking this view.
    selectKeepOrigin();
  }

  /**
   * Presets share one order: clear highlights, apply the fixed ratio with its index (1 to 5 in
   * button order), reapply arrangement, log the label, select the view.
   */
  private void onRatio1x1Click(View v) {
    clearSelection();
    RatioHelper.modifyRatio(1.0F, "1:1", 1, mPresenter.mEditModel, mPresenter.mPreviewController);
    ArrangeLayout.applyArrange(null, mPresenter.mEditModel, mPresenter.mPreviewController);
    EditEventLogger.logCanvasRatio(mPresenter.mPreviewController.isImageSource(), "1:1");
    mRatio1_1.setSelected(true);
  }

  private void onRatio4x5Click(View v) {
    clearSelection();
    RatioHelper.modifyRatio(0.8F, "4:5", 2, mPresenter.mEditModel, mPresenter.mPreviewController);
    ArrangeLayout.applyArrange(null, mPresenter.mEditModel, mPresenter.mPreviewController);
    EditEventLogger.logCanvasRatio(mPresenter.mPreviewController.isImageSource(), "4:5");
    mRatio4_5.setSelected(true);
  }

  private void onRatio16x9Click(View v) {
    clearSelection();
    // 1.7777778F is 16 / 9 rounded to float; the 9:16 handler below uses the inverse, 0.5625.
    RatioHelper.modifyRatio(1.7777778F, "16:9", 3, mPresenter.mEditModel, mPresenter.mPreviewController);
    ArrangeLayout.applyArrange(null, mPresenter.mEditModel, mPresenter.mPreviewController);
    EditEventLogger.logCanvasRatio(mPresenter.mPreviewController.isImageSource(), "16:9");
    mRatio16_9.setSelected(true);
  }

  private void onRatio9x16Click(View v) {
    clearSelection();
    RatioHelper.modifyRatio(0.5625F, "9:16", 4, mPresenter.mEditModel, mPresenter.mPreviewController);
    ArrangeLayout.applyArrange(null, mPresenter.mEditModel, mPresenter.mPreviewController);
    EditEventLogger.logCanvasRatio(mPresenter.mPreviewController.isImageSource(), "9:16");
    mRatio9_16.setSelected(true);
  }

  private void onRatio3x4Click(View v) {
    clearSelection();
    RatioHelper.modifyRatio(0.75F, "3:4", 5, mPresenter.mEditModel, mPresenter.mPreviewController);
    ArrangeLayout.applyArrange(null, mPresenter.mEditModel, mPresenter.mPreviewController);
    EditEventLogger.logCanvasRatio(mPresenter.mPreviewController.isImageSource(), "3:4");
    mRatio3_4.setSelected(true);
  }

  public final void selectKeepOrigin() {
    clearSelection();
    mUnSelectedView.setSelected(true);
  }

  /**
   * Unselects all six views; callers then mark one, so at most one stays highlighted.
   */
  public final void clearSelection() {
    mUnSelectedView.setSelected(false);
    mRatio1_1.setSelected(false);
    mRatio4_5.setSelected(false);
    mRatio16_9.setSelected(false);
    mRatio9_16.setSelected(false);
    mRatio3_4.setSelected(false);
  }
}
