/*
 * Checks connectivity in two ways. isReachable pings two public hosts on a background thread and
 * reports the result on the main thread through Callback. isNetworkConnected synchronously asks
 * ConnectivityManager whether the active network is connected.
 */
package cn.elnenia.android.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * @Description: NetworkUtil
 */
public class NetworkUtil {
    public interface Callback{
        void onAvailable();

        void onUnavailable();
    }

    public static void isReachable(final Callback callback) {
        if(callback == null) {
            return;
        }
        // Each call starts a new thread. The results are posted to the main looper, so callback
        // code can touch the UI directly.
        new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            int[] result = {1, 1};
            Runtime runtime = Runtime.getRuntime();
            try {
                // The pings run one after another, each sending one packet with a five-second
                // deadline, and waitFor blocks until the process exits. Exit code 0 means a reply
                // arrived.
                Process p = runtime.exec("ping -c 1 -w 5 www.google.com");
                result[0] = p.waitFor();
                p = runtime.exec("ping -c 1 -w 5 www.baidu.com");
                result[1] = p.waitFor();
                // A reply from either host counts as reachable.
                if (result[0] == 0 || result[1] == 0) {
                    new Handler(Looper.getMainLooper()).post(callback::onAvailable);
                } else {
                    new Handler(Looper.getMainLooper()).post(callback::onUnavailable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If starting or waiting on a ping throws, the callback still receives
                // onAvailable.
                new Handler(Looper.getMainLooper()).post(callback::onAvailable);
            }
        }).start();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup leaves info null, so both an error and having no active network yield
        // false.
        return (null != info && info.isConnected());
    }

}
