package xyz.fenverio.lolita.framework.data.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.utils.AppDebug;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.util.Locale;
import java.util.UUID;

import xyz.fenverio.lolita.business.BuildConfig;
import xyz.fenverio.lolita.framework.data.config.MockConfig;

/**
 * The app's environment in one place: build flags, package, version, channel, device id and the
 * screen size. Values are read from the application context on demand.
 */
public final class ScreenSize {
    /** Set by the application in initAlways. */
    public static Application application;
    /** elapsedRealtime when the process started (set in initAlways). */
    public static long startTime;
    public static Context context;
    /** The prefs file the device ids are kept in. */
    public static String sDefault = "lolita_data";
    /** The display metrics the screen size is read from; null reads the current ones. */
    public static DisplayMetrics display;

    private static String deviceId;

    private ScreenSize() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    private static Context getContext() {
        if (context == null) {
            init(application != null ? application : ContextProvider.getContext());
        }
        return context;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG || AppDebug.isDebug(getContext());
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isDebugBuild() {
        return BuildConfig.DEBUG;
    }

    public static boolean isTestBuild() {
        return "test".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isTestMode() {
        return isTestBuild();
    }

    public static boolean isFileCheckEnabled() {
        return true;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    public static String getAppName() {
        ApplicationInfo info = getContext().getApplicationInfo();
        return String.valueOf(info.loadLabel(getContext().getPackageManager()));
    }

    /** The app name in lower case without spaces, e.g. "lolita" for file names. */
    public static String getFilePrefix() {
        return getAppName().replace(" ", "").toLowerCase(Locale.US);
    }

    private static PackageInfo packageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The "CHANNEL" meta-data of the application, "GOOGLE_PLAY" when none is set. */
    public static String getChannel() {
        try {
            ApplicationInfo info = getContext().getPackageManager()
                    .getApplicationInfo(getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && !TextUtils.isEmpty(meta.getString("CHANNEL"))) {
                return meta.getString("CHANNEL");
            }
        } catch (Exception e) {
            // no meta-data
        }
        return "GOOGLE_PLAY";
    }

    /**
     * "ANDROID_" plus the android id, kept in the prefs on first use (a random id when the
     * android id is empty). With the mock did on, a random "MOCK_" id replaces it.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            load(sDefault);
        }
        return deviceId;
    }

    public static synchronized void load(String prefsName) {
        SharedStorage.getInstance();
        com.android.kwai.foundation.lib_storage.prefs.KeyValueStore prefs =
                SharedStorage.createCommitPrefs(prefsName, getContext());
        MockConfig.mockEnabled = prefs.getBooleanOrDefault("mock_did_enabled", false);
        String key = MockConfig.mockEnabled ? "mock_device_id" : "device_id";
        String id = prefs.getStringOrDefault(key, null);
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (MockConfig.mockEnabled || TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            id = (MockConfig.mockEnabled ? "MOCK_" : "ANDROID_") + androidId;
            prefs.putString2(key, id);
        }
        deviceId = id;
    }

    public static synchronized void setMockDid(boolean mock) {
        SharedStorage.getInstance();
        SharedStorage.createCommitPrefs(sDefault, getContext()).putBoolean2("mock_did_enabled", mock);
        load(sDefault);
    }

    /** The country of the device's locale, e.g. "EG". */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static void setDisplay(DisplayMetrics metrics) {
        display = metrics;
    }

    private static DisplayMetrics metrics() {
        return display != null ? display : getContext().getResources().getDisplayMetrics();
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = metrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    public static int[] getSize() {
        return getScreenSize();
    }

    public static int[] getScreenWidthHeight() {
        return getScreenSize();
    }

    public static int[] getThumbSize() {
        return getScreenSize();
    }

    public static boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A new language needs new resources everywhere: the app starts again from its launcher. */
    public static void onLanguageChanged() {
        restart();
    }

    /** Services are built with the base URL when screens open: the app starts again from its launcher. */
    public static void reloadHost() {
        restart();
    }

    private static void restart() {
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(intent);
        }
    }
}
