/* Stand-in for Google Play services' task listener (sign-in/Firebase services, not rebuilt): plain, called members only. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
