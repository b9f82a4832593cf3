/*
 * Holds a crop aspect ratio as a width-height array, plus whether the frame keeps that ratio.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.model;

public final class CropRatio {

  public int[] ratioWH;
  public boolean lockRatio;

  public CropRatio(int[] ratioWH, boolean lockRatio) {
    this.ratioWH = ratioWH;
    this.lockRatio = lockRatio;
  }
}
