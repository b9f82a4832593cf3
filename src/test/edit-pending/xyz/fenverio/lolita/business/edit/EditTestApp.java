package xyz.fenverio.lolita.business.edit;

import cn.elnenia.android.lib.BaseApplication;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.kwai.android.image.KwaiImg;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/**
 * The editor's part of the app start while BizApplication does not compile: context provider
 * (BaseApplication), screen size, and the image pipeline on JVM buffers (no native code here),
 * with a plain animated GIF decoding in place of the native one.
 */
public class EditTestApp extends BaseApplication {
    @Override
    public void initAlways() {
        ScreenSize.application = this;
        ScreenSize.init(this);
    }

    /** Lets the image library be started again, as in a new process. */
    static void resetImageLibrary() {
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            return;
        }
        com.facebook.drawee.backends.pipeline.Fresco.shutDown();
        try {
            java.lang.reflect.Field isInit = KwaiImg.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void initOnMainProcess() {
        // the image library starts once per process; other tests of this process may have started
        // it their way
        resetImageLibrary();
        SoLoader.setInTestMode();
        KwaiImg.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoderConfig(EditTestGifDecoding.decoders())
                .experiment().setNativeCodeDisabled(true)
                .build(), EditTestGifDecoding.drawables());
    }
}
