/*
 * Holds the crop panel's widgets and turns user input into player and crop actions. The presenter
 * reads its public fields to push time, duration and play state. The seek bar works in
 * milliseconds against the player's seconds. The center button toggles playback, and the start
 * button exits, discarding changes. The end button applies the rect drawn in the crop frame view,
 * stores it, then fits the canvas ratio and arrangement around it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.viewproxy;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.video.editorsdk2.PreviewPlayer;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper.RatioHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;
import xyz.fenverio.lolita.business.edit.photo.panels.cropcalc.CropApplier;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.adapter.TopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.presenter.EditCropVideoFramePresenter;

public class EditCropVideoFrameViewProxy
    extends ViewProxy<EditCropVideoFramePresenter, ViewGroup> {

  public SeekBar mSeekBar;
  public TopBarAdapter mTopBarAdapter;
  public TextView mTextDuration;
  public TextView mTextPosition;
  public ViewGroup mEditToolLayout;
  private TopBarView mTopBarView;
  private CropFrameView mCropFrameView;

  public EditCropVideoFrameViewProxy(BaseFragment fragment, int res) {
    super(fragment, res);
  }

  @Override
  public void findViews() {
    super.findViews();
    mTopBarView = findViewById(R.id.edit_video_frame_crop_top_bar);
    mTextPosition = findViewById(R.id.edit_video_frame_crop_text_position);
    mTextDuration = findViewById(R.id.edit_video_frame_crop_text_duration);
    mSeekBar = findViewById(R.id.edit_video_frame_crop_seek_bar);
    mEditToolLayout = findViewById(R.id.edit_video_frame_tool_layout);
    mCropFrameView = findViewById(R.id.crop_frame_view);
  }

  @Override
  public void initObjects() {
    super.initObjects();
    // The cast requires the proxy's context to be an Activity.
    mTopBarAdapter = new TopBarAdapter((Activity) getContext());
    mTopBarView.setAdapter(mTopBarAdapter);
    // Sends the tool layout's height out as an event when the objects are set up.
    EditCropVideoFramePresenter.publishBottomContentHeight(mEditToolLayout.getLayoutParams().height);
  }

  @Override
  public void setListener() {
    super.setListener();
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only drags by the user seek, so the progress that onTimeLineUpdate sets during playback
        // does not feed back into seek calls.
        if (b) {
          double position = (double) i / 1000;
          // 4500 becomes 4.5 s. Positions at or past the clip duration are skipped; with a 10.0 s
          // clip, dragging to the maximum of 10000 gives 10.0 and does not seek.
          if (!(position >= mPresenter.mPreviewController.getClipRange().duration)) {
            mPresenter.mPreviewController.previewPlayer.seek(position);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        PreviewPlayer player = mPresenter.mPreviewController.previewPlayer;
        // Pausing only when playing, and recording it in the flag, means the drag end resumes only
        // playback that the drag itself stopped.
        if (player.isPlaying()) {
          mPresenter.mPausedByUserSeek = true;
          player.pause();
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        PreviewPlayer player = mPresenter.mPreviewController.previewPlayer;
        if (mPresenter.mPausedByUserSeek) {
          player.play();
          mPresenter.mPausedByUserSeek = false;
        }
      }
    });

    mTopBarView.setOnCenterClickListener(this::onCenterClick);
    mTopBarView.setOnStartClickListener(this::onStartClick);
    mTopBarView.setOnEndClickListener(this::onEndClick);

  }

  private void onCenterClick(View v) {
    PreviewPlayer player = mPresenter.mPreviewController.previewPlayer;
    if (player.isPlaying()) {
      player.pause();
    } else {
      player.play();
    }
  }

  private void onStartClick(View v) {
    mPresenter.exit();
  }

  private void onEndClick(View v) {
    RectF rect = mCropFrameView.getRectViewFrame();
    // The preview holder's current size is passed for both size arguments.
    int[] prevSize = new int[]{mPresenter.mPreviewController.cropHolder.getWidth(), mPresenter.mPreviewController.cropHolder.getHeight()};
    boolean changed = CropApplier
        .applyCropRect(rect, prevSize, prevSize, mPresenter.mPreviewController);
    // If the crop did not change, nothing is stored and the panel stays open.
    if (!changed) {
      return;
    }
    // A copy is stored so that later changes to the frame view's rect object cannot alter the
    // saved crop.
    mPresenter.mPreviewController.putExtra("EditCropVideoFramePresenter_rect", new RectF(rect));
    EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", BottomParamWrapper.createRoot());
    // Only shows the scalable views again; the ratio and arrangement are set by the steps below.
    mPresenter.restoreBackup(true);
    // For example, an 800 by 600 crop gives 1.333.
    float ratio = rect.width() / rect.height();
    //正常裁剪，还是用自由模式
    if (mPresenter.mLastEditModelBackup.ratioMode == 0) {
      mPresenter.mLastEditModelBackup.ratio = ratio;
      RatioHelper.modifyRatio(ratio, mPresenter.mLastEditModelBackup.ratioLabel, mPresenter.mLastEditModelBackup.ratioMode, mPresenter.mLastEditModelBackup, mPresenter.mPreviewController);
      ArrangeLayout.applyArrange(ArrangeType.FULL, mPresenter.mLastEditModelBackup, mPresenter.mPreviewController);
      return;
    }
    //非自由模式，那么不改变区域的比例（不允许增加黑边/填充边）
    RatioHelper.modifyRatio(mPresenter.mLastEditModelBackup.ratio, mPresenter.mLastEditModelBackup.ratioLabel, mPresenter.mLastEditModelBackup.ratioMode, mPresenter.mLastEditModelBackup, mPresenter.mPreviewController);
    float canvasRatio = mPresenter.mLastEditModelBackup.ratio;
    ArrangeType type = mPresenter.mLastEditModelBackup.arrangeType;
    // If the crop is wider than the canvas (1.333 against 1.0), a horizontal arrangement is kept
    // or defaults to HORIZONTAL_MID. If it is narrower, a vertical arrangement is kept or defaults
    // to VERTICAL_MID. If the ratios are equal, the type is unchanged.
    if (ratio > canvasRatio) {
      if (type != ArrangeType.HORIZONTAL_MID
          && type != ArrangeType.HORIZONTAL_TOP
          && type != ArrangeType.HORIZONTAL_BOTTOM) {
        type = ArrangeType.HORIZONTAL_MID;
      }
    } else if (ratio < canvasRatio) {
      if (type != ArrangeType.VERTICAL_MID
          && type != ArrangeType.VERTICAL_LEFT
          && type != ArrangeType.VERTICAL_RIGHT) {
        type = ArrangeType.VERTICAL_MID;
      }
    }
    // The chosen type is written back to the backup model so that a later restore from that model
    // uses it.
    mPresenter.mLastEditModelBackup.arrangeType = type;

    ArrangeLayout.applyArrange(type, mPresenter.mLastEditModelBackup, mPresenter.mPreviewController);
  }

  public final void updateCropFrame(Rect b, RectF rect) {
    // The cast requires the crop frame view to sit in a FrameLayout. Its size and margins copy the
    // on-screen rect of the preview holder.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCropFrameView.getLayoutParams();
    lp.height = b.height();
    lp.width = b.width();
    lp.setMarginStart(b.left);
    lp.topMargin = b.top;
    mCropFrameView.setLayoutParams(lp);
    // Applying the frame rect is posted to run later on the UI thread, after the new layout params
    // have been set.
    mCropFrameView.post(() -> {
      applyFrameRect(b, rect);
    });
  }

  private void applyFrameRect(Rect b, RectF rect) {
    mCropFrameView.setFrameSize(b.width(), b.height());
    // The rect is null when no crop has been confirmed, and the frame then keeps its own rect.
    if (rect != null) {
      mCropFrameView.setFrameRect(rect);
    }
  }
}
