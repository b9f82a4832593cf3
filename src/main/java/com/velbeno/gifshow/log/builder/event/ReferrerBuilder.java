/*
 * Puts page packages into a VideoStatEvent payload, created in the constructor, by redirecting the
 * inherited page setters to it.
 */
package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.kuaishou.protobuf.log.stat.nano.ClientStat.VideoStatEvent;
import com.velbeno.gifshow.log.builder.AbstractBuilder;

public final class ReferrerBuilder extends AbstractBuilder {
  public VideoStatEvent payload;

  public ReferrerBuilder() {
    payload = new VideoStatEvent();
  }

  /**
   * Target info goes to payload.referUrlPackage and source info to payload.urlPackage. The
   * inherited sourceInfo and targetInfo fields stay unset.
   */
  @Override
  public final AbstractBuilder setTargetInfo(UrlPackage value) {
    return setPrevPage(value);
  }

  @Override
  public final AbstractBuilder setSourceInfo(UrlPackage value) {
    return setReferrer(value);
  }

  public final ReferrerBuilder setPrevPage(UrlPackage value) {
    payload.referUrlPackage = value;
    return this;
  }

  public final ReferrerBuilder setReferrer(UrlPackage value) {
    payload.urlPackage = value;
    return this;
  }
}
