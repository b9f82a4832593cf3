package xyz.fenverio.lolita.business;

import android.content.Context;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.middleware.azeroth.Azeroth;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;
import xyz.fenverio.lolita.framework.trace.EventConfig;
import xyz.fenverio.lolita.memes.azeroth.AzerothConfigFactory;

/**
 * The part of BizApplication's start these screens need, while BizApplication does not compile:
 * context provider and activity stack (BaseApplication), storage, screen size, the image
 * pipeline on JVM buffers, the common request params (token), Azeroth, the event loggers, AB, the cached login and the web
 * routes to the detail and guest screens.
 */
public class ScreenTestApp extends BaseApplication {
    private static boolean sStarted;

    @Override
    protected void attachBaseContext(Context base) {
        initContextProvider(base);
        SharedStorage storage = SharedStorage.getInstance();
        storage.context = base;
        storage.prefsName = "lolita_data";
        super.attachBaseContext(base);
    }

    @Override
    public void initAlways() {
        ScreenSize.application = this;
        ScreenSize.init(this);
    }

    @Override
    public void initOnMainProcess() {
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            KwaiImg.initialize(this, ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .experiment().setNativeCodeDisabled(true)
                    .build());
        }
        // once per test process, as in the app's one start
        if (!sStarted) {
            sStarted = true;
            Azeroth.Holder.getInstance().init(new AzerothConfigFactory(this));
            AbsKwaiOkHttpClientFactory.addGlobalInterceptor(new BizNetCommonParamInterceptor());
            KwaiEvent.getIns().initialize(this, false, new EventConfig(this));
            KwaiAB.setDid(ScreenSize.getDeviceId());
            KwaiAB.init(this);
        }
        LoginManager.SingletonHolder.getInstance().loadLoginCache();
        KwaiWebRouter.regist("lol://feed/detail", DetailActivity.class);
        KwaiWebRouter.regist("lol://profile/guest", GuestProfileActivity.class);
    }
}
