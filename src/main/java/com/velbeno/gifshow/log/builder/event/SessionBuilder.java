package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.message.nano.EventProto.ResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.TaskEvent;
import com.kuaishou.proto.log.task.message.nano.detail.TaskDetailProto.TaskDetailPackage;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class SessionBuilder extends AbstractBuilder<SessionBuilder, TaskEvent> {
  public int action = 0;
  public String target = "";
  public int index = 0;
  public int count = 0;
  public String name;
  public ResultPackage detail;
  public TaskDetailPackage extra2;
  public float ratio;

  public final TaskEvent build() {
    TaskEvent record = new TaskEvent();
    record.action = action;
    // target is copied as is, unlike name, so setting it to null passes null into the Session.
    record.action2 = target;
    record.status = index;
    record.trigger = count;
    // name may be left null on the builder; it is normalised here.
    record.sessionId = StringUtils.toStringOrEmpty(name);
    record.ratio = ratio;
    record.urlPackage = sourceInfo;
    record.referUrlPackage = targetInfo;
    record.elementPackage = firstDetail;
    record.referElementPackage = secondDetail;
    record.contentPackage = extra;
    // detail and extra2 are assigned by reference, as are the page and detail objects above.
    record.resultPackage = detail;
    record.taskDetailPackage = extra2;
    return record;
  }
}
