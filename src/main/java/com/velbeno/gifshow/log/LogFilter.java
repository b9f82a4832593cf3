/*
 * Single-method predicate that accepts or rejects one LogProto.LogBatch.
 */
package com.velbeno.gifshow.log;

import com.kuaishou.protobuf.log.common.nano.LogProto;

public interface LogFilter {
    boolean accept(LogProto.LogBatch log);
}
