/*
 * Turns each Robolectric test's application into what a freshly started process would be. Before
 * the manifest application attaches, the storage singleton is emptied. Before its main-process
 * start, the local backend is started and, from the second start in a JVM on, the login, image,
 * network and event singletons are reset. After the start, images switch to code without native
 * parts and Kanas is hooked to the new application's activities.
 */
package xyz.fenverio.lolita;

import static xyz.fenverio.lolita.AppProcess.get;
import static xyz.fenverio.lolita.AppProcess.set;

import android.content.Context;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.AbsEventDelegate;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kwai.android.image.KwaiImg;
import com.kwai.kanas.Kanas;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.memes.BizApplication;

/**
 * The manifest's application (BizApplication) with what a device's process gives it and
 * Robolectric doesn't (AppProcess): the backend replacement on 127.0.0.1, fresh for each test and
 * started before the app's start, no native libraries, the manifest's providers, no QA helper
 * service, images without native code. Robolectric makes a new application for each test of a
 * JVM while the process-wide singletons stay: each later start finds them as a new process would
 * (no context, prefs, login, interceptors, image pipeline or event delegates of an earlier test),
 * and Kanas, which starts once, watches the new application's activities.
 */
public class AppTestApplication extends BizApplication {
    /**
     * Static, so it outlives each test's application in one JVM: false only before the first
     * start, true for every later one.
     */
    private static boolean started;

    @Override
    public void attachBaseContext(Context base) {
        // The storage singleton still holds the previous test's context and cached instances;
        // dropping both before the superclass attaches means this application's storage work
        // begins with the new context.
        SharedStorage.getInstance().context = null;
        ((Map<?, ?>) get(SharedStorage.class, null, "instances")).clear();
        super.attachBaseContext(base);
    }

    @Override
    public void initOnMainProcess() {
        try {
            // Starts the backend before anything in the app's start can send a request; an
            // IOException becomes an unchecked failure because this override cannot throw it.
            AppProcess.beforeStart();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppProcess.created(this);
        // Read before it is set, so the first start skips the resets below and every later start
        // performs them.
        boolean again = started;
        started = true;
        if (again) {
            LoginManager.SingletonHolder.getInstance().loginBean = null;
            Fresco.shutDown();
            set(KwaiImg.class, null, "isInit", false);
            ((List<?>) get(AbsKwaiOkHttpClientFactory.class, null, "sGlobalInterceptors")).clear();
            ((List<?>) get(AbsKwaiOkHttpClientFactory.class, null, "sNetworkInterceptors")).clear();
            // Each named delegate is read out of the event singleton and its init flag cleared, so
            // the app's start initializes all three again.
            for (String delegate : new String[] {"mAppsFlyerDelegate", "mFirebaseDelegate", "mKanasDelegate"}) {
                set(AbsEventDelegate.class, get(KwaiEvent.class, KwaiEvent.getIns(), delegate), "mInit", false);
            }
        }
        super.initOnMainProcess();
        // Runs after the app's own start, so its image setup is the one that stays.
        AppProcess.imagesWithoutNativeCode(this);
        if (again) {
            // Kanas starts once per JVM and keeps the callbacks it registered on the first
            // application; each later application gets the same callbacks registered here.
            registerActivityLifecycleCallbacks(Kanas.Holder.INSTANCE.lifecycleCallbacks);
        }
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive on it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppProcess.waitFor(condition);
    }
}
