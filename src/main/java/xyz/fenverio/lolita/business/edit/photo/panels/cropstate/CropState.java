/*
 * Declares get and set access to a crop's position, scale and rotation.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.cropstate;

public interface CropState {

  int[] DEFAULT_SIZE = new int[]{0, 0};


  int[] getPosition();


  void setPosition(int[] position);


  void setScale(float scale);

  float getScale();

  void setRotation(float rotation);

  float getRotation();
}
