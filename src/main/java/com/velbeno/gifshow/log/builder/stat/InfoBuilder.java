package com.velbeno.gifshow.log.builder.stat;

import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class InfoBuilder {
  public int category = 0;
  public int page = 0;
  public String page2 = "";
  public String subPages;
  public String params;
  public String identity;

  /**
   * Each call makes a new UrlPackage. page2 is copied as is; subPages, params and identity are
   * normalised.
   */
  public final UrlPackage build() {
    UrlPackage info = new UrlPackage();
    info.category = category;
    info.page = page;
    info.page2 = page2;
    info.subPages = StringUtils.toStringOrEmpty(subPages);
    info.params = StringUtils.toStringOrEmpty(params);
    info.identity = StringUtils.toStringOrEmpty(identity);
    return info;
  }
}
