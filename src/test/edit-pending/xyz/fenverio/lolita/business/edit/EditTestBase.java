package xyz.fenverio.lolita.business.edit;

import backend.BackendServer;

import com.android.kwai.event.LoggingTestEnv;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's tests run against the backend replacement on 127.0.0.1, with KwaiEvent/Kanas up as
 * the app starts them (every LolitaActivity reads Kanas' page record).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EditTestApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditTestBase {

    @AfterClass
    public static void stopImageLibrary() {
        EditTestApp.resetImageLibrary();
    }

    /** A freshly seeded backend for each test. */
    @Before
    public void startBackendAndLogging() throws Exception {
        BackendServer.start();
        LoggingTestEnv.init();
    }

    @After
    public void closeScreens() {
        EditTestSupport.closeAll();
        // the editor keeps its session in memory storage; a new test starts without one
        for (String key : new String[]{"CACHE_EDIT_SDK_CONTROLLER", "CACHE_CANVAS_EDIT_MODEL",
                "CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL", "CACHE_PREVIEW_TEXTURE_STICKER_COUNT",
                "CACHE_REFRESH_STICKER_DATA_LIST1", "CACHE_REFRESH_STICKER_DATA_LIST2"}) {
            com.android.kwai.foundation.lib_storage.memory.MemoryStorage.remove(key);
        }
        LoggingTestEnv.tearDown();
        BackendServer.stop();
    }
}
