package com.kwai.kanas.storage;

import com.kuaishou.protobuf.log.nano.ClientLog;

/**
 * 对外提供操作Log data存储的抽象接口。
 */
public interface LogStorage {
  /**
   * 查找所有等待发送的Report Event
   *
   * @return PENDING或者FAILED的Event
   */
  ClientLog.ReportEvent[] getPendingEvents();

  /**
   * 标定将ReportEvent数组标定为正在上传状态
   *
   * @param reportEvents 正在发送的ReportEvent数组
   */
  void markEventsUploading(ClientLog.ReportEvent[] reportEvents);

  /**
   * 发送ReportEvent标记失败，状态转移为等待重试
   *
   * @param clientIncrementId 等待重试的ReportEvent的clientIncrementId
   */
  void markEventRetry(long clientIncrementId);

  /**
   * 标定ReportEvent数组为成功发送，从Storage中删除该类ReportEvent
   *
   * @param reportEvents 已发送成功的ReportEvent数组
   */
  void deleteEvents(ClientLog.ReportEvent[] reportEvents);
}
