/*
 * Positions the output picture in the edit preview for a given arrange type. applyArrange first
 * fills in a default type when none is given, then reads the output and preview sizes. Each case
 * sets a fill mode and center percentages on the position editor, syncs the project and moves the
 * texture view to that center in pixels. Last, each case records the fill mode on the edit model.
 * chooseDefaultArrange picks horizontal or vertical centering from the aspect ratios, and the size
 * helpers prefer explicit layout sizes over measured ones.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout;

import android.view.ViewGroup;

import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

/**
 * Places the output picture inside the preview. Each type sets a fill mode and a center point on
 * the position editor, then moves the texture view to that same point in preview pixels.
 */
public final class ArrangeLayout {
  /**
   * The type is written to the model before the null check, so passing null lets
   * chooseDefaultArrange decide and the local is refreshed from the model; the switch needs a
   * non-null value.
   */
  public static void applyArrange(ArrangeType arrangeType, CanvasEditModel canvasEditModel,
      PreviewController previewController) {
    canvasEditModel.arrangeType = arrangeType;
    if (canvasEditModel.arrangeType == null) {
      // 未指定排列方式时自动选择
      chooseDefaultArrange(canvasEditModel, previewController);
      arrangeType = canvasEditModel.arrangeType;
    }

    // 画面宽高
    int expectVideoHeight = previewController.getOutputHeight();
    int expectVideoWidth = previewController.getOutputWidth();
    // 预览视图宽高
    int previewWidth = getPreviewWidth(previewController);
    int previewHeight = getPreviewHeight(previewController);

    switch (arrangeType) {
      case FULL:
        previewController.getPositionEditor().setCenterYPercent(50.0);
        previewController.getPositionEditor().setCenterXPercent(50.0);
        // FULL uses fill mode 2 while every other case uses 1; each case copies the same value
        // into canvasEditModel.fillMode at its end.
        previewController.getPositionEditor().setFillMode(2);
        previewController.syncProject();
        // cropHolder must be an EditPreviewTextureView here, or this cast throws
        // ClassCastException; every case relies on the same cast.
        EditPreviewTextureView fullTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        // hidePlaceholder() runs before the translate calls, so the translations set here are the last ones
        // applied.
        fullTextureView.hidePlaceholder();
        // Translations give the picture center in preview pixels, matching the 50% center just set
        // on the position editor.
        fullTextureView.setTranslateX(previewWidth * 0.5F);
        fullTextureView.setTranslateY(previewHeight * 0.5F);

        canvasEditModel.fillMode = 2;
        break;
      case HORIZONTAL_MID:
        previewController.getPositionEditor().setFillMode(1);
        previewController.getPositionEditor().setCenterYPercent(50.0);
        previewController.getPositionEditor().setCenterXPercent(50.0);
        previewController.syncProject();
        EditPreviewTextureView horizontalMidTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        horizontalMidTextureView.hidePlaceholder();
        horizontalMidTextureView.setTranslateX(previewWidth * 0.5F);
        horizontalMidTextureView.setTranslateY(previewHeight * 0.5F);

        canvasEditModel.fillMode = 1;
        break;
      case HORIZONTAL_TOP:
        // Horizontal types fit the picture to the preview width, so its height there is the output
        // height scaled by previewWidth / outputWidth.
        previewController.getPositionEditor().setFillMode(1);
        // 画面在预览中的高度
        float horizontalTopVideoHeight = expectVideoHeight * 1.0F / expectVideoWidth * previewWidth;
        // 根据上下留白的高度，计算出画面中心所在的竖向比例
        float horizontalTopPercentY =
            ((previewHeight / 2.0F - (previewHeight - horizontalTopVideoHeight) / 2.0F)
                / previewHeight) * 100f;
        previewController.getPositionEditor().setCenterXPercent(50.0);
        // 对齐上边缘
        previewController.getPositionEditor().setCenterYPercent(horizontalTopPercentY);
        previewController.syncProject();
        EditPreviewTextureView horizontalTopTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        horizontalTopTextureView.hidePlaceholder();
        horizontalTopTextureView.setTranslateX(previewWidth * 0.5F);
        // Converts the percentage back to pixels so the view center matches the editor center.
        horizontalTopTextureView.setTranslateY(horizontalTopPercentY / 100.0F * previewHeight);

        canvasEditModel.fillMode = 1;
        break;
      case HORIZONTAL_BOTTOM:
        previewController.getPositionEditor().setFillMode(1);
        // 画面在预览中的高度
        float horizontalBottomVideoHeight = expectVideoHeight * 1.0F / expectVideoWidth * previewWidth;
        // 根据上下留白的高度，计算出画面中心所在的竖向比例
        float horizontalBottomPercentY =
            ((previewHeight / 2.0F + (previewHeight - horizontalBottomVideoHeight) / 2.0F)
                / previewHeight) * 100f;
        // 对齐下边缘
        previewController.getPositionEditor().setCenterYPercent(horizontalBottomPercentY);
        previewController.getPositionEditor().setCenterXPercent(50.0);
        previewController.syncProject();
        EditPreviewTextureView horizontalBottomTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        horizontalBottomTextureView.hidePlaceholder();
        horizontalBottomTextureView.setTranslateX(previewWidth * 0.5F);
        horizontalBottomTextureView.setTranslateY(horizontalBottomPercentY / 100.0F * previewHeight);

        canvasEditModel.fillMode = 1;
        break;
      // Uses the same settings as HORIZONTAL_MID; only the type recorded on the model differs.
      case VERTICAL_MID:
        previewController.getPositionEditor().setFillMode(1);
        previewController.getPositionEditor().setCenterYPercent(50.0);
        previewController.getPositionEditor().setCenterXPercent(50.0);
        previewController.syncProject();
        EditPreviewTextureView verticalMidTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        verticalMidTextureView.hidePlaceholder();
        verticalMidTextureView.setTranslateX(previewWidth * 0.5F);
        verticalMidTextureView.setTranslateY(previewHeight * 0.5F);

        canvasEditModel.fillMode = 1;
        break;
      case VERTICAL_LEFT:
        // Vertical types fit the picture to the preview height; e.g. output 1080x1920 in a
        // 1000x1000 preview is 562.5 px wide.
        previewController.getPositionEditor().setFillMode(1);
        // 画面在预览中的宽度
        float verticalLeftVideoWidth = expectVideoWidth * 1.0F / expectVideoHeight * previewHeight;
        // 根据左右留白的宽度，计算出画面中心所在的横向比例
        float verticalLeftPercentX =
            ((previewWidth / 2.0F - (previewWidth - verticalLeftVideoWidth) / 2.0F)
                / previewWidth) * 100f;
        previewController.getPositionEditor().setCenterYPercent(50.0);
        // 对齐左边缘
        previewController.getPositionEditor().setCenterXPercent(verticalLeftPercentX);
        previewController.syncProject();
        EditPreviewTextureView verticalLeftTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        verticalLeftTextureView.hidePlaceholder();
        verticalLeftTextureView.setTranslateX(verticalLeftPercentX / 100.0F * previewWidth);
        verticalLeftTextureView.setTranslateY(previewHeight * 0.5F);

        canvasEditModel.fillMode = 1;
        break;
      case VERTICAL_RIGHT:
        previewController.getPositionEditor().setFillMode(1);
        // 画面在预览中的宽度
        float verticalRightVideoWidth = expectVideoWidth * 1.0F / expectVideoHeight * previewHeight;
        // 根据左右留白的宽度，计算出画面中心所在的横向比例
        float verticalRightPercentX =
            ((previewWidth / 2.0F + (previewWidth - verticalRightVideoWidth) / 2.0F)
                / previewWidth) * 100f;
        previewController.getPositionEditor().setCenterYPercent(50.0);
        // 对齐右边缘
        previewController.getPositionEditor().setCenterXPercent(verticalRightPercentX);
        previewController.syncProject();
        EditPreviewTextureView verticalRightTextureView =
            (EditPreviewTextureView) previewController.cropHolder;
        verticalRightTextureView.hidePlaceholder();
        verticalRightTextureView.setTranslateX(verticalRightPercentX / 100.0F * previewWidth);
        verticalRightTextureView.setTranslateY(previewHeight * 0.5F);

        canvasEditModel.fillMode = 1;
        break;
    }
  }

  /**
   * Compares width/height ratios: an output at least as wide as the preview, such as 16:9 in a 2:3
   * view, gets HORIZONTAL_MID, and a narrower one gets VERTICAL_MID. FULL is reached only when a
   * ratio is NaN, as when both sides of the output or of the preview are zero. Any other pair of
   * floats passes one of the first two tests.
   */
  public static void chooseDefaultArrange(CanvasEditModel canvasEditModel,
      PreviewController previewController) {
    int expectVideoWidth = previewController.getOutputWidth();
    int expectVideoHeight = previewController.getOutputHeight();
    // Uses the same size helpers as applyArrange, so the default choice and the later placement
    // see the same preview size.
    float previewNaturalRatio = getPreviewWidth(previewController) * 1.0F /
        (getPreviewHeight(previewController) * 1.0F);
    float expectNaturalRatio = expectVideoWidth * 1.0F / (expectVideoHeight * 1.0F);
    if (expectNaturalRatio >= previewNaturalRatio) {
      canvasEditModel.arrangeType = ArrangeType.HORIZONTAL_MID;
    } else if (expectNaturalRatio < previewNaturalRatio) {
      canvasEditModel.arrangeType = ArrangeType.VERTICAL_MID;
    } else {
      canvasEditModel.arrangeType = ArrangeType.FULL;
    }
  }

  /**
   * A positive explicit layout width wins; MATCH_PARENT, WRAP_CONTENT or 0 fall back to the
   * measured width, which stays 0 until the view has been measured.
   */
  private static int getPreviewWidth(PreviewController previewController) {
    ViewGroup.LayoutParams layoutParams = previewController.cropHolder.getLayoutParams();
    int previewWidth = layoutParams.width;
    return previewWidth > 0 ? previewWidth : previewController.cropHolder.getMeasuredWidth();
  }

  /**
   * Same rule as getPreviewWidth, applied to the height.
   */
  private static int getPreviewHeight(PreviewController previewController) {
    ViewGroup.LayoutParams layoutParams = previewController.cropHolder.getLayoutParams();
    int previewHeight = layoutParams.height;
    return previewHeight > 0 ? previewHeight : previewController.cropHolder.getMeasuredHeight();
  }
}
