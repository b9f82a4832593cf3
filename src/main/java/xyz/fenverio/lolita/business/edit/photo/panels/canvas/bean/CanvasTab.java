/*
 * Names the three canvas tabs; name() doubles as the fragment tag.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.bean;

public enum CanvasTab {
  Ratio,
  Arrange,
  Background,
}
