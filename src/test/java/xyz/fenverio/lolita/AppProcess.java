/*
 * Fills in what a device gives the app's process and the JVM doesn't. beforeStart runs before the
 * application exists: it starts the backend replacement and keeps native libraries from loading.
 * started runs once the application exists: it registers the manifest's startup provider, makes
 * the QA helper's service unbindable, rebuilds the image pipeline without native code and ties
 * frames to the looper clock. waitFor polls on the main looper, and get and set reach private
 * library fields by reflection.
 */
package xyz.fenverio.lolita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineExperiments;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.soloader.SoLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * What a device gives the app's process and Robolectric doesn't, for tests and the start command
 * that boot the manifest's application (BizApplication, once per JVM as once per process).
 */
public final class AppProcess {
    private AppProcess() {
    }

    /** Before the application is created (@BeforeClass): the backend replacement, no native libraries. */
    public static String beforeStart() throws IOException {
        // Returns the base address the backend listens on, which the start command prints.
        String base = BackendServer.start();
        // Fresco's native libraries don't load on the JVM: SoLoader loads none
        SoLoader.setInTestMode();
        return base;
    }

    /** Once the application is created: the manifest's providers, the device's services, images and frames. */
    public static void started(Application app) {
        created(app);
        imagesWithoutNativeCode(app);
        // frames come as the clock moves (a looping animation would keep an idle looper busy)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** As the application is created: the manifest's providers and the device's services. */
    public static void created(Application app) {
        // the manifest's androidx.startup provider (WorkManager) is created at process start
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // no QA helper app on this device: its service doesn't bind
        shadowOf(app).declareActionUnbindable("android.kwai.qahelper.remoteService");
    }

    /**
     * After the app's start: Fresco's native memory and codecs don't load on the JVM, so the app's
     * own image pipeline config starts again with its native code off (encoded images in Java memory).
     */
    public static void imagesWithoutNativeCode(Application app) {
        // Reads the config the app's start built, so this must run after start. The three writes
        // below switch off native code, keep encoded images in Java buffer memory and drop the
        // byte buffer factory built for the earlier chunk type.
        ImagePipelineConfig config = (ImagePipelineConfig) get(ImagePipelineFactory.class, ImagePipelineFactory.getInstance(), "mConfig");
        set(ImagePipelineExperiments.class, config.getExperiments(), "mNativeCodeDisabled", true);
        set(ImagePipelineConfig.class, config, "mMemoryChunkType", MemoryChunkType.BUFFER_MEMORY);
        set(PoolFactory.class, config.getPoolFactory(), "mPooledByteBufferFactory", null);
        // Shut down before initializing again, so the pipeline is rebuilt from the changed config.
        Fresco.shutDown();
        Fresco.initialize(app, config);
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive on it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked first, so one already true returns at once; after 10 s the loop
        // returns without failing, and the caller must check again.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Moves the main looper's clock by 20 ms, running what falls due, then sleeps 20 ms so
            // background replies can land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static Object get(Class<?> type, Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by type itself, so type must be the
            // declaring class, which may differ from the owner's runtime class.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, e.g. a field missing under that name, becomes an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A Boolean value is unboxed into a boolean field; null suits object fields only.
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
