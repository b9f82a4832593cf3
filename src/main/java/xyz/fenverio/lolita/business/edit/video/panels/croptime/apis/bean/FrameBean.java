/*
 * Describes one frame cell on the crop timeline: its index, time span, image path and an optional
 * width override. Identity comes only from index, through equals and hashCode. contentEquals
 * compares only framePath, which lets a diff treat the same index with a new image as a changed
 * item. copy and clone both produce a field-by-field copy.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

/**
 * 帧数据
 */
public final class FrameBean implements KwaiDiffUtil.ContentComparable, Cloneable {
  /**
   * The placeholder "empty" holds until a path is assigned, so contentEquals never compares a
   * never-set path against null.
   */
  public String framePath = "empty";

  public double startSeconds;

  public double endSeconds;

  /**
   * 第几帧
   */
  private int index;

  /**
   * 是否有自定义宽度
   */
  public boolean hasCustomWidth;

  /**
   * 自定义宽度时的数值
   */
  public int customWidth;

  /**
   * Used only by copy, so the copy keeps the source's framePath instead of falling back to the
   * placeholder.
   */
  private FrameBean(int index, double startSeconds, double endSeconds,
      String framePath) {
    this.index = index;
    this.framePath = framePath;
    this.startSeconds = startSeconds;
    this.endSeconds = endSeconds;
  }

  /**
   * Leaves framePath at "empty" and the width override off.
   */
  public FrameBean(int index, double startSeconds,
      double endSeconds) {
    this.index = index;
    this.startSeconds = startSeconds;
    this.endSeconds = endSeconds;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof FrameBean)) {
      return false;
    }

    FrameBean bean = (FrameBean) obj;

    // Frames with the same index are equal even if their times or paths differ, and hashCode
    // matches this by returning index.
    return index == bean.index;
  }

  @Override
  public int hashCode() {
    return index;
  }

  @Override
  public String toString() {
    return "FrameBean{"
        + "mIndex=" + index
        + ", mStartSeconds=" + startSeconds
        + ", mEndSeconds=" + endSeconds
        + ", mFramePath" + framePath
        + "}";
  }

  public FrameBean copy() {
    final FrameBean target = new FrameBean(index, startSeconds, endSeconds, framePath);
    target.hasCustomWidth = hasCustomWidth;
    // The width override is copied as well, so a copied narrow frame keeps its width when bound.
    target.customWidth = customWidth;

    return target;
  }

  @Override
  public Object clone() {
    // Delegates to copy rather than Object.clone, so no CloneNotSupportedException can arise and
    // the override fields are carried over.
    return copy();
  }

  @Override
  public boolean contentEquals(Object that) {
    // Expects a FrameBean; any other type throws ClassCastException here.
    FrameBean preFrame = (FrameBean) that;
    // 判断内容是否有变化
    if (framePath.equals(preFrame.framePath)) {
      return true;
    }

    return false;
  }
}
