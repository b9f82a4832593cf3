/*
 * Shows a dialog after permission requests are denied, offering either a route to system settings
 * or a fresh request. handleDeniedPermissions is the entry point; it asks the callback which
 * denied permissions were refused with do-not-ask-again and picks the dialog from that answer.
 * Both dialogs show the caller's description and the same cancel button. Each positive action
 * works through the held activity and then dismisses the dialog.
 */
package xyz.fenverio.lolita.framework.base;

import android.annotation.SuppressLint;
import android.app.Dialog;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.kwai.android.widget.support.dialog.KwaiDialog;

import java.util.List;

import xyz.fenverio.lolita.business.R;

/**
 * 权限对话框
 */

public final class PermissionDialogHelper {
    /**
     * Activity used to build the dialogs, read button strings, open system settings and re-request
     * permissions; set once in the constructor.
     */
    private BaseActivity activity;

    public PermissionDialogHelper(BaseActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    private void showPermissionDeniedDialog(
            SimplePermissionCallback callback, List<AuthorizationInfo> deniedPermissions, String desc) {

        // If any denied permission was refused with do-not-ask-again, Android no longer shows its
        // prompt for it, so the settings dialog is offered instead of a retry.
        List<AuthorizationInfo> deniedDoNotAskAgainPermission =
                callback.getRefuseDoNotAskAgainPermission(deniedPermissions);

        // Copies the permission string of each denied entry in list order for a possible retry;
        // for example, two denied entries give a two-element array.
        String[] requestPermissions = new String[deniedPermissions.size()];
        int index = 0;
        for (AuthorizationInfo authorizationInfo : deniedPermissions) {
            requestPermissions[index] = authorizationInfo.getRequestPermission();
            index++;
        }

        if (!deniedDoNotAskAgainPermission.isEmpty()) {
            new KwaiDialog.Builder(activity).content(desc)
                    .negativeButton(activity.getString(R.string.dialog_cancel_text_btn),
                            Dialog::dismiss)
                    .positiveButton(activity.getString(R.string.dialog_permission_refuse_to_setting_btn_text),
                            dialog -> openSystemSettings(dialog))
                    .onDismissListener(null)
                    .show();
        } else {
            new KwaiDialog.Builder(activity).content(desc)
                    .negativeButton(activity.getString(R.string.dialog_cancel_text_btn),
                            Dialog::dismiss)
                    .positiveButton(activity.getString(R.string.dialog_permission_refuse_retry_btn_text),
                            dialog -> requestPermissionAgain(callback, requestPermissions, dialog))
                    .onDismissListener(null)
                    .show();
        }
    }


    private void openSystemSettings(Dialog dialog) {
        activity.launchSystemSetting();
        dialog.dismiss();
    }

    private void requestPermissionAgain(SimplePermissionCallback callback, String[] requestPermissions,
                                        Dialog dialog) {
        activity.requestPermission(callback, requestPermissions);
        dialog.dismiss();
    }

    /**
     * deniedPermissions must be non-null, since its size is read and it is iterated before any
     * dialog is built.
     */
    public final void handleDeniedPermissions(SimplePermissionCallback callback,
                                              List<AuthorizationInfo> deniedPermissions, String permissionDesc) {
        showPermissionDeniedDialog(callback, deniedPermissions, permissionDesc);
    }
}
