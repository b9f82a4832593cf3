/*
 * Contract for persisting log events and their upload failure bookkeeping, with each stored event
 * addressed by a long row id.
 */
package com.velbeno.gifshow.log.storage;

import com.kuaishou.protobuf.log.common.nano.LogProto;

public interface LogStorage {
    int getFailedCount(long id);
    void deleteRecords(LogProto.LogEvent[] events);
    void clear();
    void incrementFailedCount(long id);
    void deleteRecord(long id);
    long getFirstFailTimestamp(long id);
    void saveRecord(LogProto.LogEvent event);
    LogProto.LogEvent[] getRecords();
    LogProto.LogEvent[] getRecordsBefore(long id);
}
