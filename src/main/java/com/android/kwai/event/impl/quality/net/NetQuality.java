package com.android.kwai.event.impl.quality.net;

import com.android.kwai.event.impl.quality.QualityManager;

public class NetQuality {

    /**
     * 添加Net请求log
     */
    public void log(NetCostInfo log) {
        // Goes straight to the shared manager; logs that arrive before it is initialized are dropped.
        QualityManager.getInstance().addLog(log);
    }
}
