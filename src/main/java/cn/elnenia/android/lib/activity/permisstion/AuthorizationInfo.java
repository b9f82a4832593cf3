/*
 * Immutable answer record that pairs a permission name with whether it is granted and whether the
 * system will not ask for it again.
 */
package cn.elnenia.android.lib.activity.permisstion;

/**
 * The answer for one requested permission.
 */
public final class AuthorizationInfo {
    private final String mRequestPermission;
    private final boolean mAuthorization;
    /**
     * Producers set this only together with a refusal; a granted entry always carries false.
     */
    private final boolean mDoNotAskAgain;

    public AuthorizationInfo(String requestPermission, boolean authorization, boolean doNotAskAgain) {
        mRequestPermission = requestPermission;
        mAuthorization = authorization;
        mDoNotAskAgain = doNotAskAgain;
    }

    public String getRequestPermission() {
        return mRequestPermission;
    }

    public boolean isAuthorization() {
        return mAuthorization;
    }

    /** Refused, and the system will not ask again. */
    public boolean isDoNotAskAgain() {
        return mDoNotAskAgain;
    }
}
