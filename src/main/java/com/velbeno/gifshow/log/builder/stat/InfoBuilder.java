package com.velbeno.gifshow.log.builder.stat;

import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class InfoBuilder {
  public int mode = 0;
  public int state = 0;
  public String label = "";
  public String fromPage;
  public String toPage;
  public String referrer;

  /**
   * Each call makes a new UrlPackage. label is copied as is; the three page names are normalised.
   */
  public final UrlPackage build() {
    UrlPackage info = new UrlPackage();
    info.category = mode;
    info.page = state;
    info.page2 = label;
    info.subPages = StringUtils.toStringOrEmpty(fromPage);
    info.params = StringUtils.toStringOrEmpty(toPage);
    info.identity = StringUtils.toStringOrEmpty(referrer);
    return info;
  }
}
