/*
 * Runs KwaiPlayer.initPlayerSdk from onCreate, which the system calls while the app process
 * starts. onCreate finds the name of the current process by matching its pid in ActivityManager's
 * running-process list, and it initialises the SDK only when that name equals the package name,
 * which is the default main process. Every data method returns null or 0, so the provider serves
 * no content.
 */
package com.android.kwai.foundation.player;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class KwaiPlayerContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Stays empty when the list is null or has no entry with this pid, and in that case the
        // SDK is not initialised.
        String currentProcessName = "";
        String packageName = getContext().getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)
                getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = mActivityManager.getRunningAppProcesses();
        if (runningAppList != null && !runningAppList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                if (processInfo.pid == pid) {
                    currentProcessName = processInfo.processName;
                    break;
                }
            }
        }
        if (packageName.equals(currentProcessName)) {
            KwaiPlayer.initPlayerSdk(getContext());
        }
        // Returns true even when initialisation is skipped.
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        return null;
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
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
