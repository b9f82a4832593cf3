package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.content.info.messages.nano.ContentProtos.ContentInfo;
import com.kuaishou.proto.log.event.messages.nano.EventProtos.Session;
import com.kuaishou.proto.log.event.messages.nano.EventProtos.SessionDetail;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class SessionBuilder extends AbstractBuilder<SessionBuilder, Session> {
  public int action = 0;
  public String target = "";
  public int index = 0;
  public int count = 0;
  public String name;
  public SessionDetail detail;
  public ContentInfo contentInfo;
  public float ratio;

  public final Session build() {
    Session record = new Session();
    record.action = action;
    // target is copied as is, unlike name, so setting it to null passes null into the Session.
    record.target = target;
    record.index = index;
    record.count = count;
    // name may be left null on the builder; it is normalised here.
    record.name = StringUtils.toStringOrEmpty(name);
    record.ratio = ratio;
    record.sourceInfo = sourceInfo;
    record.targetInfo = targetInfo;
    record.firstDetail = firstDetail;
    record.secondDetail = secondDetail;
    record.extra = extra;
    // detail and contentInfo are assigned by reference, as are the page and detail objects above.
    record.detail = detail;
    record.contentInfo = contentInfo;
    return record;
  }
}
