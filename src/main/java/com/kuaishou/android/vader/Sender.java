/*
 * Sender contract: send reports in its result whether a batch went through, and onException
 * receives whatever send threw.
 */
package com.kuaishou.android.vader;

import com.kuaishou.android.vader.model.SendPolicy;
import com.kuaishou.android.vader.model.SendResult;
import com.kuaishou.android.vader.persistent.LogRecord;

import java.util.List;

/**
 * Sends a batch of log records to the log server and hears of the errors met on the way.
 */
public interface Sender {
  SendResult send(List<LogRecord> records, SendPolicy policy);

  /**
   * AbstractSender calls this for an exception thrown by send, then treats the batch as failed.
   */
  void onException(Exception e);
}
