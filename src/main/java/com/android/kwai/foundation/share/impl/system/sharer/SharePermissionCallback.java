/*
 * Runs a sharer only after a storage permission request has been answered. onPermissionResult
 * scans the returned authorizations, stops at the first one that was not granted, and in that case
 * reports failure to the share callback; otherwise it calls execute on the sharer with the same
 * callback.
 */
package com.android.kwai.foundation.share.impl.system.sharer;

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.foundation.share.ShareBuilder;

import java.util.List;

final class SharePermissionCallback extends SimplePermissionCallback {

    /**
     * The sharer and callback are fixed at construction and used only once the permission result
     * arrives.
     */
    final Sharer sharer;
    final ShareBuilder.ShareCallback callback;
    final SystemShareBuilder builder;

    SharePermissionCallback(SystemShareBuilder builder, Sharer sharer,
            ShareBuilder.ShareCallback callback) {
        this.builder = builder;
        this.sharer = sharer;
        this.callback = callback;
    }

    @Override
    public final void onPermissionResult(List<AuthorizationInfo> authorizationList) {
        // Starts as granted, so an empty authorization list also leads to execute.
        boolean isAllGranted = true;
        for (AuthorizationInfo authorization : authorizationList) {
            // 是否被允许
            if (!authorization.isAuthorization()) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            // The sharer takes over from here and reports success or failure itself.
            sharer.execute(callback);
        } else {
            if (null != callback) {
                // The callback may be null, so it is checked before reporting the denial.
                callback.onFailure();
            }
        }
    }
}
