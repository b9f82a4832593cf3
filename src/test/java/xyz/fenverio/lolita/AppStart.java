/*
 * Boots the application as a device would and follows the chain of activities it starts until a
 * screen starts no other. Each activity is built with Robolectric, then nextStarted runs the main
 * looper so the backend's replies arrive and picks up the next started intent. The last screen
 * gets time for its own replies and is laid out at 720 by 1280 pixels. Its visible views are then
 * printed as a tree and drawn to a PNG. The backend runs for the whole class, started before the
 * test and stopped after it.
 */
package xyz.fenverio.lolita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=AppStart): the backend replacement on 127.0.0.1, the
 * manifest's application, the launcher activity and the screens it opens, up to the last one,
 * whose visible views are printed and drawn to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Wait for screens with no content of their own, which may start the next one only after
     * replies arrive.
     */
    private static final long WAIT_MS = 15_000;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs before the application is created, so the app's first requests find the backend.
        System.out.println("Backend: " + AppProcess.beforeStart());
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Comes before the first activity, as it switches off native images and pauses frames.
        AppProcess.started(app);
        // The package's launcher intent, the one a device's launcher would fire.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + intent.getComponent().getClassName());

        Activity activity = open(intent);
        Intent next;
        // Follows started activities until one starts nothing within its wait; only the newest
        // screen is kept.
        while ((next = nextStarted(activity)) != null) {
            System.out.println("Opens: " + next.getComponent().getClassName());
            activity = open(next);
        }

        // the last screen's own replies (its lists) arrive
        settle(3_000);

        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi, 2 pixels per dp; exact
        // specs force that size before layout and drawing.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        System.out.println("Screen: " + activity.getClass().getName());
        print(decor, "");

        // ARGB_8888 keeps colors and alpha at full depth for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/screens if it is
        // absent.
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getPath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The component names an app class that is loaded by name; the unchecked cast assumes it
        // is an Activity.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The activity this one starts, waiting for its replies from the backend: up to 15 s for a
     * screen with no content of its own (a splash), 2 s for the others; null when none.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An empty or missing content view marks a screen like a splash, which gets 15 s; any
        // other screen gets 2 s.
        long wait = content == null || content.getChildCount() == 0 ? WAIT_MS : 2_000;
        long end = System.currentTimeMillis() + wait;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each call takes the next started intent off the list; intents without a component
            // are passed over, since no class can be loaded for them.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Runs the main looper for a fixed wall time, 50 ms of looper clock per 50 ms sleep, with no
     * condition to stop early.
     */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids without a resource entry, such as generated ones, make the lookup throw; the raw
            // number is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // A line reads like TextView #title "Hi" [32,96 200x48]: class, id, text, position in the
        // window and size.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children print two spaces deeper per level.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
