/*
 * Named holder with an integer mode set at construction and a tag list that stays null until
 * setTags runs.
 */
package com.kwai.imsdk.internal.model;

import java.util.Arrays;
import java.util.List;

public final class TagHolder extends BaseHolder {

  public int mode;
  public List<String> tags;

  public TagHolder(int mode) {
    this.mode = mode;
  }

  public void setTags(String... tags) {
    // Arrays.asList returns a fixed-size list backed by the varargs array, so adding or removing
    // tags later throws UnsupportedOperationException.
    this.tags = Arrays.asList(tags);
  }
}
