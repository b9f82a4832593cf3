/*
 * Turns a crop rectangle in wallpaper pixels into crop settings on the preview controller. A
 * rectangle 1px or smaller on either side is ignored and returns false. A rectangle within 2px of
 * the template size resets the transform. Otherwise the crop size is scaled to the track size, and
 * the center is set as percentages.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.cropcalc;

import android.graphics.RectF;

import com.kwai.android.foundation.crop.editor.PreviewController;

public final class CropApplier {

  public static boolean applyCropRect(RectF wallPaperRectF, int[] wallPaperSize, int[] templateSize,
                                      PreviewController controller) {

    boolean handled = false;
    if (!(wallPaperRectF.width() <= 1f) && !(wallPaperRectF.height() <= 1f)) {
      float lp = wallPaperRectF.left / wallPaperSize[0];
      float tp = wallPaperRectF.top / wallPaperSize[1];
      float rp = wallPaperRectF.right / wallPaperSize[0];
      float bp = wallPaperRectF.bottom / wallPaperSize[1];

      // Worked example: wallpaper width 1000, left 250 and right 750 give lp 0.25 and rp 0.75;
      // with track width 1920, wp = 0.5 × 1920 = 960.
      float wp = Math.abs(rp - lp) * controller.getTrackWidth();
      float hp = Math.abs(bp - tp) * controller.getTrackHeight();
      // 裁剪区域几乎铺满模板时直接复位，否则按比例设置裁剪
      if (templateSize[0] - (int) wallPaperRectF.width() <= 2 &&
              templateSize[1] - (int) wallPaperRectF.height() <= 2) {
        controller.getTransformEditor().clear().getResult();
      } else {
        // Worked example: left 250, right 750 and wallpaper width 1000 give a center X of -(250 -
        // 500) × 100 / 500 = 50.
        controller.getCropEditor().setWidth((int) wp).setHeight((int) hp).setCenterXPercent(-(wallPaperRectF.left - wallPaperSize[0] / 2f) * 100 /
                (wallPaperRectF.right - wallPaperRectF.left))
                .setCenterYPercent(-(wallPaperRectF.top - wallPaperSize[1] / 2f) * 100 /
                        (wallPaperRectF.bottom - wallPaperRectF.top))
                .getResult();
      }
      handled = true;
    }
    return handled;
  }
}
