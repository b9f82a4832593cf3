/*
 * Task event logger. It adds session id, action, status, trigger, result and task-detail packages,
 * and a ratio, to the shared package setters. log() resolves all five packages into a
 * SessionBuilder, builds an EventProto.TaskEvent, and passes it to LogManager.logTaskEvent. The
 * builder persists between calls, so one logger should describe one task event.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.BaseEventLogger;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kuaishou.proto.log.task.message.nano.detail.TaskDetailProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.builder.event.SessionBuilder;

public class TaskEventLogger extends BaseEventLogger<TaskEventLogger> {

    private SessionBuilder mTaskEventBuilder = new SessionBuilder();

    TaskEventLogger() {
    }

    public TaskEventLogger sessionId(String sessionId) {
        mTaskEventBuilder.sessionId = sessionId;
        return this;
    }

    public TaskEventLogger action(int action) {
        mTaskEventBuilder.action = action;
        return this;
    }

    public TaskEventLogger action2(String action2) {
        mTaskEventBuilder.action2 = action2;
        return this;
    }

    public TaskEventLogger status(int status) {
        mTaskEventBuilder.status = status;
        return this;
    }

    public TaskEventLogger trigger(int trigger) {
        mTaskEventBuilder.trigger = trigger;
        return this;
    }

    /**
     * The package is stored by reference. Later changes to the same object before log() will show
     * up in the event.
     */
    public TaskEventLogger resultPackage(EventProto.ResultPackage resultPackage) {
        mTaskEventBuilder.resultPackage = resultPackage;
        return this;
    }

    public TaskEventLogger taskDetailPackage(TaskDetailProto.TaskDetailPackage taskDetailPackage) {
        mTaskEventBuilder.taskDetailPackage = taskDetailPackage;
        return this;
    }

    /**
     * ratio is kept as a float, with no range check here.
     */
    public TaskEventLogger ratio(float ratio) {
        mTaskEventBuilder.ratio = ratio;
        return this;
    }

    @Override
    public void log() {
        // Same resolution order as the other package loggers: an explicit package first, then
        // LogManager's global one, then the fields built on this logger.
        EventProto.TaskEvent taskEvent = mTaskEventBuilder
                .setSourceInfo(buildUrlPackage())
                .setTargetInfo(buildReferUrlPackage())
                .setFirstDetail(buildElementPackage())
                .setSecondDetail(buildReferElementPackage())
                .setExtra(buildContentPackage())
                .build();
        LogManager manager = LogManager.getInstance();
        // Posted to manager.handler as a LogManager$10 task.
        manager.logTaskEvent(taskEvent);
    }
}
