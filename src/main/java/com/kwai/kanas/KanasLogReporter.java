/*
 * Adapts Azeroth EventLogger calls into Kanas task and custom events, then queues them through
 * Kanas.Holder.INSTANCE.addEvent. Task type, status, operation type and direction arrive as
 * constant names; reflection resolves each name against the matching nested ClientEvent.TaskEvent
 * class and falls back to a fixed default. Common params are copied field by field, so the
 * incoming data must carry a non-null CommonParams.
 */
package com.kwai.kanas;

import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kwai.kanas.model.EventBuilder;
import com.kwai.kanas.model.KanasEvent;
import com.kwai.kanas.model.CommonParams;
import com.kwai.kanas.model.TaskEvent;
import com.kwai.middleware.azeroth.utils.ReflectUtils;
import com.kwai.middleware.azeroth.utils.ValueUtils;
import com.kwai.middleware.azeroth.logger.CustomEventData;
import com.kwai.middleware.azeroth.logger.EventLogger;
import com.kwai.middleware.azeroth.logger.TaskEventData;

/**
 * Bridges Azeroth EventLogger calls into Kanas events on the global Kanas instance.
 */
final class KanasLogReporter implements EventLogger {

  @Override
  public void addTaskEvent(TaskEventData taskEvent) {
    // Defaults when a name does not resolve: type 1, status 0, operation type 1, direction 0.
    TaskEvent kanasEvent = TaskEvent.builder()
            .action(taskEvent.getAction())
            .params(taskEvent.getParams())
            .details(taskEvent.getDetails())
            .type(getStaticIntField(ClientEvent.TaskEvent.Type.class, taskEvent.getType(), 1))
            .status(getStaticIntField(ClientEvent.TaskEvent.Status.class, taskEvent.getStatus(), 0))
            .operationType(getStaticIntField(ClientEvent.TaskEvent.OperationType.class, taskEvent.getOperationType(), 1))
            .operationDirection(getStaticIntField(ClientEvent.TaskEvent.OperationDirection.class, taskEvent.getOperationDirection(), 0))
            .sessionId(taskEvent.getSessionId())
            .commonParams(CommonParams.builder()
                    .serviceName(taskEvent.getCommonParams().getServiceName())
                    .subBiz(taskEvent.getCommonParams().getSubBiz())
                    .needEncrypt(taskEvent.getCommonParams().isNeedEncrypt())
                    .realtime(taskEvent.getCommonParams().isRealtime())
                    .build())
            .build();

    Kanas.Holder.INSTANCE.addEvent(kanasEvent);
  }

  @Override
  public void addCustomEvent(CustomEventData customEvent) {
    Kanas kanas = Kanas.Holder.INSTANCE;
    // The later commonParams call carries the caller's service, sub-biz, encryption and realtime
    // settings into the event.
    KanasEvent kanasEvent = new EventBuilder.Builder()
            .commonParams(CommonParams.builder().build())
            .key(customEvent.getKey())
            .value(customEvent.getValue())
            .commonParams(CommonParams.builder()
                    .serviceName(customEvent.getCommonParams().getServiceName())
                    .subBiz(customEvent.getCommonParams().getSubBiz())
                    .needEncrypt(customEvent.getCommonParams().isNeedEncrypt())
                    .realtime(customEvent.getCommonParams().isRealtime())
                    .build())
            .build();
    // The key is checked after building and before the event reaches addEvent.
    ValueUtils.checkNotEmpty(kanasEvent.getKey());
    kanas.addEvent(kanasEvent);
  }

  /**
   * Any failure gives the default. This covers an unknown or null field name, a non-Integer value
   * (ClassCastException), and a null value whose unboxing throws NullPointerException.
   */
  private static int getStaticIntField(Class<?> taskEventClass, String fieldName, int defaultValue) {
    int result = defaultValue;
    try {
      result = (Integer) ReflectUtils.getStaticFieldValue(taskEventClass, fieldName);
    } catch (Exception e) {
      // keep the default value
    }
    return result;
  }
}
