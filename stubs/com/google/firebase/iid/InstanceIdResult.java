/* Stand-in for Firebase Instance ID's result (Google service SDK, not on Maven Central): plain, called members only. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
