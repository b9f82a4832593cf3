/*
 * Lists the bottom-bar tools, each with a layout id: the tool bar parent, the activity content
 * view, or 0 for Brush.
 */
package xyz.fenverio.lolita.business.edit.photo.bean;

import xyz.fenverio.lolita.business.R;

public enum BottomTool {


  Root(R.id.edit_tool_bar_parent),
  Canvas(R.id.edit_tool_bar_parent),
  Sticker(android.R.id.content),
  Brush(0),
  Text(android.R.id.content),
  Crop(android.R.id.content),
  CropTime(android.R.id.content),
  CropVideoFrame(android.R.id.content);
  public final int contentLayoutResId;

  BottomTool(int layoutResId) {
    this.contentLayoutResId = layoutResId;
  }

}
