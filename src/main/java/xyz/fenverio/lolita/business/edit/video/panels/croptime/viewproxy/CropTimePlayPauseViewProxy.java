/*
 * Drives the crop panel's tap area. A tap on the whole view group either reveals the play-state
 * icon or, when the icon is already showing, toggles the presenter's preview player between
 * playing and paused. findViews must have run before a tap arrives, because the click handler
 * reads mImagePlayState.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.video.editorsdk2.PreviewPlayer;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimePlayPresenter;

public class CropTimePlayPauseViewProxy extends ViewProxy<CropTimePlayPresenter, ViewGroup> {

  public boolean mPlaying = true;

  public ImageView mImagePlayState;

  public Runnable mHideDelay = this::hidePlayState;

  public CropTimePlayPauseViewProxy(BaseFragment baseFragment, int viewId) {
    super(baseFragment, viewId);
  }

  @Override
  public void findViews() {
    super.findViews();
    mImagePlayState = (ImageView) findViewById(R.id.edit_video_crop_play_button);
  }

  @Override
  public void setListener() {
    super.setListener();
    mView.setOnClickListener(this::togglePlayback);
  }

  /**
   * 播放和暂停
   */
  private void togglePlayback(View v) {
    // isShown is true only when the icon and all of its ancestors are visible, so a tap while the
    // icon is hidden just shows it and leaves playback untouched.
    if (mImagePlayState.isShown()) {
      PreviewPlayer previewPlayer = mPresenter.mPreviewController.previewPlayer;
      if (previewPlayer.isPlaying()) {
        previewPlayer.pause();
      } else {
        previewPlayer.play();
      }
    } else {
      mImagePlayState.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 隐藏播放的状态
   */
  private void hidePlayState() {
    mImagePlayState.setVisibility(View.GONE);
  }
}
