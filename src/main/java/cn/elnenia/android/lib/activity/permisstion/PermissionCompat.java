/*
 * Tracks the runtime permission requests of one activity. Each request that needs the system's
 * prompt gets a code, and its callback is kept under that code until the activity routes the
 * answer back. The answer becomes one AuthorizationInfo per permission, and the callback is
 * dropped after its single call.
 */
package cn.elnenia.android.lib.activity.permisstion;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests of one activity. Permissions already granted are answered at once;
 * the others are asked for, and the activity hands the system's answer to
 * onRequestPermissionsResult.
 */
public final class PermissionCompat {
    /**
     * Shared by all instances and masked to 0..255 when used. The first code is 0x100 & 0xff = 0,
     * then 1, 2 and so on; after 256 requests the codes come round again.
     */
    private static int sNextRequestCode = 0x100;

    private final Activity mActivity;
    private final SparseArray<SimplePermissionCallback> mCallbacks = new SparseArray<>();

    public PermissionCompat(Activity activity) {
        mActivity = activity;
    }

    public void requestPermission(SimplePermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // The missing list only decides whether the system must be asked. The request below
            // still names every permission, so the answer covers each of them.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Every permission is already granted, or none was passed. The callback is answered
        // synchronously: all entries granted, none marked do-not-ask-again, and no request code
        // used.
        if (missing.isEmpty()) {
            List<AuthorizationInfo> result = new ArrayList<>();
            for (String permission : permissions) {
                result.add(new AuthorizationInfo(permission, true, false));
            }
            callback.onPermissionResult(result);
            return;
        }
        int requestCode = sNextRequestCode++ & 0xff;
        // Stored by code; put replaces any callback still waiting under the same code.
        mCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /** @return true when the request was one of this helper's. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SimplePermissionCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Removed before the callback runs, so each callback is answered once, and a request made
        // from inside it gets a fresh entry.
        mCallbacks.remove(requestCode);
        List<AuthorizationInfo> result = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant entry counts as refused, as with an interrupted request that returns
            // empty arrays.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // After a refusal, no rationale means the system will not show the prompt again.
            boolean doNotAskAgain = !granted
                    && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);
            result.add(new AuthorizationInfo(permissions[i], granted, doNotAskAgain));
        }
        callback.onPermissionResult(result);
        return true;
    }
}
