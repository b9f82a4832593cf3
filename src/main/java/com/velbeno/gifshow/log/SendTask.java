/*
 * When run, sends a prepared batch's events through LogSender.uploadLogs. They take the same path
 * as the stored-record uploads: deletion on accept, or a retry chain on rejection.
 */
package com.velbeno.gifshow.log;

import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.utils.SafeTask;

public final class SendTask extends SafeTask {
  final LogProto.LogBatch batch;
  
  final LogSender sender;
  
  public SendTask(LogSender paramLogSender, LogProto.LogBatch paramLogBatch) {
    this.sender = paramLogSender;
    this.batch = paramLogBatch;
  }
  
  @Override
  public final void execute() {
    this.sender.uploadLogs(this.batch.events);
  }
}
