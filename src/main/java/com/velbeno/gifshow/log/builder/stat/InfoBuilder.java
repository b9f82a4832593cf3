package com.velbeno.gifshow.log.builder.stat;

import com.kuaishou.proto.log.event.messages.nano.EventProtos.PageInfo;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class InfoBuilder {
  public int mode = 0;
  public int state = 0;
  public String label = "";
  public String fromPage;
  public String toPage;
  public String referrer;

  /**
   * Each call makes a new PageInfo. label is copied as is; the three page names are normalised.
   */
  public final PageInfo build() {
    PageInfo info = new PageInfo();
    info.mode = mode;
    info.state = state;
    info.label = label;
    info.fromPage = StringUtils.toStringOrEmpty(fromPage);
    info.toPage = StringUtils.toStringOrEmpty(toPage);
    info.referrer = StringUtils.toStringOrEmpty(referrer);
    return info;
  }
}
