package xyz.fenverio.lolita.business.edit.photo.panels.cropstate;

public interface CropState {

  /**
   * This single array is shared by every user of the constant. Writing into it changes the default
   * everywhere.
   */
  int[] DEFAULT_SIZE = new int[]{0, 0};


  int[] getSize();


  void setSize(int[] width_height);


  void setScaleX(float scaleX);

  float getScaleX();

  void setScaleY(float scaleY);

  float getScaleY();
}
