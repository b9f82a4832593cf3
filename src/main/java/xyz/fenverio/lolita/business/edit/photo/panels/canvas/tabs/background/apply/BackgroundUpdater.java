/*
 * Applies a picked background entry to the preview. It records the bean on the canvas edit model,
 * then sets up the controller's padding editor according to the entry type and syncs the project.
 * Unselected resets to a white, unpadded background, a colour sets a solid fill, and an image
 * turns on a blurred background taken from the source.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.apply;

import android.graphics.Color;

import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RoundRectColorDrawable;

public final class BackgroundUpdater {

  public static void applyBackground(ColorPickerBean bean, CanvasEditModel editModel, PreviewController controller) {
    if (editModel != null) {
      editModel.backgroundColor = bean;
    }
    // A type outside these three changes only the model and leaves the preview as it was.
    if (bean.type == ColorPickerBean.Type.UNSELECTED) {
      controller.getPaddingEditor().disableBlurBackground();
      controller.getPaddingEditor().setBackgroundColor(Color.WHITE);
      controller.getPaddingEditor().resetPadding();
      controller.syncProject();
    } else if (bean.type == ColorPickerBean.Type.COLOR) {
      controller.getPaddingEditor().disableBlurBackground();
      // A COLOR bean's icon must be a RoundRectColorDrawable, since the fill colour is read from
      // its color field.
      int color = ((RoundRectColorDrawable) bean.icon).color;
      controller.getPaddingEditor().setBackgroundColor(color);
      controller.syncProject();
    } else if (bean.type == ColorPickerBean.Type.IMAGE) {
      // Video sources take their background from a video frame and photos from the file at
      // sourcePath. Blur is enabled only after that image source is set.
      if (controller.isVideoSource()) {
        controller.getPaddingEditor().useVideoFrameBackground();
      } else {
        controller.getPaddingEditor().setBackgroundImage(controller.sourcePath);
      }
      controller.getPaddingEditor().enableBlurBackground();
      controller.syncProject();
    }
  }
}
