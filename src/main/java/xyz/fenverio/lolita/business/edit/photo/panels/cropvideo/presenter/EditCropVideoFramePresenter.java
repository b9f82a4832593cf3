/*
 * Runs a video crop panel. onCreate takes the shared preview controller and canvas model from
 * memory storage and backs up the model and crop options. It then resets the preview to the
 * project's own ratio, a full arrangement and a cleared crop, and subscribes to player-state,
 * play-time and transition events that update the view proxy. exit puts the backups back.
 * Confirming in the view proxy keeps the new crop and calls restoreBackup(true). onCreate must run
 * first because it is what fills mPreviewController.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.presenter;

import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.SeekBar;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper.RatioHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.adapter.TopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.viewproxy.EditCropVideoFrameViewProxy;
import xyz.fenverio.lolita.framework.data.DurationFormatter;

public class EditCropVideoFramePresenter
    extends BasePresenter<EditCropVideoFrameViewProxy> {

  /**
   * The view proxy stores the confirmed crop rect in the controller's extras under the same
   * literal string, so the two values must stay equal.
   */
  private static final String RECT_BACKUP = "EditCropVideoFramePresenter_rect";
  public PreviewController mPreviewController;
  public CanvasEditModel mLastEditModelBackup;
  private EditorSdk2.CropOptions mLastCropOptionsBackup;
  /**
   * The listeners are kept in fields so that onDestroy can pass to unRegister the same instances
   * that were registered.
   */
  private IEventListener<Integer> mPreviewPlayerStateListener = (s, integer) -> EditCropVideoFramePresenter.this.onPlayerStateChanged(s, integer);
  private IEventListener<Double> mPreviewTimeLineUpdateListener = (s, aDouble) -> EditCropVideoFramePresenter.this.onTimeLineUpdate(s, aDouble);
  private IEventListener<Float> mTransitionAnimationUpdateListener = (s, aFloat) -> EditCropVideoFramePresenter.this.onTransitionAnimationUpdate(s, aFloat);

  private boolean onTransitionAnimationUpdate(String event, Float aFloat) {
    // The tool layout is shifted down by (1 - value) times its height; with a height of 400, a
    // value of 0.25 gives 300 and a value of 1 gives 0.
    mView.mEditToolLayout.setTranslationY(
        (int) ((1 - aFloat) * mView.mEditToolLayout.getLayoutParams().height));
    // The equality is exact, so the crop frame is placed over the preview holder's on-screen rect
    // only when the value is exactly 1. A rect stored by an earlier confirm is restored; otherwise
    // the rect is null.
    if (aFloat.floatValue() == 1) {
      Rect rect = new Rect();
      mPreviewController.cropHolder.getGlobalVisibleRect(rect);
      RectF record = (RectF) mPreviewController.getExtra(RECT_BACKUP);
      mView.updateCropFrame(rect, record);
    }
    return false;
  }

  private boolean onTimeLineUpdate(String s, Double aDouble) {
    SeekBar seekBar = mView.mSeekBar;
    // Converts seconds to the seek bar's millisecond unit, rounding down, so 2.3456 s becomes
    // 2345.
    int progress = (int) Math.floor(aDouble * 1000);
    seekBar.setProgress(progress);
    mView.mTextPosition.setText(DurationFormatter.format(progress));
    return false;
  }

  /**
   * a flag to indicate that a seek behaviour triggered by user dragging seek bar
   */
  public boolean mPausedByUserSeek = false;

  private boolean onPlayerStateChanged(String event, Integer state) {
    // state 3 means the preview is playing
    boolean playing = state == 3;
    TopBarAdapter topBarAdapter = mView.mTopBarAdapter;
    topBarAdapter.playing = playing;
    topBarAdapter.notifyItemChanged(1);
    return false;
  }

  public EditCropVideoFramePresenter(EditCropVideoFrameViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    MemoryStorage.getInstance();
    mPreviewController = (PreviewController) MemoryStorage
        .get("CACHE_EDIT_SDK_CONTROLLER");
    EditorSdk2.TimeRange clipRange = mPreviewController.getClipRange();
    double durationSec = clipRange.duration;
    // Uses the same floored millisecond unit as onTimeLineUpdate; a 12.5 s clip gives a maximum of
    // 12500.
    int durationMSec = (int) Math.floor(durationSec * 1000);

    mView.mSeekBar.setMax(durationMSec);
    mView.mTextDuration.setText(DurationFormatter.format(durationMSec));
    EventPublish.register("EVENT_PREVIEW_PLAY_STATE", mPreviewPlayerStateListener);
    EventPublish.register("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE",
        mPreviewTimeLineUpdateListener);
    EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE",
        mTransitionAnimationUpdateListener);

    //备份数据
    MemoryStorage.getInstance();
    mLastEditModelBackup = (CanvasEditModel) MemoryStorage
        .get("CACHE_CANVAS_EDIT_MODEL");
    // Both backups are taken before the reset steps below run.
    mLastCropOptionsBackup = mPreviewController.getCropEditor().getCropOptions();

    //准备参数，还原成初始状态
    CanvasEditModel model = new CanvasEditModel();
    float width = mPreviewController.getProjectWidth();
    float height = mPreviewController.getProjectHeight();
    // For example, a 1080 by 1920 project gives 0.5625, which is applied to a fresh model rather
    // than to the backed-up one.
    float ratio = width * 1f / height;
    RatioHelper.modifyRatio(ratio, "Unselected,", 0, model, mPreviewController);
    ArrangeLayout.applyArrange(ArrangeType.FULL, model, mPreviewController);
    mPreviewController.getCropEditor().reset();

    // Paired with restoreBackup, which publishes the matching show event on both the exit path and
    // the confirm path.
    EventPublish.publish("EVENT_EDIT_HIDE_ALL_SCALABLE_VIEW");
  }

  /**
   * Static so that the view proxy can publish its tool layout height from initObjects.
   */
  public static void publishBottomContentHeight(int h) {
    EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", h);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_PREVIEW_PLAY_STATE", mPreviewPlayerStateListener);
    EventPublish.unRegister("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE",
        mPreviewTimeLineUpdateListener);
    EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE",
        mTransitionAnimationUpdateListener);
    // Resumes playback on leaving, whether the user or a seek paused it.
    if (!mPreviewController.previewPlayer.isPlaying()) {
      mPreviewController.previewPlayer.play();
    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    exit();
  }

  public final void exit() {
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    // The ratio and arrangement are restored first, then the crop options, and syncProject comes
    // last so the preview takes up the restored state.
    restoreBackup(false);
    mPreviewController.getCropEditor().setCropOptions(mLastCropOptionsBackup);
    mPreviewController.syncProject();
  }

  /**
   * With trim true, the ratio and arrangement restore is skipped because the confirm path sets its
   * own; the scalable views are shown again either way.
   */
  public final void restoreBackup(boolean trim) {
    if (!trim) {
      RatioHelper.modifyRatio(mLastEditModelBackup.ratio, mLastEditModelBackup.ratioLabel, mLastEditModelBackup.ratioMode, mLastEditModelBackup, mPreviewController);
      ArrangeLayout.applyArrange(mLastEditModelBackup.arrangeType, mLastEditModelBackup, mPreviewController);
    }
    EventPublish.publish("EVENT_EDIT_SHOW_ALL_SCALABLE_VIEW");
  }
}
