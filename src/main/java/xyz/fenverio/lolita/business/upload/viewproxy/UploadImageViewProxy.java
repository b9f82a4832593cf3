/*
 * Wraps the cover preview area: an image view plus a select-cover button. A click on the button
 * logs a PICK_COVER click event, then opens EditCoverActivity with the presenter's upload
 * activity, current cover path and horizontal offset. The presenter shows or hides the button
 * through setSelectCoverVisible.
 */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.upload.presenter.UploadImagePresenter;

public class UploadImageViewProxy extends ViewProxy<UploadImagePresenter, FrameLayout> {

  public KwaiImageView mKwaiImageView;
  private TextView mSelectCoverButton;

  public UploadImageViewProxy(final BaseActivity context, final int id) {
    super(context, id);
  }

  @Override
  public void findViews() {
    super.findViews();
    mKwaiImageView = (KwaiImageView) findViewById(R.id.upload_image_view);
    mSelectCoverButton = (TextView) findViewById(R.id.upload_select_cover);
  }

  @Override
  public void setListener() {
    // The layout may not contain the button, so the listener is attached only when findViews found
    // it.
    if (mSelectCoverButton != null) {
      mSelectCoverButton.setOnClickListener(this::onSelectCoverClick);
    }
  }

  private void onSelectCoverClick(View it) {
    KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(43).elementPackageType(1)
        .elementPackageAction2("PICK_COVER").log();
    EditCoverActivity.start(mPresenter.mUploadActivity, mPresenter.mCoverPath, mPresenter.mOffsetX);
  }

  /**
   * INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does not move
   * when it is hidden.
   */
  public final void setSelectCoverVisible(boolean visible) {
    mSelectCoverButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

}
