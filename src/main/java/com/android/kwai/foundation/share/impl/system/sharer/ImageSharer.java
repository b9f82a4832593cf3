package com.android.kwai.foundation.share.impl.system.sharer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;
import com.android.kwai.foundation.share.impl.util.BitmapSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ImageSharer implements Sharer {

    private List<File> files;
    private Context context;
    private String title;
    private String text;

    /**
     * The list is copied first, so the bitmap is appended after the caller's files.
     */
    public ImageSharer(Context context, List<File> files, Bitmap bitmap, String title,
            String shareText) {
        this.files = new ArrayList<>();
        this.context = context;
        this.title = title;
        this.text = shareText;
        this.files.addAll(files);
        // the bitmap is written to the external cache so it can be shared as a file
        if (null != bitmap && !bitmap.isRecycled()) {
            try {
                // getExternalCacheDir returns null when external storage is unavailable; the
                // dereference then throws and is handled by the catch below.
                String cacheDir = this.context.getExternalCacheDir().getAbsolutePath();
                // The name is the current time in milliseconds plus ".jpg", so calls made in the
                // same millisecond map to the same file.
                File bitmapFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                BitmapSaver.save(bitmap, bitmapFile.getAbsolutePath());
                // Example: setFile(a) plus setBitmap(b) gives the list [a, saved b], so execute
                // takes the multiple-item branch.
                this.files.add(bitmapFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing also drops the caller's files, so any failure to save the bitmap makes
                // execute report failure instead of sharing a partial set.
                this.files.clear();
            }
        }
    }

    @Override
    public final void execute(ShareBuilder.ShareCallback callback) {
        // An empty list covers both "nothing supplied" and "bitmap save failed", and both end in
        // onFailure.
        if (files.isEmpty()) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }
        try {
            Intent pictureIntent = new Intent();
            pictureIntent.setAction(Intent.ACTION_SEND);
            // Exactly one file uses a single EXTRA_STREAM URI; two or more are gathered into an
            // ArrayList of URIs.
            if (files.size() == 1) {
                File mFile = files.get(0);
                Uri mUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", mFile);
                pictureIntent.putExtra(Intent.EXTRA_STREAM, mUri);
                pictureIntent.setType(ISystemType.Type.IMG.value);
            } else if (!files.isEmpty()) {
                ArrayList<Uri> imageUris = new ArrayList<>();
                for (File file : files) {
                    // Each URI uses the package name plus ".fileprovider" as authority; a file
                    // outside the provider's paths makes getUriForFile throw, and the whole share
                    // fails.
                    Uri fileUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file);
                    imageUris.add(fileUri);
                }
                // The action set earlier is replaced here because several streams require
                // ACTION_SEND_MULTIPLE.
                pictureIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                pictureIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                pictureIntent.setType(ISystemType.Type.IMG.value);
            }
            // The text must be put on the inner intent before it is wrapped, because after the
            // next line pictureIntent refers to the chooser.
            pictureIntent.putExtra(Intent.EXTRA_TEXT, text);
            pictureIntent = Intent.createChooser(pictureIntent, title);
            context.startActivity(pictureIntent);
            // Reports success as soon as the chooser is started, not when a target app finishes.
            if (null != callback) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure();
            }
        }
    }
}
