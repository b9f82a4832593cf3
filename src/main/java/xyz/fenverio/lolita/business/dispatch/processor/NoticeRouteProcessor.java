/*
 * Opens the notification page in the Flutter screen for a logged-in user. Before that it stores a
 * freshly constructed count bean in memory under CACHE_NOTIFY_COUNT_INFO and publishes it, so
 * listeners of the count event see the change.
 */
package xyz.fenverio.lolita.business.dispatch.processor;

import android.content.Context;
import android.os.Bundle;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public final class NoticeRouteProcessor extends AbsUiRouteProcessor {
    private static final String TAG = "NoticeUiRouteProcessor";

    public NoticeRouteProcessor(Bundle bundle) {
        super(null, bundle);
    }

    @Override
    public void onProcess(Context context) {
        L.d(TAG, "onProcess() called with: context = [" + context + "]");
        // Without a login, nothing is opened and the cached count is left as it was.
        if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            L.e(TAG, "onProcess: hasn't login");
            return;
        }
        NotifyCountBean bean = new NotifyCountBean();
        MemoryStorage.getInstance().put("CACHE_NOTIFY_COUNT_INFO", bean);
        EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE", bean);
        KwaiFlutterActivity.openRoute(context, "notify");
    }
}
