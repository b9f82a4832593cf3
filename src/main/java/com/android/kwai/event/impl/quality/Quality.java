/*
 * Entry point that returns a new NetQuality on each netQuality() call.
 */
package com.android.kwai.event.impl.quality;

import com.android.kwai.event.impl.quality.net.NetQuality;

/**
 * @describe Quality 对外入口
 */
public class Quality {
    public NetQuality netQuality() {
        return new NetQuality();
    }
}
