/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.kwai.middleware.azeroth.configs.AzerothConfig;
import com.kwai.middleware.azeroth.logger.CustomEvent;
import com.kwai.middleware.azeroth.logger.CustomEventData;
import com.kwai.middleware.azeroth.logger.EventLogger;
import com.kwai.middleware.azeroth.network.e;
import com.kwai.middleware.azeroth.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps what the app gives it at init (its config factory: identity, channel, tokens, network
 * config) and hands custom events to the EventLogger that registers (Kanas), keeping the last
 * ones it got.
 */
public final class Azeroth {
    public Context context;
    private AzerothConfig config;
    private e networkConfig;
    private final Logger logger = new Logger();
    private final Params params = new Params();

    public static final class Holder {
        private static final Azeroth INSTANCE = new Azeroth();

        public static Azeroth getInstance() {
            return INSTANCE;
        }
    }

    public static Azeroth get() {
        return Holder.INSTANCE;
    }

    public static Azeroth getInstance() {
        return Holder.INSTANCE;
    }

    public Azeroth init(com.kwai.middleware.azeroth.configs.e factory) {
        com.kwai.middleware.azeroth.configs.d initConfig = factory.a();
        Application application = initConfig.m();
        context = application;
        config = new AzerothConfig(initConfig, isDebuggable(application));
        networkConfig = factory.c();
        return this;
    }

    private static boolean isDebuggable(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public AzerothConfig getConfig() {
        return config;
    }

    public e getNetworkConfig() {
        return networkConfig;
    }

    public boolean isDebugMode() {
        return config != null && config.isDebug();
    }

    public boolean isLogEnabled() {
        return isDebugMode();
    }

    public Params getInitParams() {
        return params;
    }

    public Params getCommonParams() {
        return params;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The app and system values sent along with uploads. */
    public final class Params {
        public String getAppVersion() {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                return versionName == null ? "" : versionName;
            } catch (Exception e) {
                return "";
            }
        }

        public String getSysVersion() {
            return "ANDROID_" + Build.VERSION.RELEASE;
        }

        public String getDeviceInfo() {
            return Build.MANUFACTURER + "(" + Build.MODEL + ")";
        }

        public String getLocale() {
            return Locale.getDefault().toString();
        }
    }

    /** Custom events go to the registered EventLogger; the last 100 are kept. */
    public static final class Logger {
        private final List<CustomEventData> recent = new ArrayList<>();
        private EventLogger eventLogger;

        public void setEventLogger(EventLogger eventLogger) {
            this.eventLogger = eventLogger;
        }

        public synchronized List<CustomEventData> getRecentEvents() {
            return new ArrayList<>(recent);
        }

        public void addCustomEvent(CustomEventData event) {
            synchronized (this) {
                recent.add(event);
                if (recent.size() > 100) {
                    recent.remove(0);
                }
            }
            if (eventLogger != null) {
                eventLogger.addCustomEvent(event);
            }
        }

        public void addCustomStatEvent(String sdkName, String subBiz, String key, Map<String, ?> values) {
            addCustomEvent(CustomEvent.builder()
                    .commonParams(com.kwai.middleware.azeroth.logger.CommonParams.builder()
                            .sdkName(sdkName).subBiz(subBiz).build())
                    .key(key)
                    .value(JsonUtils.JSON.toJson(values))
                    .build());
        }
    }
}
