/*
 * Records login flow events: logStart logs a start and begins a timer, and logEnd, logFailure or
 * logException record the outcome with the time since that start, then reset the timer. Each event
 * carries the shared static loginId and source, plus a platform number derived from the login
 * type. A Play services check adds a "web" marker to some events and can show an error dialog as a
 * side effect.
 */
package xyz.fenverio.lolita.business.login.logger;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.activity.ActivityStack;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.LoginEventLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class LoginEventTracker {
    public static long loginId;
    public static int source;

    /**
     * elapsedRealtime at logStart; 0 when none is pending, in which case stayTime becomes the full
     * time since boot.
     */
    private static long startTime;

    public static void logStart(int type) {
        buildEvent(type, 0).status(1).log();
        startTime = SystemClock.elapsedRealtime();
    }

    public static void logEnd(int type) {
        buildEvent(type, 1)
                .status(2)
                .stayTime((int) (SystemClock.elapsedRealtime() - startTime))
                .log();
        startTime = 0;
    }

    public static void logFailure(int type, String extra) {
        // Appends ":" and then "web" when the check fails, so a message "x" becomes "x:" or
        // "x:web".
        extra = extra + ":" + (isGmsAvailable() ? "" : "web");
        buildEvent(type, 1)
                .status(3)
                .stayTime((int) (SystemClock.elapsedRealtime() - startTime))
                .extraMessage(extra)
                .log();
        startTime = 0;
    }

    public static void logException(int type, Throwable e) {
        String extra = Log.getStackTraceString(e) + ":" + (isGmsAvailable() ? "" : "web");
        buildEvent(type, 1)
                .status(4)
                .stayTime((int) (SystemClock.elapsedRealtime() - startTime))
                .extraMessage(extra)
                .log();
        startTime = 0;
    }

    private static LoginEventLogger buildEvent(int type, int action) {
        int platform = toPlatform(type);
        String extra = "";
        // Only type 4 checks Play services here; other types keep an empty extra message.
        if (type == 4) {
            extra = isGmsAvailable() ? "" : "web";
        }
        LoginEventLogger event = KwaiEvent.getIns().legacy().loginEvent()
                .id(String.valueOf(loginId))
                .source(source)
                .platform(platform)
                .actionType(action)
                .extraMessage(extra);
        return event;
    }

    public static void logClick(String v2Code, int action) {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(54)
                .elementPackageName(v2Code)
                .elementPackageAction(action)
                .log();
    }

    private static boolean isGmsAvailable() {
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            Context context = ContextProvider.getContext();
            int result = api.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                return true;
            }
            // For an error the user can resolve, shows the error dialog on the activity taken from
            // ActivityStack, if there is one and it is not finishing, yet still reports false.
            if (api.isUserResolvableError(result)) {
                final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 293;
                Activity activity = ActivityStack.takeInstance();
                if (activity != null && !activity.isFinishing()) {
                    api.getErrorDialog(activity, result, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Types 3, 4, 5 and 1 map to 8, 21, 16 and 2; any other type maps to 0.
     */
    private static int toPlatform(int type) {
        if (type == 3) {
            return 8;
        } else if (type == 4) {
            return 21;
        } else if (type == 5) {
            return 16;
        } else if (type == 1) {
            return 2;
        } else {
            return 0;
        }
    }
}
