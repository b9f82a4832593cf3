/*
 * Describes one placed sticker. Its id, url, loop duration, size and creation time are public
 * fields, and its scale, rotation and position are exposed through CropState. The transform starts
 * at scale 1, rotation 0 and position (0, 0). The field defaults for size and loop duration are
 * always overwritten by the only constructor.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.model;

import xyz.fenverio.lolita.business.edit.photo.panels.cropstate.CropState;

public final class StickerViewState implements CropState {
  public String id;
  public String url;
  public long loopDurationMs = Long.MIN_VALUE;
  public int width = 200;
  public int height = 200;
  public long createdMillis;

  private float scale = 1.0f;
  private float rotation;
  /**
   * getPosition returns this same array and setPosition stores the caller's array. Changes made
   * through either reference therefore show up here.
   */
  private int[] position = new int[]{0, 0};

  public StickerViewState(String id, String url, long loopDurationMs, int width, int height,
      long createdMillis) {
    this.id = id;
    this.url = url;
    this.loopDurationMs = loopDurationMs;
    this.width = width;
    this.height = height;
    this.createdMillis = createdMillis;
  }

  @Override
  public final float getScale() {
    return scale;
  }

  @Override
  public final void setScale(float scale) {
    this.scale = scale;
  }

  @Override
  public final float getRotation() {
    return rotation;
  }

  @Override
  public final void setRotation(float rotation) {
    this.rotation = rotation;
  }

  @Override
  public final int[] getPosition() {
    return position;
  }

  @Override
  public final void setPosition(int[] position) {
    this.position = position;
  }
}
