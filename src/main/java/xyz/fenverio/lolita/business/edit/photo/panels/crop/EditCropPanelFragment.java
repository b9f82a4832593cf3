/*
 * Hosts the photo crop panel on a black status bar. It reads the image path from its arguments,
 * then builds four view-proxy and presenter pairs over sub-views of its layout: content, ratio
 * buttons, image preview and bottom bar. The image presenter takes mFilePath when it is
 * constructed, so the path must already be parsed when initObjects runs. Only the image presenter
 * is kept in a field, because the bottom presenter is given a reference to it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop;

import android.graphics.Color;
import android.os.Bundle;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropBottomPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropContentPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropImagePresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropScrollPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropBottomViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropContentViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropImageViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropScrollViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarFragment;

public class EditCropPanelFragment extends StatusBarFragment {

  private EditCropImagePresenter mImagePresenter;

  private String mFilePath;

  @Override
  public int getLayoutResId() {
    return R.layout.edit_crop_pannel_fragment_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);
    if (bundle != null) {
      // A null bundle or a missing "file_path" key leaves mFilePath null.
      mFilePath = bundle.getString("file_path");
    }
  }

  @Override
  public void initObjects() {
    super.initObjects();

    EditCropContentViewProxy contentViewProxy = new EditCropContentViewProxy(this, R.id.edit_crop_content);
    new EditCropContentPresenter(contentViewProxy);

    EditCropScrollViewProxy scrollViewProxy = new EditCropScrollViewProxy(this, R.id.crop_ratio_btn_root);
    new EditCropScrollPresenter(scrollViewProxy);

    EditCropImageViewProxy imageViewProxy = new EditCropImageViewProxy(this, R.id.crop_preview_root);
    // The same instance is handed to the bottom presenter below, so both presenters share one
    // image state.
    mImagePresenter = new EditCropImagePresenter(imageViewProxy, mFilePath);

    EditCropBottomViewProxy bottomViewProxy = new EditCropBottomViewProxy(this, R.id.crop_top_bar_view);
    new EditCropBottomPresenter(bottomViewProxy, mImagePresenter);
  }

  @Override
  public final int getStatusBarColor() {
    return Color.BLACK;
  }
}
