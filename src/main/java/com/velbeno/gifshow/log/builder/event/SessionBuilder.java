package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.message.nano.EventProto.ResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.TaskEvent;
import com.kuaishou.proto.log.task.message.nano.detail.TaskDetailProto.TaskDetailPackage;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class SessionBuilder extends AbstractBuilder<SessionBuilder, TaskEvent> {
  public int action = 0;
  public String action2 = "";
  public int status = 0;
  public int trigger = 0;
  public String sessionId;
  public ResultPackage resultPackage;
  public TaskDetailPackage taskDetailPackage;
  public float ratio;

  public final TaskEvent build() {
    TaskEvent record = new TaskEvent();
    record.action = action;
    // action2 is copied as is, unlike sessionId, so setting it to null passes null into the
    // Session.
    record.action2 = action2;
    record.status = status;
    record.trigger = trigger;
    // sessionId may be left null on the builder; it is normalised here.
    record.sessionId = StringUtils.toStringOrEmpty(sessionId);
    record.ratio = ratio;
    record.urlPackage = sourceInfo;
    record.referUrlPackage = targetInfo;
    record.elementPackage = firstDetail;
    record.referElementPackage = secondDetail;
    record.contentPackage = extra;
    // resultPackage and taskDetailPackage are assigned by reference, as are the page and detail
    // objects above.
    record.resultPackage = resultPackage;
    record.taskDetailPackage = taskDetailPackage;
    return record;
  }
}
