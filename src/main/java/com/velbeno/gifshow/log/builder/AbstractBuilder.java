package com.velbeno.gifshow.log.builder;

import com.kuaishou.proto.log.common.messages.nano.CommonProtos.Extra;
import com.kuaishou.proto.log.event.messages.nano.EventProtos.Detail;
import com.kuaishou.proto.log.event.messages.nano.EventProtos.PageInfo;

/**
 * V is the subclass's own type, so chained setters keep returning it; the unchecked casts hold
 * only if each subclass passes itself as V.
 */
public abstract class AbstractBuilder<V extends AbstractBuilder, T> {
  protected PageInfo sourceInfo;
  protected PageInfo targetInfo;
  protected Detail firstDetail;
  protected Detail secondDetail;
  protected Extra extra;

  /**
   * Not final, unlike the other setters, so a subclass can redirect source and target pages.
   */
  public V setSourceInfo(PageInfo sourceInfo) {
    this.sourceInfo = sourceInfo;
    return (V) this;
  }

  public V setTargetInfo(PageInfo targetInfo) {
    this.targetInfo = targetInfo;
    return (V) this;
  }

  public final V setFirstDetail(Detail firstDetail) {
    this.firstDetail = firstDetail;
    return (V) this;
  }

  public final V setSecondDetail(Detail secondDetail) {
    this.secondDetail = secondDetail;
    return (V) this;
  }

  public final V setExtra(Extra extra) {
    this.extra = extra;
    return (V) this;
  }
}
