/*
 * Wraps the save-to-album row. Flipping its switch passes the new state to UploadSavePresenter's
 * static setSaveToAlbum, and setSaveVisible shows or hides the whole row.
 */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.switchs.KwaiSwitchCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.presenter.UploadSavePresenter;

public class UploadSaveViewProxy extends ViewProxy<UploadSavePresenter, LinearLayout> {

  public KwaiSwitchCompat mKwaiSwitchCompat;

  public UploadSaveViewProxy(final BaseActivity context, final int id) {
    super(context, id);
  }

  @Override
  public void findViews() {
    super.findViews();

    mKwaiSwitchCompat = (KwaiSwitchCompat) findViewById(R.id.upload_save_switch);
  }

  @Override
  public void setListener() {
    mKwaiSwitchCompat.setOnCheckedChangeListener(this::onSwitchChanged);
  }

  private void onSwitchChanged(CompoundButton button, boolean isChecked) {
    // The call is static rather than made through mPresenter, so the setting does not depend on
    // which presenter instance is bound.
    UploadSavePresenter.setSaveToAlbum(isChecked);
  }

  public final void setSaveVisible(boolean visible) {
    // GONE takes the row out of the layout entirely, unlike INVISIBLE, so a hidden row leaves no
    // gap.
    mView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
