/*
 * Loads the chosen image file into the preview and sizes the crop frame to the area the image
 * actually covers on screen. When that size changes, it restores a crop rectangle saved in the
 * preview controller's extras if one exists, then publishes the frame size for the ratio buttons.
 * It also listens for ratio-change events to reshape the frame and set ratio locking. It keeps the
 * latest frame rectangle reported by the crop frame view.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.edit.photo.panels.crop.model.CropRatio;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropImageViewProxy;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class EditCropImagePresenter extends BasePresenter<EditCropImageViewProxy> implements
    CropFrameView.FrameChangeListener {

  private String mFilePath;

  /**
   * Holds the last frame size applied. It starts at 0,0, and a frame is always at least 1 px wide,
   * so the first load always counts as a change.
   */
  public int[] mFrameMaxWH = new int[2];

  /**
   * Replaced by the rectangle passed to onFrameChanged rather than copied into.
   */
  public RectF mCurrentFrameRect = new RectF();

  public EditCropImagePresenter(EditCropImageViewProxy view, String filePath) {
    super(view);
    mFilePath = filePath;
  }

  private UnConsumedEventListener<CropRatio> mCropFrameRatioHasChangedListener = new UnConsumedEventListener<CropRatio>() {
    @Override
    public final void onUnconsumedEvent(String s, CropRatio o) {
      // The ratio's width and height numbers are passed as the frame size, with no saved
      // rectangle.
      mView.updateCropFrame(o.ratioWH[0], o.ratioWH[1], null);
      mView.mCropFrameView.setLockRatio(o.lockRatio);
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_EDIT_CROP_RATIO_CHANGED", mCropFrameRatioHasChangedListener);

    Uri uri = Uri.fromFile(new File(mFilePath));
    // Drop cached copies of the file before loading it
    Fresco.getImagePipeline().evictFromCache(uri);

    // The image is decoded at a third of the screen size in each dimension, uncached and
    // fit-centered. For example, a 1080x2340 screen gives a 360x780 resize target.
    KwaiImg.with(mView.mKwaiImageView)
        .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        .setCacheType(IConfig.CacheType.NOCACHE)
        .setResizeOptions(
            ResizeOptions.forDimensions(ScreenSize.getScreenWidthHeight()[0] / 3,
                ScreenSize.getScreenWidthHeight()[1] / 3))
        .setRetryEnable(true)
        .setControllerListener(new BaseControllerListener() {
          @Override
          public final void onFinalImageSet(String s, Object o, Animatable animatable) {
            if (o instanceof ImageInfo) {
              ImageInfo info = (ImageInfo) o;
              float imageRatio = info.getWidth() * 1f / info.getHeight();
              int displayViewWidth = mView.mKwaiImageView.getMeasuredWidth();
              int displayViewHeight = mView.mKwaiImageView.getMeasuredHeight();
              int displayWidth;
              int displayHeight;

              // Fit-center math: for a 4000x3000 image (ratio 1.333) in a 1080x1500 view, the
              // height from width is 810, which is at most 1500, so the image shows at 1080x810.
              // In a 1080x600 view, 810 exceeds 600, so the height becomes 600 and the width 800.
              int heightBasedOnWidth = (int) (displayViewWidth / imageRatio);
              if (heightBasedOnWidth > displayViewHeight) {
                displayHeight = displayViewHeight;
                displayWidth = (int) (imageRatio * displayHeight);
              } else {
                displayWidth = displayViewWidth;
                displayHeight = heightBasedOnWidth;
              }

              mView.mCropFrameView.setTranslationY(1);
              // The frame is centered at the displayed size plus 1 px in width and 2 px in height.
              // These padded sizes are what is compared, stored and published below.
              FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(displayWidth + 1, displayHeight + 2);
              imageParams.gravity = Gravity.CENTER;
              mView.mCropFrameView.setLayoutParams(imageParams);

              // Repeated callbacks with an unchanged size skip re-laying out the frame and
              // republishing.
              if (mFrameMaxWH[0] != imageParams.width || mFrameMaxWH[1] != imageParams.height) {
                PreviewController controller = MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
                if (controller != null && controller.getExtra("EditCropImagePresenter_crop_rect") != null) {
                  // The extra is cast to RectF, so anything stored under this key must be a RectF.
                  RectF rectF = (RectF) controller.getExtra("EditCropImagePresenter_crop_rect");
                  mView.updateCropFrame(imageParams.width, imageParams.height, rectF);
                } else {

                  mView.updateCropFrame(imageParams.width, imageParams.height, null);
                }
                EventPublish.publish("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT", new int[]{imageParams.width, imageParams.height});
              }
              // The new size is recorded after the comparison, so the next callback is compared
              // against this one.
              mFrameMaxWH[0] = imageParams.width;
              mFrameMaxWH[1] = imageParams.height;
            }
          }
        })
        .load(new File(mFilePath))
        .into(mView.mKwaiImageView);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_CROP_RATIO_CHANGED", mCropFrameRatioHasChangedListener);
  }

  @Override
  public final void onFrameChanged(RectF rectF) {
    this.mCurrentFrameRect = rectF;
  }
}
