/*
 * Base for permission answers: subclasses implement onPermissionResult and use the helpers to
 * filter the list they receive.
 */
package cn.elnenia.android.lib.activity.permisstion.callback;

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the answers of one permission request, one AuthorizationInfo per permission.
 */
public abstract class SimplePermissionCallback {
    public abstract void onPermissionResult(List<AuthorizationInfo> authorizationList);

    /** The refused permissions that the system will not ask for again. */
    public List<AuthorizationInfo> getRefuseDoNotAskAgainPermission(List<AuthorizationInfo> authorizationList) {
        // Keeps the entries that are both refused and flagged, in input order; the list is empty
        // when none match.
        List<AuthorizationInfo> result = new ArrayList<>();
        for (AuthorizationInfo info : authorizationList) {
            if (!info.isAuthorization() && info.isDoNotAskAgain()) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * True at the first ungranted entry. An empty list gives false, which PermissionDelegate takes
     * as nothing to ask for.
     */
    public boolean hasRefusePermission(List<AuthorizationInfo> authorizationList) {
        for (AuthorizationInfo info : authorizationList) {
            if (!info.isAuthorization()) {
                return true;
            }
        }
        return false;
    }
}
