/*
 * Deferred step of LogSender's retry chain. It holds a batch, an attempt number and extras, and
 * when run it calls retrySend with the attempt raised by one.
 */
package com.velbeno.gifshow.log;

import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.utils.SafeTask;

import java.util.Map;

final class RetryTask extends SafeTask {
  final LogSender sender;
  
  final LogProto.LogBatch batch;
  
  final int attempt;
  
  /**
   * Passed unchanged to retrySend, which only hands it on to the next RetryTask.
   */
  final Map extras;
  
  RetryTask(LogSender paramLogSender, LogProto.LogBatch paramLogBatch, int paramInt, Map paramMap) {
    this.sender = paramLogSender;
    this.batch = paramLogBatch;
    this.attempt = paramInt;
    this.extras = paramMap;
  }
  
  @Override
  public final void execute() {
    LogSender.retrySend(this.sender, this.batch, this.attempt + 1, this.extras);
  }
}
