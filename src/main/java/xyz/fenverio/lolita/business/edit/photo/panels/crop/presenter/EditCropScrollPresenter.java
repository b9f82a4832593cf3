/*
 * Tracks the crop frame size published by the image presenter and computes the largest crop of a
 * given width-to-height ratio that fits inside it. Until that event has arrived, hasBitmapSize is
 * false and calculateCropSize returns 0,0. The listener is registered in onCreate and removed in
 * onDestroy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropScrollViewProxy;

public class EditCropScrollPresenter extends BasePresenter<EditCropScrollViewProxy> {

  private PreviewController mPreviewController;

  public int[] mBitmapWidthHeight = null;

  public EditCropScrollPresenter(EditCropScrollViewProxy view) {
    super(view);
  }

  private IEventListener<int[]> mBitmapWidthHeightListener = (String s, int[] ints) -> {
    // Keeps the published array itself, and the image presenter publishes a new array each time.
    mBitmapWidthHeight = ints;
    return false;
  };

  @Override
  public void onCreate() {
    super.onCreate();
    mPreviewController = MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
    EventPublish.register("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT", mBitmapWidthHeightListener);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT", mBitmapWidthHeightListener);
  }

  public final boolean hasBitmapSize() {
    return mBitmapWidthHeight != null;
  }

  /**
   * With a 361x812 frame: ratio 1 gives 361x361, and ratio 16/9 gives 361x203. Ratio 0.25 wants a
   * height of 1444, which exceeds 812, so the result is 203x812. Ratio 0 makes the float division
   * infinite, which casts to Integer.MAX_VALUE and yields a width of 0.
   */
  public final int[] calculateCropSize(float ratio) {
    if (!hasBitmapSize()) {
      return new int[]{0, 0};
    }
    int initialWidth = mBitmapWidthHeight[0];
    int initialHeight = mBitmapWidthHeight[1];
    int finalWidth;
    int finalHeight;

    int heightBasedOnWidth = (int) (initialWidth / ratio);
    if (heightBasedOnWidth > initialHeight) {
      finalHeight = initialHeight;
      finalWidth = (int) (ratio * initialHeight);
    } else {
      finalWidth = initialWidth;
      finalHeight = (int) (initialWidth / ratio);
    }

    return new int[]{finalWidth, finalHeight};
  }
}
