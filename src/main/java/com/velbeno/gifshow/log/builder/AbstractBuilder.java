/*
 * Holds the page, element and content packages that the event builders share, and lets callers set
 * them in a chain. Each setter stores its argument and returns this cast to V, so calls keep the
 * subclass type. Subclasses read the protected fields in their own build methods.
 */
package com.velbeno.gifshow.log.builder;

import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;

public abstract class AbstractBuilder<V extends AbstractBuilder, T> {
  protected UrlPackage sourceInfo;
  protected UrlPackage targetInfo;
  protected ElementPackage firstDetail;
  protected ElementPackage secondDetail;
  protected ContentPackage extra;

  /**
   * Not final, unlike the detail and extra setters, so a subclass can redirect it. The cast to V
   * holds only when the subclass passes itself as V.
   */
  public V setSourceInfo(UrlPackage sourceInfo) {
    this.sourceInfo = sourceInfo;
    return (V) this;
  }

  public V setTargetInfo(UrlPackage targetInfo) {
    this.targetInfo = targetInfo;
    return (V) this;
  }

  public final V setFirstDetail(ElementPackage firstDetail) {
    this.firstDetail = firstDetail;
    return (V) this;
  }

  public final V setSecondDetail(ElementPackage secondDetail) {
    this.secondDetail = secondDetail;
    return (V) this;
  }

  public final V setExtra(ContentPackage extra) {
    this.extra = extra;
    return (V) this;
  }
}
