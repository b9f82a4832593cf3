/*
 * Answers the debug-service queries: the debug state comes from ScreenSize.isDebug() and is logged
 * before being read again, and integration is always reported as true.
 */
package xyz.fenverio.lolita.framework.spi_impl;

import cn.elnenia.android.lib.utils.L;

import xyz.fenverio.flutter.debug.DebugService;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/**
 * 当前项目从flutter了解到项目集成的
 */
public class FlutterDebugImpl implements DebugService {

    @Override
    public boolean isDebug() {
        L.i("FlutterDebugImpl", "isDebug:" + ScreenSize.isDebug());
        return ScreenSize.isDebug();
    }

    @Override
    public boolean isIntegration() {
        L.i("FlutterDebugImpl", "isIntegration:true");
        return true;
    }
}
