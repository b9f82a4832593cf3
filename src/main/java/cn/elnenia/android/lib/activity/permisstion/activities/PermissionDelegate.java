/*
 * Lets code that has no activity ask for runtime permissions. The static requestPermission checks
 * the current state first and answers at once when the callback finds nothing refused. Otherwise
 * it parks the callback in a static field and starts this activity. The activity's onCreate takes
 * the callback, asks through its own PermissionCompat, and finishes once the answer is handed on.
 */
package cn.elnenia.android.lib.activity.permisstion.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.PermissionCompat;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests from code that has no activity: a see-through activity asks for the
 * permissions and finishes with the answer.
 */
public class PermissionDelegate extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Carries the callback from the static request to the started activity. It holds only one, so
     * a second request made before onCreate replaces the first.
     */
    private static SimplePermissionCallback sPendingCallback;

    private PermissionCompat mPermissionCompat;

    public static void requestPermission(Context context, SimplePermissionCallback callback, String... permissions) {
        List<AuthorizationInfo> current = current(context, permissions);
        // The callback's own hasRefusePermission decides. With the default version, any ungranted
        // permission starts the activity.
        if (!callback.hasRefusePermission(current)) {
            callback.onPermissionResult(current);
            return;
        }
        sPendingCallback = callback;
        Intent intent = new Intent(context, PermissionDelegate.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Answers with the current grant state, asking for nothing. */
    public static void checkPermission(Context context, SimplePermissionCallback callback, String... permissions) {
        // Built by current(), so do-not-ask-again is always false in this answer.
        callback.onPermissionResult(current(context, permissions));
    }

    /**
     * One entry per permission in the given order: granted as checkSelfPermission reports,
     * do-not-ask-again always false.
     */
    private static List<AuthorizationInfo> current(Context context, String... permissions) {
        List<AuthorizationInfo> result = new ArrayList<>();
        for (String permission : permissions) {
            result.add(new AuthorizationInfo(permission,
                    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED, false));
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SimplePermissionCallback callback = sPendingCallback;
        // Cleared at once, so only one activity delivers the callback.
        sPendingCallback = null;
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Without a pending callback or the extra there is nothing to answer, so the screen
        // closes.
        if (callback == null || permissions == null) {
            finish();
            return;
        }
        mPermissionCompat = new PermissionCompat(this);
        // If everything was granted after the static check, PermissionCompat answers synchronously
        // and the activity finishes within onCreate.
        mPermissionCompat.requestPermission(new SimplePermissionCallback() {
            @Override
            public void onPermissionResult(List<AuthorizationInfo> authorizationList) {
                // The activity exists only for this request, so it finishes before the original
                // callback gets the answer.
                finish();
                callback.onPermissionResult(authorizationList);
            }
        }, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
