/*
 * Lists the ways the output picture can be placed in the preview: FULL, plus centered and
 * edge-aligned horizontal and vertical placements.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean;

public enum ArrangeType {
  FULL,
  /**
   * 垂直方向，中间对齐
   */
  VERTICAL_MID,
  /**
   * 水平方向，居中
   */
  HORIZONTAL_MID,
  /**
   * 水平方向，顶部对齐
   */
  HORIZONTAL_TOP,
  /**
   * 水平方向，底部对齐
   */
  HORIZONTAL_BOTTOM,
  /**
   * 垂直方向，左对齐
   */
  VERTICAL_LEFT,
  /**
   * 垂直方向，右对齐
   */
  VERTICAL_RIGHT
}
