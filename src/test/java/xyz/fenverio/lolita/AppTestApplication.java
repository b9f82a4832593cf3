package xyz.fenverio.lolita;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.kwai.android.image.KwaiImg;
import com.kwai.kanas.Kanas;
import com.kwai.middleware.azeroth.Azeroth;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.Shadows;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetLogIterceptor;
import xyz.fenverio.lolita.framework.trace.EventConfig;
import xyz.fenverio.lolita.memes.azeroth.AzerothConfigFactory;

/**
 * Until BizApplication compiles (it names every screen of the app): the steps of its start that
 * the framework needs, in its order, with the backend replacement started first. The process-wide parts (Azeroth, the global interceptors,
 * KwaiEvent/Kanas, Fresco) start once per test JVM, as they would once per process; each test's
 * new application gets Kanas's activity callbacks.
 */
public class AppTestApplication extends BaseApplication {
    private static boolean started;

    @Override
    protected void attachBaseContext(Context base) {
        initContextProvider(base);
        SharedStorage storage = SharedStorage.getInstance();
        storage.context = base;
        storage.prefsName = "lolita_data";
        super.attachBaseContext(LanguageHelper.applyLanguage(base, LanguageHelper.getLanguageType(base)));
    }

    @Override
    public void initAlways() {
        ScreenSize.application = this;
        ScreenSize.context = this;
        ScreenSize.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void initOnMainProcess() {
        // the backend replacement on 127.0.0.1, fresh for each test
        try {
            BackendServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!started) {
            started = true;
            AbsKwaiOkHttpClientFactory.addGlobalInterceptor(new BizNetCommonParamInterceptor());
            AbsKwaiOkHttpClientFactory.addGlobalInterceptor(new BizNetLogIterceptor());
            // Fresco's native memory and codecs don't load on the JVM
            SoLoader.setInTestMode();
            KwaiImg.initialize(this, ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .experiment().setNativeCodeDisabled(true)
                    .build());
        }
        // other tests of this JVM may have started the logging already
        if (Kanas.Holder.INSTANCE.lifecycleCallbacks == null) {
            Azeroth.Holder.getInstance().init(new AzerothConfigFactory(this));
            KwaiEvent.getIns().initialize(this, false, new EventConfig(this));
        } else {
            registerActivityLifecycleCallbacks(Kanas.Holder.INSTANCE.lifecycleCallbacks);
        }
        LoginManager.SingletonHolder.getInstance().clearLoginInfo();
        LoginManager.SingletonHolder.getInstance().loadLoginCache();
        KwaiAB.setDid(ScreenSize.getDeviceId());
        KwaiAB.setUserId(LoginManager.SingletonHolder.getInstance().getUserId2());
        KwaiAB.init(this);
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive on it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // bounded: a looping animation keeps the looper busy for ever
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
