package com.kwai.imsdk;

import com.kwai.chat.sdk.utils.Supplier;
import com.kwai.imsdk.config.ExtraConfig;
import com.kwai.middleware.azeroth.core.AzerothCore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * SDK 初始化配置
 */
public final class KwaiIMConfig {
    public final boolean enableAutoRetry;
    public final Supplier<String> deviceIdSupplier;
    public final String sid;
    public final String appName;
    public final String appVersion;
    public final int appId;
    public final int platform;
    public final int environment;
    public final boolean enableLog;
    public final boolean enableMonitor;
    public final boolean enableCache;

    public final String fileSavePath;
    public final String logDirPath;

    public final boolean enableReceipt;

    public final boolean enableDebug;
    /**
     * Unlike the other fields, retainedMsgTypes and extraConfigs are not final.
     */
    public Set<Integer> retainedMsgTypes;
    public final Set<Integer> supportMstTypes;

    public final int maxRetryCount;

    public Set<ExtraConfig> extraConfigs = new HashSet<>();

    public static final class Builder {
        /**
         * sid defaults to "unknown", so the sid check in build only fails if it was set to null.
         */
        String sid = "unknown";
        public String appName = "unknown";
        public String appVersion = "unknown";
        int appId = 0;
        public int platform = 0;
        public int environment = 0;
        boolean enableLog = true;
        boolean enableMonitor = true;
        public Supplier<String> deviceIdSupplier;
        boolean enableCache = true;
        boolean enableReceipt = true;
        boolean enableDebug = false;
        int maxRetryCount = 0;
        boolean enableAutoRetry = true;
        Set<Integer> retainedMsgTypes = new HashSet<>();

        public String fileSavePath;
        public String logDirPath;

        Set<Integer> supportMstTypes;
        Set<ExtraConfig> extraConfigs;

        /**
         * Type 0 is always included, even with no arguments; e.g. supportMst(3, 5, 3) gives {0, 3,
         * 5}. The result is unmodifiable.
         */
        public final Builder supportMst(int... mstTypes) {
            int count = mstTypes.length;
            Set<Integer> set = new HashSet<>();
            set.add(0);

            for (int index = 0; index < count; ++index) {
                int mstType = mstTypes[index];
                set.add(mstType);
            }

            this.supportMstTypes = Collections.unmodifiableSet(set);
            return this;
        }


        /**
         * supportMst, fileSavePath and logDirPath have no defaults and must be set, or an
         * IllegalArgumentException is thrown.
         */
        public final KwaiIMConfig build() {
            checkNotNull(supportMstTypes, " support Mst ");
            checkNotNull(sid, "sid ");
            checkNotNull(fileSavePath, " file save path ");
            checkNotNull(logDirPath, " log dir path ");
            return new KwaiIMConfig(this);
        }

        private static void checkNotNull(Object value, String name) {
            if (null == value) {
                // E.g. a missing supportMst produces "KwaiIMConfig: support Mst must be set!".
                throw new IllegalArgumentException(String.format("%s:%smust be set!", "KwaiIMConfig", name));
            }
        }

        private Builder() {
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private KwaiIMConfig(Builder builder) {
        // The builder's sets are assigned, not copied, so the config and the builder share them.
        supportMstTypes = builder.supportMstTypes;
        sid = builder.sid;
        appName = builder.appName;
        appVersion = builder.appVersion;
        appId = builder.appId;
        fileSavePath = builder.fileSavePath;
        logDirPath = builder.logDirPath;
        platform = builder.platform;
        environment = builder.environment;
        enableLog = builder.enableLog;
        enableMonitor = builder.enableMonitor;
        deviceIdSupplier = builder.deviceIdSupplier;
        enableCache = builder.enableCache;
        enableReceipt = builder.enableReceipt;
        enableDebug = builder.enableDebug;
        maxRetryCount = builder.maxRetryCount;
        enableAutoRetry = builder.enableAutoRetry;
        retainedMsgTypes = builder.retainedMsgTypes;
        // A null or empty builder set keeps the default empty HashSet, so extraConfigs is never
        // null.
        if (builder.extraConfigs != null && builder.extraConfigs.size()>0){
            extraConfigs = builder.extraConfigs;
        }
    }

    /**
     * Reads the sid from the AzerothCore config; the builder's sid still defaults to "unknown"
     * rather than this.
     */
    public static String defaultSid() {
        return AzerothCore.getInstance().getConfig().getSid();
    }
}
