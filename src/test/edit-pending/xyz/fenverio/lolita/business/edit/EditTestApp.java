package xyz.fenverio.lolita.business.edit;

import cn.elnenia.android.lib.BaseApplication;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.kwai.android.image.KwaiImg;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/**
 * The editor's part of the app start while BizApplication does not compile: context provider
 * (BaseApplication), screen size, and the image pipeline on JVM buffers (no native code here).
 */
public class EditTestApp extends BaseApplication {
    @Override
    public void initAlways() {
        ScreenSize.application = this;
        ScreenSize.init(this);
    }

    @Override
    public void initOnMainProcess() {
        // once per test process, as the image library allows
        if (com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            return;
        }
        SoLoader.setInTestMode();
        KwaiImg.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
