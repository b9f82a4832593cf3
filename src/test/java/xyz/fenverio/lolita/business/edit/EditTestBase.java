/*
 * Sets up the shared Robolectric environment for the editor tests: the app's test application, a
 * 360x640 dp xhdpi screen, and native graphics so bitmaps are really drawn and encoded. Before
 * each test, animated GIF decoding is switched on. After each test every screen is closed and the
 * editor's session keys are removed from memory storage. The image library is then put back the
 * way the app starts it and the backend server is stopped, so no test sees another's state.
 */
package xyz.fenverio.lolita.business.edit;

import backend.BackendServer;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.TestImages;

/**
 * The editor's tests run in the app as the test application starts it (backend replacement on
 * 127.0.0.1, KwaiEvent/Kanas, image library), with animated GIFs decoded by a stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditTestBase {

    /**
     * Another test of this process may have started the image library its own way; the test
     * application starts it only when it is down.
     */
    @BeforeClass
    public static void stopImageLibrary() {
        TestImages.stop();
    }

    @Before
    public void decodeAnimatedGifs() {
        TestImages.withAnimatedGifs(EditTestSupport.app());
    }

    @After
    public void closeScreens() {
        ScreenTests.closeAll();
        // the editor keeps its session in memory storage; a new test starts without one
        for (String key : new String[]{"CACHE_EDIT_SDK_CONTROLLER", "CACHE_CANVAS_EDIT_MODEL",
                "CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL", "CACHE_PREVIEW_TEXTURE_STICKER_COUNT",
                "CACHE_REFRESH_STICKER_DATA_LIST1", "CACHE_REFRESH_STICKER_DATA_LIST2"}) {
            // One of these keys is the one controller() reads, so a later test cannot pick up a
            // controller left from an earlier one.
            MemoryStorage.remove(key);
        }
        // Undoes withAnimatedGifs, so the image library is left as the app would start it.
        TestImages.asTheAppStartsThem(EditTestSupport.app());
        BackendServer.stop();
    }
}
