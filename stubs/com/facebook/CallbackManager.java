/* Stand-in for the Facebook SDK's activity-result router (sign-in service, not rebuilt): plain, called members only. */
package com.facebook;

import android.content.Intent;

/** Hands an activity result to the callback registered under its request code. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
