/*
 * Stateless helpers around the Android MediaStore. getRealPathFromUri resolves a content Uri to a
 * file path. scanMediaFile asks the media scanner to index a file and then broadcasts a scan
 * intent for the result. removeFromMediaStore deletes image rows matching a file path and rescans
 * that file, moving the work off the main thread when it is called there.
 */
package xyz.fenverio.lolita.framework.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.kwai.android.foundation.concurrent.ThreadPools;

import java.io.File;

public final class MediaUtils {

    /**
     * Returns the DATA column of the first matching row, or null when there is no cursor, no row,
     * or the query throws. The cursor is closed in every case.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Media.DATA};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String columnName = projection[0];
                return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    public static void scanMediaFile(Context context, File imageFile) {
        // A null MIME type array lets the scanner work out the type itself; the lambda runs once
        // the scan completes.
        MediaScannerConnection.scanFile(context,
                new String[]{imageFile.getAbsolutePath()},
                null,
                (path, uri) -> sendScanBroadcast(context, path, uri));
    }

    private static void sendScanBroadcast(Context context, String filePath, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    public static void removeFromMediaStore(Context context, File imageFile) {
        // On the main thread the delete is handed to the cached pool, and this call returns before
        // the delete happens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPools.submitToCached(() -> removeFromMediaStoreLocked(imageFile, context));
        } else {
            String whereClause = MediaStore.MediaColumns.DATA + " like ?";
            // The trailing % makes LIKE a prefix match, so "/sdcard/a.jpg" also removes a row for
            // "/sdcard/a.jpg.bak".
            String[] whereArgs = {imageFile.getAbsolutePath() + "%"};
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, whereArgs);
            scanMediaFile(context, imageFile);
        }
    }

    private static void removeFromMediaStoreLocked(File imageFile, Context context) {
        String whereClause = MediaStore.MediaColumns.DATA + " like ?";
        String[] whereArgs = {imageFile.getAbsolutePath() + "%"};
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, whereArgs);
        scanMediaFile(context, imageFile);
    }

}
