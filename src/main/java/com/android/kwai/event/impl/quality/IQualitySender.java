/*
 * Sends a batch of stored network logs synchronously; true lets the caller delete them.
 */
package com.android.kwai.event.impl.quality;

import com.android.kwai.event.impl.quality.net.NetCostInfo;

import java.util.List;

public interface IQualitySender {
    boolean sendSync(List<NetCostInfo> log);
}
