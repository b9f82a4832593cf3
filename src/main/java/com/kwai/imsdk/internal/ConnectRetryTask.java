/*
 * Reacts on the UI thread to a connection state code for the static ConnectionListener. For codes
 * 2, 3 and 4 it asks that listener through onMessage for fresh connect info and logs in again with
 * it, bounded by the manager's retryCount. Code 0 resets the count. Unless the retry limit returns
 * early, the listener's onError then receives the code.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.ConnectInfo;
import com.kwai.imsdk.SyncListener;
import com.kwai.imsdk.internal.client.MessageSDKClient;

final class ConnectRetryTask implements Runnable {

    final ImManagerInternal manager;
    final int code;

    ConnectRetryTask(ImManagerInternal manager, int code) {
        this.manager = manager;
        this.code = code;
    }

    @Override
    public void run() {
        // connectCallback is static and cleared by logout, so after logout every queued task does
        // nothing.
        if (ImManagerInternal.connectCallback != null) {
            switch (code) {
                case 2:
                case 3:
                case 4:
                    // Once the count is above 3 the task returns before onError, so the listener
                    // hears nothing for this state; for example a count of 4 stops here.
                    if (manager.retryCount.intValue() > 3) {
                        return;
                    }

                    // The count rises here and again in onStart, so one retry whose sync starts
                    // adds 2 toward the limit.
                    manager.retryCount.incrementAndGet();
                    ImManagerInternal.connectCallback.onMessage(new SyncListener() {

                        @Override
                        public void onStart() {
                            manager.retryCount.incrementAndGet();
                        }

                        @Override
                        public void onFinish(ConnectInfo result) {
                            try {
                                String userId = result.userId;
                                // Exceptions from the login are printed and swallowed, so a failed
                                // re-login leaves the count raised and waits for the next state
                                // change.
                                MessageSDKClient.login(userId, ImManagerInternal.getSdkName(), result.token, result.serverHost);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 0:
                    manager.retryCount.set(0);
                    break;
                default:
                    break;
            }
            // Reached for every code that did not hit the retry limit, including 0 and codes
            // outside 0 to 4.
            ImManagerInternal.connectCallback.onError(code);

        }


    }
}
