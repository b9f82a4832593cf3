/*
 * Serves MediaStore queries from two static in-memory lists, one for images and one for videos.
 * install empties both and registers the provider under the media authority. addPhoto and addVideo
 * write a file, build its row with row and insert it at the front, so queries list the newest
 * first. query picks a list by content URI, keeps rows whose MIME type is among selectionArgs and
 * copies the projected columns into a MatrixCursor. The lists are static and survive between
 * tests, so install must run first in every test before any media is added.
 */
package xyz.fenverio.lolita.business.main.pick;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for the pickers' tests: the photos and videos put here are real files,
 * listed by MediaStore queries (images or videos, matching one of the asked MIME types, newest
 * first). Robolectric has no media provider, and its MediaMetadataRetriever learns a video's
 * metadata here.
 */
public final class TestMediaStore extends ContentProvider {
    /**
     * Index 0 holds the most recently added row; both lists outlive provider instances until
     * install clears them.
     */
    private static final List<Map<String, Object>> IMAGES = new ArrayList<>();
    private static final List<Map<String, Object>> VIDEOS = new ArrayList<>();
    /**
     * Increased after each row, so a later row always has a larger DATE_MODIFIED. install never
     * resets it, so values keep growing across tests.
     */
    private static long modified = 1_600_000_000L;

    /** Registers the provider under the media store's authority, empty. */
    public static void install() {
        IMAGES.clear();
        VIDEOS.clear();
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A JPEG of the given size in dir; the newest added is listed first. */
    public static File addPhoto(File dir, String name, int width, int height, int color) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Map<String, Object> row = row(file, width, height, "image/jpeg");
        // Inserting at the front keeps the newest-first order that queries return unchanged.
        IMAGES.add(0, row);
        return file;
    }

    /** An MP4 of the given size and length (ms) in dir, its metadata known to the retriever. */
    public static File addVideo(File dir, String name, int width, int height, long durationMs) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is 4096 zero bytes; only the metadata registered below describes it as a
            // video.
            out.write(new byte[4096]);
        }
        String path = file.getAbsolutePath();
        // The shadow retriever keys metadata by this absolute path, so code reading it must use
        // the same path string.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        Map<String, Object> row = row(file, width, height, "video/mp4");
        // Only video rows carry a duration; for images the column comes out null.
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        VIDEOS.add(0, row);
        return file;
    }

    private static Map<String, Object> row(File file, int width, int height, String mimeType) {
        Map<String, Object> row = new HashMap<>();
        // Counted before the row is added and shared by both lists, so ids run 1, 2, 3 within a
        // test; a photo then a video get 1 and 2.
        row.put(MediaStore.MediaColumns._ID, (long) (IMAGES.size() + VIDEOS.size() + 1));
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // Read after the file is written, so SIZE is the real byte count.
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified++);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI other than the two external content URIs gets an empty list and so an empty
        // cursor.
        List<Map<String, Object>> rows = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? VIDEOS
                : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? IMAGES : new ArrayList<>();
        // The cursor's columns are exactly the caller's projection in its order; callers must pass
        // one, since its length sizes every row.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // The selection text is ignored and only selectionArgs are matched against the MIME
            // type. Args {"image/jpeg","image/png"} keep every JPEG row, and null args keep all
            // rows.
            if (selectionArgs != null && !Arrays.asList(selectionArgs).contains(row.get(MediaStore.MediaColumns.MIME_TYPE))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row lacks, such as DURATION for an image, comes out null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** A distinct colour per photo, so the files differ. */
    public static int color(int i) {
        // 40*i mod 256 repeats only every 32 steps, since gcd(40,256) is 8. So i from 0 to 31 give
        // distinct red values, e.g. 4 gives 160 and 7 gives 24.
        return Color.rgb(40 * i % 256, 90, 200);
    }
}
