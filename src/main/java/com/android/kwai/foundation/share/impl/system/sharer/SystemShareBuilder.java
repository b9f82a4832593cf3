/*
 * Collects share inputs and dispatches them to the matching sharer. The setters only store values;
 * nothing runs until share. share then picks a sharer by the Type given at construction, which
 * copies the current inputs, and requests read and write external storage through a permission
 * delegate. A SharePermissionCallback then runs the sharer, or reports failure if any permission
 * is denied.
 */
package com.android.kwai.foundation.share.impl.system.sharer;

import android.content.Context;
import android.graphics.Bitmap;

import cn.elnenia.android.lib.activity.permisstion.activities.PermissionDelegate;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class SystemShareBuilder implements ShareBuilder {

    /**
     * Holds at most one file, because both setFile and replaceFile clear the list before adding.
     */
    private List<File> files;
    private Context context;
    private String title;
    private String text;
    private ISystemType.Type type;
    /**
     * Used only by the IMG branch, where it is saved to a file and shared alongside the files.
     */
    private Bitmap bitmap;

    public SystemShareBuilder(Context context, ISystemType.Type type) {
        this.files = new ArrayList<>();
        this.context = context;
        this.type = type;
    }

    @Override
    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ShareBuilder setText(String shareText) {
        this.text = shareText;
        return this;
    }

    @Override
    public ShareBuilder setFile(File file) {
        // Replaces any earlier file instead of adding to it, so setFile(a) followed by setFile(b)
        // leaves only b.
        this.files.clear();
        this.files.add(file);
        return this;
    }

    @Override
    public ShareBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    @Override
    public ShareBuilder replaceFile(File file) {
        // Does the same as setFile: clear, then add the single file.
        this.files.clear();
        this.files.add(file);
        return this;
    }

    @Override
    public final void share(final ShareCallback callback) {
        final Sharer sharer;
        // Each sharer copies or reads the inputs at this moment, so setters called after share do
        // not change this share.
        switch (type) {
            case TEXT:
                // Text shares ignore the file and bitmap and need neither to succeed.
                sharer = new TextSharer(context, text, title);
                break;
            case IMG:
                sharer = new ImageSharer(context, files, bitmap, title, text);
                break;
            case AUDIO:
                sharer = new DelegatingSharer(context, files, title, text);
                break;
            case VIDEO:
                sharer = new VideoSharer(context, files, title, text);
                break;
            case FILE:
                sharer = new FileSharer(context, files, title, text);
                break;
            default:
                sharer = null;
        }
        // The storage permissions are requested for every type, text included, and the chosen
        // sharer runs only after the callback sees every permission granted.
        PermissionDelegate.requestPermission(context,
                new SharePermissionCallback(this, sharer, callback),
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
