/*
 * Declares the callbacks an account receives when a target is updated and when the receipt status
 * of a list of task records changes.
 */
package com.kwai.imsdk.internal.client;

import com.kwai.imsdk.internal.entity.TaskRecord;

import java.util.List;

public interface ClientListener {
  void onTargetUpdated(String targetId, int targetType);

  void onReceiptStatusChanged(List<TaskRecord> taskRecordList);
}
