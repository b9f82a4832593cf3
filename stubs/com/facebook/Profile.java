/* Stand-in for the Facebook SDK's user profile (sign-in service, not rebuilt): plain, called members only. */
package com.facebook;

/** The signed-in user's profile; the stand-in only keeps what is set. */
public final class Profile {
    private static Profile current;

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
