/*
 * Shares one file through the system chooser with the wildcard MIME type. The constructor
 * snapshots the file list; execute then turns the first file into a URI, builds an ACTION_SEND
 * intent with read access, and starts a chooser titled with the given title. The callback, which
 * may be null, gets onFailure when the list is empty or any step throws, and onSuccess once the
 * chooser has been started.
 */
package com.android.kwai.foundation.share.impl.system.sharer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileSharer implements Sharer {

    private List<File> files;
    private Context context;
    private String title;
    private String text;

    /**
     * Copies the caller's list into a new ArrayList, so later changes to the builder's list do not
     * reach this sharer.
     */
    public FileSharer(Context context, List<File> files, String title,
            String shareText) {
        this.files = new ArrayList<>();
        this.context = context;
        this.files.addAll(files);
        this.title = title;
        this.text = shareText;
    }

    @Override
    public final void execute(ShareBuilder.ShareCallback callback) {
        // With no file there is nothing to attach, so this reports failure without starting any
        // activity.
        if (files.isEmpty()) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }
        try {
            // Only the first file is sent; any further entries are ignored by this single-item
            // ACTION_SEND.
            File mFile = files.get(0);
            Uri mUri;
            // 处理7.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 a content URI from FileProvider is used; the authority is the
                // package name plus ".fileprovider", and getUriForFile throws if no provider with
                // that authority covers the file, which lands in the catch below.
                mUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", mFile);
            } else {
                // Below Android 7.0 a plain file URI is used instead.
                mUri = Uri.fromFile(mFile);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Up to KitKat, read access is also granted explicitly to each package that can handle
            // the send intent, queried with MATCH_DEFAULT_ONLY.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, mUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            intent.setType(ISystemType.Type.FILE.value);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The extras and type must already be on the inner intent, because createChooser wraps
            // it in a new chooser intent.
            context.startActivity(Intent.createChooser(intent, title));
            // Success here means only that the chooser was started, not that any target app
            // completed the share.
            if (null != callback) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Every exception on this path is logged and reported as a failure instead of being
            // thrown to the caller.
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure();
            }
        }
    }
}
