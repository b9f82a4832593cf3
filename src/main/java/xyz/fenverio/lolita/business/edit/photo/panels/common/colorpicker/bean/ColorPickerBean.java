/*
 * Holds one picker entry: an icon drawable, its kind and a mutable selection flag. equals and
 * hashCode use only icon and kind, while contentEquals compares only selected, so toggling
 * selection changes an entry's content but not its identity or hash.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean;

import android.graphics.drawable.Drawable;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.Objects;

import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RadiusProvider;

public final class ColorPickerBean
    implements KwaiDiffUtil.ContentComparable, Cloneable, RadiusProvider {

  public Drawable icon;
  public Type type;
  public boolean selected;

  /**
   * Leaves icon null, so getRadius returns 0, and equality against other null-icon beans rests on
   * kind alone.
   */
  public ColorPickerBean(Type type) {
    this.type = type;
  }

  @Override
  public final boolean contentEquals(Object other) {
    // other must be a non-null ColorPickerBean; anything else fails at this cast or at the field
    // read.
    ColorPickerBean bean = (ColorPickerBean) other;
    return selected == bean.selected;
  }

  public final Object clone() {
    return copy();
  }

  @Override
  public final float getRadius() {
    if (icon instanceof RadiusProvider) {
      return ((RadiusProvider) icon).getRadius();
    } else {
      // Also reached when icon is null, since instanceof is false for null.
      return 0f;
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      if (o != null && this.getClass() == o.getClass()) {
        ColorPickerBean that = (ColorPickerBean) o;
        return Objects.equals(this.icon, that.icon) && this.type == that.type;
      } else {
        return false;
      }
    }
  }

  @Override
  public final int hashCode() {
    return Objects.hash(new Object[] {this.icon, this.type});
  }

  /**
   * Object.clone makes a shallow copy, so the original and the copy share one icon Drawable.
   */
  private ColorPickerBean copy() {
    try {
      return (ColorPickerBean) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  public enum Type {
    IMAGE,
    COLOR,
    UNSELECTED
  }

  public ColorPickerBean(Drawable drawable, Type type) {
    this.icon = drawable;
    this.type = type;
    this.selected = false;
  }
}
