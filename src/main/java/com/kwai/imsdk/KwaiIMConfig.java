package com.kwai.imsdk;

import com.kwai.chat.sdk.utils.Supplier;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.modules.SdkComponent;
import com.kwai.imsdk.msg.KwaiMsg;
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

    public final String cacheDir;
    public final String linkLogFileDir;

    public final boolean enableReceipt;

    public final boolean enableDebug;
    /**
     * Unlike the other fields, retainedMsgTypes and extraConfigs are not final.
     */
    public Set<Integer> retainedMsgTypes;
    public final Set<Integer> supportMstTypes;

    public final int maxRetryCount;

    public Set<SdkComponent> extraConfigs = new HashSet<>();

    /**
     * The app's release channel, as the app sets it in Builder.instanceId.
     */
    public final String appReleaseChannel;
    public final boolean enableLinkLog;
    public final boolean enableCrashTracing = false;
    public final boolean enablePowerSave = false;
    public final int serverIpLimitCount = 0;
    /**
     * 1 asks the link for the long heartbeat.
     */
    public final int linkMode = 0;
    /**
     * Supplies the device name; null lets the SDK read it from the device.
     */
    public final Supplier<String> deviceName = null;
    /**
     * Version of the resource (download URL) config the SDK starts from, and whether it asks the
     * server for a newer one.
     */
    public final int resourceConfigVersion = 0;
    public final boolean fetchRemoteResourceConfig = true;
    /**
     * Which messages a page shows; the SDK's default drops the placeholder types 100 to 199.
     */
    public final CollectionUtils.Predicate<KwaiMsg> visibleFilter = MessageUtils.visibleFilter;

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

        public String cacheDir;
        public String logDir;
        /**
         * The app's release channel.
         */
        public String instanceId;
        /**
         * 0 writes no link log; any higher level turns it on.
         */
        public int clientLogLevel = 0;
        public int mqttLogLevel = 0;
        public Supplier<String> userAgentSupplier;

        Set<Integer> supportMstTypes;
        Set<SdkComponent> extraConfigs;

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
         * supportMst, cacheDir and logDir have no defaults and must be set, or an
         * IllegalArgumentException is thrown.
         */
        public final KwaiIMConfig build() {
            checkNotNull(supportMstTypes, " support Mst ");
            checkNotNull(sid, "sid ");
            checkNotNull(cacheDir, " file save path ");
            checkNotNull(logDir, " log dir path ");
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
        cacheDir = builder.cacheDir;
        linkLogFileDir = builder.logDir;
        appReleaseChannel = builder.instanceId;
        enableLinkLog = builder.clientLogLevel > 0;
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

    /**
     * The device id the app gave the Azeroth config.
     */
    public static String getDeviceId() {
        return AzerothCore.getInstance().getConfig().getDeviceId();
    }
}
