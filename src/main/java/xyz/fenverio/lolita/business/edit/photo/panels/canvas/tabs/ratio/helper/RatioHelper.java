/*
 * Resizes the edit preview to a chosen aspect ratio. modifyRatio rejects non-positive ratios and
 * computes a pixel size that fits the parent. It applies that size to the texture view's layout
 * params and the controller's output size, then rescales and shifts the parent through
 * relayoutTexture. Last, it records the choice in the canvas model. syncProject runs once before
 * the new size is applied and once after.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.utils.L;

import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

public final class RatioHelper {

  public static void modifyRatio(float radio, String label, int ratioMode,
                                 CanvasEditModel canvasEditModel, PreviewController previewController) {
    // The ratio is later a divisor in computeTargetSize, so a zero value would yield an infinite
    // width-to-height fit.
    if (radio <= 0) {
      L.e("RatioHelper", "modifyRadio:radio<=0!");
      return;
    }

    EditPreviewTextureView textureView = (EditPreviewTextureView) (previewController.cropHolder);
    textureView.hidePlaceholder();
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();

    // The size is computed from the parent's measured size before any layout params change.
    final int[] size = RatioHelper.computeTargetSize(radio, previewController);
    lp.width = size[0];
    lp.height = size[1];
    previewController.syncProject();
    RatioHelper.relayoutTexture(textureView, size);
    previewController.setProjectOutputSize(size[0], size[1]);
    textureView.setLayoutParams(lp);
    previewController.syncProject();
    // A null model is allowed: the preview is still resized, but no ratio, mode or label is
    // recorded.
    if (canvasEditModel != null) {
      canvasEditModel.ratioMode = ratioMode;
      canvasEditModel.ratio = radio;
      canvasEditModel.ratioLabel = label;
    }

  }

  /**
   * Chooses one uniform scale that fits size inside the parent width and the current height,
   * taking the smaller of the two factors. For example, a width of 1080, a height of 1200 and a
   * size of 675x1200 give factors 1.6 and 1.0, so the scale is 1.0.
   */
  private static void relayoutTexture(EditPreviewTextureView textureView, int[] size) {
    if (size[0] <= 0 || size[1] <= 0) {
      L.e("RatioHelper", "relayoutTexture:xy error!");
      return;
    }
    final View parent = (View) textureView.getParent();
    final int width = parent.getMeasuredWidth();
    final int height = parent.getMeasuredHeight();
    final float scaleY = parent.getScaleY();
    final float translateY = parent.getTranslationY();

    // When the texture view reports no current height, the parent's measured height and its
    // existing scaleY stand in for it.
    final float currentHeight = (textureView.getCurrentViewHeight() > 0) ?
        textureView.getCurrentViewHeight() : height;
    final float oriScaleY = (textureView.getCurrentViewHeight() > 0) ?
        currentHeight / height : parent.getScaleY();

    final float centerY = (currentHeight * scaleY / oriScaleY - height * scaleY - translateY) / 2;
    final float scaleX = width * 1f / size[0];
    final float scaleY2 = currentHeight / size[1];
    final float scale = (scaleX < scaleY2) ? scaleX : scaleY2;
    // With currentHeight equal to height, oriScaleY and scaleY both 1 and no translation, centerY
    // is 0 and the target translation is height*scale - height*scale = 0.
    final float targetTranslateY = currentHeight * scale / oriScaleY - height * scale - 2 * centerY;
    parent.setScaleX(scale);
    parent.setScaleY(scale);
    parent.setTranslationY(targetTranslateY);
    L.d("RatioHelper", "relayoutTexture :" + size[0] + ", " + size[1] + ", " + width + ", " + height + ", "
        + textureView.getCurrentViewHeight() + ", " + currentHeight + ", " + centerY + ", "
        + "" + scaleX
        + ", " + scaleY2 + ", " + scale + ", " + oriScaleY + ", " + translateY + ", " + targetTranslateY);
  }

  /**
   * Returns {width, height} in pixels, the largest box of the given ratio that fits the parent
   * width and the available height.
   */
  private static int[] computeTargetSize(float radio, PreviewController previewController) {
    int[] size = new int[2];
    EditPreviewTextureView textureView = (EditPreviewTextureView) (previewController.cropHolder);
    final View parent = (View) textureView.getParent();
    final int width = parent.getMeasuredWidth();
    final int height = parent.getMeasuredHeight();
    final int measuredHeight;
    final float targetWidth;
    final float targetHeight;

    // With a known current view height, the parent's measured height is used as is. Otherwise the
    // available height is the grandparent's height minus the status bar, top bar and tools bar.
    // That path casts the context to Activity, so the view must live in one.
    if (textureView.getCurrentViewHeight() > 0) {
      measuredHeight = height;
    } else {
      final int parentHeight = parent.getMeasuredHeight();
      final int grandParentHeight = ((View) (parent.getParent())).getMeasuredHeight();
      final Context context = textureView.getContext();
      final int currentHeight = grandParentHeight - StatusBarCompat.getStatusHeight((Activity) (context)) -
          context.getResources().getDimensionPixelSize(R.dimen.top_bar_height) -
          context.getResources().getDimensionPixelSize(R.dimen.edit_tools_bar_height);
      L.d("RatioHelper", "getTargetViewWH: " + currentHeight + "， " + parentHeight + "， " + height);
      measuredHeight = (parentHeight == currentHeight) ? height : currentHeight;
    }

    // Height-bound when the width-driven height overflows. Width 1080, height 1200 and ratio
    // 0.5625 give 1080/0.5625 = 1920 > 1200, so the result is 675x1200. Ratio 1.0 gives 1080 <=
    // 1200, so it is 1080x1080.
    if (width / radio > measuredHeight) {
      targetWidth = measuredHeight * radio;
      targetHeight = measuredHeight;
    } else {
      targetWidth = width;
      targetHeight = (width / radio);
    }

    // Adding 0.5 before the int cast rounds the non-negative sizes to the nearest pixel.
    size[0] = (int) (targetWidth + 0.5);
    size[1] = (int) (targetHeight + 0.5);
    return size;
  }
}
