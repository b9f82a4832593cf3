/*
 * Drives the cover frame strip. On create it takes the cached preview controller and works out how
 * many thumbnail slots the strip holds. It then asks FrameProcessor for frames at a fixed time
 * step and hands each returned path to the view by slot index. If fewer frames arrive than there
 * are slots, it fills the rest with the last one. Resume and pause log show events with the time
 * spent. Resume also restores a saved drag offset, and destroy cancels the frame task if one was
 * started.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Size;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.video.editorsdk2.EditorSdk2Utils;

import java.util.List;

import xyz.fenverio.lolita.business.edit.video.frame.FrameProcessor;
import xyz.fenverio.lolita.business.edit.video.panels.cover.sizing.CoverItemSizes;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.DragSelectorViewProxy;
import xyz.fenverio.lolita.business.upload.service.UploadService;

public class DragSelectorPresenter extends BasePresenter<DragSelectorViewProxy> {

  public int mTotalFramePhotoCount = 0;
  public double mCurrentDuration;
  private long mStartMills;
  private ThumbnailGenerator2.ThumbnailTask mICancel;
  private String mCoverPath;
  /**
   * Float.MIN_VALUE marks "no saved offset"; onResume only applies the offset when it differs from
   * this value and a cover path is set.
   */
  private float mOffsetX = Float.MIN_VALUE;

  /**
   * offsetX is unboxed into a float field, so passing null throws a NullPointerException.
   */
  public DragSelectorPresenter(DragSelectorViewProxy viewProxy, String coverPath,Float offsetX) {
    super(viewProxy);
    mCoverPath = coverPath;
    mOffsetX = offsetX;


  }

  @Override
  public void onCreate() {
    super.onCreate();
    mStartMills = SystemClock.elapsedRealtime();
    MemoryStorage.getInstance();
    final PreviewController controller = (PreviewController) MemoryStorage
        .get("CACHE_EDIT_SDK_CONTROLLER");
    // Without a cached controller the activity finishes and no frame task is created, so mICancel
    // stays null; onDestroy checks for that.
    if (null == controller) {
      getAttachActivity().finish();
      return;
    }
    final long requestId = SystemClock.elapsedRealtime();
    mCurrentDuration = EditorSdk2Utils.getComputedDuration(controller.project);
    Context context = getContext();
    // Example: 7 visible items and a frame count of 6 give (7 - 1) * 6 + 1 = 37 slots.
    mTotalFramePhotoCount =
        (CoverItemSizes.getVisibleItemCount(context) - 1) * CoverItemSizes.getFrameCount(context,
            mCurrentDuration) + 1;
    Size size;
    // Still images take the measured size of the crop container, while videos take the computed
    // size of the editor project.
    if (UploadService.isImagePath(controller.sourcePath)) {
      PreviewContainerView containerView = controller.cropHolder;
      size = new Size(containerView.getMeasuredWidth(), containerView.getMeasuredHeight());
    } else {
      controller.getTrackWidth();
      int trackWidth = EditorSdk2Utils.getComputedWidth(controller.project);
      int trackHeight = EditorSdk2Utils.getComputedHeight(controller.project);
      size = new Size(trackWidth, trackHeight);
    }
    // The step is duration divided by slot count; for example, 37 slots over a duration of 18.5
    // give a step of 0.5.
    mICancel = FrameProcessor.requestFrame(controller,(mCurrentDuration / mTotalFramePhotoCount), (mCurrentDuration / mTotalFramePhotoCount), size.getWidth(),
        size.getHeight(), String.valueOf(requestId), "cover",
        new ThumbnailGenerator2.ThumbnailListener() {
          @Override
          public void onThumbnail(PreviewController previewController, Object o, int frameIndex,
              long pts, double duration) {
            String path = (String) o;
            mView.addThumbnail(path, frameIndex, mCoverPath,
                mTotalFramePhotoCount);
          }

          @Override
          public void onThumbnails(PreviewController previewController, List list, double duration) {
            // Padding starts at list.size(), so every slot from that index up to
            // mTotalFramePhotoCount - 1 reuses the path of the last returned frame.
            int framePhotoIndex = list.size();
            mICancel.cancel();
            // An empty list leaves no frame to copy, so no padding is done.
            if (list.isEmpty()) {
              return;
            }
            // 剩余的位置用最后一帧补齐
            for (int i = framePhotoIndex; i < mTotalFramePhotoCount; i++) {
              mView.addThumbnail((String) list.get(list.size() - 1), i,
                  mCoverPath,
                  mTotalFramePhotoCount);

            }

          }
        });
    KwaiEvent.getIns().legacy().showEvent().urlPackagePage(133).action(1).log();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The start time is reset on every resume, so the cost logged in onPause covers only the
    // latest visible period.
    mStartMills = SystemClock.elapsedRealtime();
    KwaiEvent.getIns().legacy().showEvent().urlPackagePage(133).action(3).log();
    if (this.mCoverPath != null && this.mOffsetX != Float.MIN_VALUE) {
      this.mView.setOffset(this.mOffsetX);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    int costTime = (int) (SystemClock.elapsedRealtime() - mStartMills);
    KwaiEvent.getIns().legacy().showEvent().timeCost(costTime).urlPackagePage(133).action(2)
        .log();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mICancel != null) {
      mICancel.cancel();
    }
  }


}
