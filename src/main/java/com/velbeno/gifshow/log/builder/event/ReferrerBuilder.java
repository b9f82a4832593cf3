package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.messages.nano.EventProtos.PageInfo;
import com.kuaishou.proto.log.stat.messages.nano.StatProtos.PagePayload;
import com.velbeno.gifshow.log.builder.AbstractBuilder;

/**
 * Raw supertype. Page setters write into payload, not into the inherited fields, which stay null.
 */
public final class ReferrerBuilder extends AbstractBuilder {
  public PagePayload payload;

  public ReferrerBuilder() {
    // Created once here, so the setters below never see a null payload.
    payload = new PagePayload();
  }

  @Override
  public final AbstractBuilder setTargetInfo(PageInfo value) {
    // Target page is stored as the previous page.
    return setPrevPage(value);
  }

  @Override
  public final AbstractBuilder setSourceInfo(PageInfo value) {
    // Source page is stored as the referrer.
    return setReferrer(value);
  }

  public final ReferrerBuilder setPrevPage(PageInfo value) {
    payload.prevPage = value;
    return this;
  }

  public final ReferrerBuilder setReferrer(PageInfo value) {
    payload.referrer = value;
    return this;
  }
}
