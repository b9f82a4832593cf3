/*
 * Holds the canvas settings with value equality, so a saved copy can be compared against the live
 * model. copy and clone are shallow: backgroundColor is shared by reference, not duplicated.
 */
package xyz.fenverio.lolita.business.edit.photo.bean;

import java.util.Objects;

import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;

public final class CanvasEditModel implements Cloneable {

  public int ratioMode;
  /**
   * equals calls ratioLabel.equals without a null check, so this field must stay non-null.
   */
  public String ratioLabel = "";
  public float ratio;
  public ColorPickerBean backgroundColor;
  public ArrangeType arrangeType;
  public int fillMode;

  @Override
  public final Object clone() {
    return copy();
  }

  public CanvasEditModel copy() {
    CanvasEditModel model = new CanvasEditModel();
    model.ratio = this.ratio;
    model.ratioMode = this.ratioMode;
    model.ratioLabel = this.ratioLabel;
    model.backgroundColor = this.backgroundColor;
    model.arrangeType = this.arrangeType;
    model.fillMode = this.fillMode;
    return model;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CanvasEditModel that = (CanvasEditModel) o;
    // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which == does not.
    return ratioMode == that.ratioMode &&
            Float.compare(that.ratio, ratio) == 0 &&
            fillMode == that.fillMode &&
            ratioLabel.equals(that.ratioLabel) &&
            Objects.equals(backgroundColor, that.backgroundColor) &&
            arrangeType == that.arrangeType;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal models always get equal hashes.
    return Objects.hash(ratioMode, ratioLabel, ratio, fillMode, backgroundColor, arrangeType);
  }
}
