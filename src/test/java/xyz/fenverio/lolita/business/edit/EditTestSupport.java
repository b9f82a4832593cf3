/*
 * Static helpers shared by the editor tests. They write picture and video files to the cache dir,
 * start activities from the intent a start call records, and drive the paused main looper by hand.
 * click and clickBar share lastClick to space taps beyond the app's 500 ms click filter, and touch
 * and touch2 build MotionEvents for gestures. waitFor and settle move the looper clock forward in
 * steps so that delayed posts and animations run, while idle only runs what is already due.
 */
package xyz.fenverio.lolita.business.edit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import xyz.fenverio.lolita.business.ScreenTests;

/** Files to edit, the started activities, and waiting for the main looper. */
public final class EditTestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private EditTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A 400x300 picture: left half red, right half blue. */
    public static File picture(String name) throws IOException {
        return picture(name, 400, 300);
    }

    /**
     * Each half gets its own colour, so a crop or a move changes what is seen. The picture is
     * saved as JPEG at quality 95 in the cache dir, replacing any file of the same name.
     */
    public static File picture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * A video file of the given length: the platform decoder (shadowed here) reports its duration
     * and size and hands out a green frame for any time.
     */
    public static File video(String name, long durationMs) throws IOException {
        // Only a few header bytes are written to the file; everything the app reads about the
        // video comes from the shadowed MediaMetadataRetriever, keyed by this path.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        // Every video is 640x360, which the expected crop outputs in the tests rely on.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // Frames are registered in microseconds, one every 0.5 s from 0 to the end inclusive. A
        // 6000 ms video gets 13 frames, at 0, 500000 and so on up to 6000000, all sharing the same
        // 64x36 bitmap.
        for (long t = 0; t <= durationMs * 1000; t += 500_000) {
            ShadowMediaMetadataRetriever.addFrame(path, t, frame);
        }
        return file;
    }

    /** The activity the given start call asked for, built and shown. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Runnable start) {
        // getNextStartedActivity takes the earliest intent still recorded on the application, so
        // the start call must be the only start not yet consumed.
        start.run();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return show(type, intent);
    }

    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        // ScreenTests.keep registers the controller so closeAll in EditTestBase can close it;
        // setup runs create, start, post-create, resume and visible.
        ActivityController<T> controller = ScreenTests.keep(Robolectric.buildActivity(type, intent));
        controller.setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Up to 1500 rounds of 20 ms of looper time plus 10 ms of real sleep: about 30 s of
        // main-clock time and at least 15 s of wall time before it gives up and returns false.
        for (int i = 0; i < 1500; i++) {
            // the main clock moves on too, so delayed posts come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and reports the condition as not
                // met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the 300 ms panel animations and the editor's other delayed posts finish. */
    public static void settle() {
        // Five steps of 400 ms move the main clock 2 s in all, enough for posts scheduled that far
        // ahead, including ones posted during earlier steps.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        }
    }

    public static PreviewController controller() {
        // Null when no editor has stored its controller, as after EditTestBase removes the key or
        // after a confirmed quit.
        return (PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
    }

    /**
     * Uptime of the last tap by click or clickBar. It is static, so it outlives a test while the
     * looper clock starts again with the next one.
     */
    private static long lastClick;

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        // taps come apart in time: the app drops a click within 500 ms of the last one (in this
        // process, and the clock starts again with each test)
        long wait = Math.max(600, lastClick + 600 - android.os.SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(wait));
        lastClick = android.os.SystemClock.uptimeMillis();
        view.performClick();
        idle();
    }

    /** Lays the window out at the screen size, so measured sizes are known. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs at the display's pixel size, 720x1280 for 360x640 dp at xhdpi, force the
        // window to that size.
        int w = View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY);
        decor.measure(w, h);
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        idle();
    }

    /** Taps the start (close/back) or end (tick/next) button of a top bar. */
    public static void clickBar(Activity activity, int barId, boolean end) {
        ViewGroup bar = activity.findViewById(barId);
        // after layout, start and end rules read as left and right (left-to-right here)
        int[] rules = end ? new int[]{android.widget.RelativeLayout.ALIGN_PARENT_END, android.widget.RelativeLayout.ALIGN_PARENT_RIGHT}
                : new int[]{android.widget.RelativeLayout.ALIGN_PARENT_START, android.widget.RelativeLayout.ALIGN_PARENT_LEFT};
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // Expects every child of the bar to carry RelativeLayout params; other params would
            // throw ClassCastException.
            int[] set = ((android.widget.RelativeLayout.LayoutParams) child.getLayoutParams()).getRules();
            if (set[rules[0]] != 0 || set[rules[1]] != 0) {
                // Same spacing as click, sharing lastClick.
                long wait = Math.max(600, lastClick + 600 - android.os.SystemClock.uptimeMillis());
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(wait));
                lastClick = android.os.SystemClock.uptimeMillis();
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + (end ? "end" : "start") + " button");
    }

    /** Text of the last toast shown (KwaiToast puts it in its own view). */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Null when Robolectric has recorded no toast.
        if (toast == null) {
            return null;
        }
        // The toast's text is in a custom view, so it is read from that view's text id.
        android.widget.TextView text = toast.getView().findViewById(com.kwai.android.widget.R.id.widget_toast_text);
        return text.getText().toString();
    }

    /** The dialog shown last, if it is still showing. */
    public static android.app.Dialog showingDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogText(android.app.Dialog dialog) {
        // Expects the widget library's dialog layout with this content id.
        return ((android.widget.TextView) dialog.findViewById(com.kwai.android.widget.R.id.widget_dialog_content))
                .getText().toString();
    }

    public static void clickDialogButton(android.app.Dialog dialog, boolean positive) {
        // Taps the positive or the negative button, then runs the due posts so the dialog's
        // handlers have run by return.
        dialog.findViewById(positive ? com.kwai.android.widget.R.id.widget_dialog_positive_btn
                : com.kwai.android.widget.R.id.widget_dialog_negative_btn).performClick();
        idle();
    }

    public static android.view.MotionEvent touch(int action, float x, float y) {
        // A single-pointer event at the given point, with down time 0 and event time now; each
        // call obtains a new event.
        return android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A two-finger event: pointers 0 and 1 at the given points. */
    public static android.view.MotionEvent touch2(int action, float x0, float y0, float x1, float y1) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
        }
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = android.os.SystemClock.uptimeMillis();
        // Pointer ids are 0 and 1, with no meta or button state, precision 1 and device 0. For
        // ACTION_POINTER_DOWN the caller puts the pointer index into the action bits.
        return android.view.MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Depth-first search in pre-order: returns root itself if it matches, otherwise the first
     * match among its descendants in child order, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
