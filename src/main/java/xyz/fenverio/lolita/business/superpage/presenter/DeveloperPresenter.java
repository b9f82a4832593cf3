/*
 * Controls the developer switch and applies developer mode. onResume locks the switch when
 * ScreenSize.isDebugBuild is true and unlocks it otherwise. setDebugMode saves the choice under
 * "developer_mode", turns WebView content debugging on or off, and binds or unbinds the QA
 * service.
 */
package xyz.fenverio.lolita.business.superpage.presenter;

import android.webkit.WebView;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.superpage.viewproxy.DeveloperViewProxy;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.qahelper.QADebugBridge;

public class DeveloperPresenter extends BasePresenter<DeveloperViewProxy> {

    public DeveloperPresenter(DeveloperViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ScreenSize.isDebugBuild()) {
            // Debug builds always show the switch as checked (see DeveloperViewProxy.initObjects),
            // so here it is also locked.
            mView.setSwitchEnabled(false);
        } else {
            mView.setSwitchEnabled(true);
        }
    }

    /**
     * Static, so it can be called without a presenter. The flag is saved first, so the stored
     * value is set even if a later step throws.
     */
    public static void setDebugMode(boolean isDebug) {
        SharedStorage.getInstance().putBoolean("developer_mode", isDebug);

        L.isDebug = isDebug;

        // The WebView setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(isDebug);

        if (isDebug) {
            QADebugBridge.bindQaService();
        } else {
            QADebugBridge.unbindQaService();
        }
    }
}
