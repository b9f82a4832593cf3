/*
 * Holds the app and device identity that the link layer reads through ClientAppInfo, with every
 * string field starting as "N/A" until a setter, the Builder or a parcel fills it. Instances come
 * either from the no-argument constructor plus setters, or from Builder.build(), which copies the
 * builder's fields through the private constructor. The app id lives in the superclass but is also
 * stored in the "imbase_kvt" SharedPreferences, so getAppId can recover it when the superclass
 * holds none. The locale is read through a Callable so callers can supply a value that changes at
 * runtime. writeToParcel and readFromParcel move a fixed subset of fields in one shared order.
 */
package com.kwai.chat.sdk.signal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.sdk.utils.Supplier;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class IMClientAppInfo extends ClientAppInfo {
    private final String TAG = "IMClientAppInfo";
    /**
     * Placeholder used by the no-argument constructor for every identity string and by the Builder
     * defaults, except the Builder's link log directory, which starts null.
     */
    private static final String UNKNOWN = "N/A";
    /**
     * SharedPreferences key under which setAppId stores the last positive app id and getAppId
     * reads it back.
     */
    private static final String APPID_SP_KEY = "KEY_APP_ID";

    private String sid;
    private int appVersionCode;
    private String appName;
    private String appVersionName;
    private String appReleaseChannel;
    private String appPackageName;
    private String deviceId;
    private String softDid;
    private String kwaiDid;
    private String locale;
    private Map<String, String> extensionInfoMap;
    private boolean mEnableCrashTracing;
    private boolean mEnableLinkLog;
    private boolean mEnablePowerSave;
    private int mServerIpLimitCount;
    // 设备名称
    private Supplier<String> mDeviceNameSupplier;

    /**
     * Source of getLocale's result; the locale field is only the fallback when this call throws.
     */
    private Callable<String> localeSupplier;

    /**
     * Environment selector set by the Builder or setEnv; it is not written to the parcel.
     */
    private int mEnv = 0;
    private String mLinkLogFileDir;

    public IMClientAppInfo() {
        mEnablePowerSave = false;
        mLinkLogFileDir = UNKNOWN;

        sid = UNKNOWN;
        appVersionCode = 0;
        appName = UNKNOWN;
        appVersionName = UNKNOWN;
        appReleaseChannel = UNKNOWN;
        appPackageName = UNKNOWN;
        deviceId = UNKNOWN;
        softDid = UNKNOWN;
        kwaiDid = UNKNOWN;
        locale = UNKNOWN;
        extensionInfoMap = new HashMap<>();
        // The lambda reads the locale field on each call, so for instances made with this
        // constructor later setLocale calls show up in getLocale.
        localeSupplier = () -> locale;
    }

    public String getLinkLogFileDir() {
        return mLinkLogFileDir;
    }

    @Override
    public int getAppVersionCode() {
        return appVersionCode;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppVersionName() {
        return appVersionName;
    }

    @Override
    public String getAppReleaseChannel() {
        return appReleaseChannel;
    }

    @Override
    public String getAppPackageName() {
        return appPackageName;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getSoftDid() {
        return softDid;
    }

    @Override
    public String getKwaiDid() {
        return kwaiDid;
    }

    @Override
    public String getLocale() {
        // A supplier set through Builder.setLocale(Callable) may compute a new value on every
        // call; if it throws, or is null, the exception is logged and the stored locale field is
        // returned instead.
        try {
            return localeSupplier.call();
        } catch (Exception e) {
            MyLog.e(e);
            return locale;
        }
    }

    @Override
    public Map<String, String> getExtensionInfoMap() {
        return extensionInfoMap;
    }

    public boolean isEnableCrashTracing() {
        return mEnableCrashTracing;
    }

    public boolean isEnableLinkLog() {
        return mEnableLinkLog;
    }

    public boolean isEnablePowerSave() {
        return mEnablePowerSave;
    }

    public void setLinkLogFileDir(String linkLogFileDir) {
        this.mLinkLogFileDir = linkLogFileDir;
    }

    @Override
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    @Override
    public void setAppReleaseChannel(String appReleaseChannel) {
        this.appReleaseChannel = appReleaseChannel;
    }

    public int getServerIpLimitCount() {
        return mServerIpLimitCount;
    }

    @Override
    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void setSoftDid(String softDid) {
        this.softDid = softDid;
    }

    @Override
    public void setKwaiDid(String kwaiDid) {
        this.kwaiDid = kwaiDid;
    }

    @Override
    public void setLocale(final String locale) {
        // Only updates the fallback field; getLocale returns it only when the current supplier
        // reads this field or throws.
        this.locale = locale;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public String getDeviceName() {
        try {
            // A missing supplier and any exception thrown by the supplier both yield an empty
            // string, so supplier failures do not reach the caller.
            return mDeviceNameSupplier != null ? StringUtils2.emptyIfNull(mDeviceNameSupplier.get()) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public void setDeviceNameSupplier(Supplier<String> deviceNameSupplier) {
        this.mDeviceNameSupplier = deviceNameSupplier;
    }

    public void setExtensionInfoMap(Map<String, String> extensionInfoMap) {
        // The map is stored as given, not copied, and may be null; toString prints a note for the
        // null case.
        this.extensionInfoMap = extensionInfoMap;
    }

    public int getEnv() {
        return mEnv;
    }

    public void setEnv(int env) {
        this.mEnv = env;
    }

    @Override
    public int getAppId() {
        // A positive superclass id is returned as is; otherwise the id persisted by an earlier
        // setAppId is read, with the superclass value as default. For example, superclass 0 with 5
        // stored returns 5, and with nothing stored returns 0. Any exception while reaching the
        // preferences also yields 0. The value read is not written back to the superclass.
        int appId = super.getAppId();
        if (appId > 0) {
            MyLog.e("clientAppInfo", "appid = " + appId);
        } else {
            try {
                SharedPreferences sSharedPreference = KwaiSignalManager.getInstance().getApplication().getSharedPreferences("imbase_kvt", Context.MODE_PRIVATE);
                appId = sSharedPreference.getInt(APPID_SP_KEY, appId);
                MyLog.e("clientAppInfo", "appid = " + appId);
            } catch (Exception e) {
                MyLog.e(e);
                appId = 0;
            }
        }
        return appId;
    }

    @Override
    public void setAppId(int appId) {
        // Zero and negative ids are ignored, so they overwrite neither the superclass value nor
        // the stored preference; this also covers a 0 read by readFromParcel.
        if (appId <= 0) {
            return;
        }
        super.setAppId(appId);

        try {
            SharedPreferences sSharedPreference = KwaiSignalManager.getInstance().getApplication().getSharedPreferences("imbase_kvt", Context.MODE_PRIVATE);
            // apply() schedules the disk write asynchronously; within this process the superclass
            // value is returned first, and the preference only serves later lookups.
            sSharedPreference.edit().putInt(APPID_SP_KEY, appId).apply();
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Read order must match writeToParcel field for field. Going through setters means a
        // received positive app id is also persisted to preferences in the receiving process.
        // Crash tracing, link log, power save, server IP limit, env and the device name supplier
        // are not read, so they keep the receiving instance's values.
        setLinkLogFileDir(parcel.readString());
        setAppId(parcel.readInt());
        setSid(parcel.readString());
        setAppVersionCode(parcel.readInt());
        setAppVersionName(parcel.readString());
        setAppReleaseChannel(parcel.readString());
        setAppName(parcel.readString());
        setAppPackageName(parcel.readString());
        setDeviceId(parcel.readString());
        setSoftDid(parcel.readString());
        setKwaiDid(parcel.readString());
        // This string is the sender's getLocale result; on an instance from the no-argument
        // constructor the default supplier then returns it.
        setLocale(parcel.readString());
        // Replaces the map instance outright, reading it with ClientAppInfo's class loader.
        extensionInfoMap = parcel.readHashMap(ClientAppInfo.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Semicolon-separated dump; it leaves out the app id and the flags, and prints the locale
        // field rather than the supplier result.
        return mLinkLogFileDir + ";" +
                sid + ";" +
                appVersionCode + ";" +
                appVersionName + ";" +
                appReleaseChannel + ";" +
                appName + ";" +
                appPackageName + ";" +
                deviceId + ";" +
                softDid + ";" +
                kwaiDid + ";" +
                locale + ";" +
                (extensionInfoMap != null ? extensionInfoMap.toString() : " extensionInfoMap is null");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLinkLogFileDir());
        // getAppId may consult SharedPreferences here, so an instance whose superclass id is unset
        // still sends the persisted id, or the superclass value if none is stored.
        dest.writeInt(getAppId());
        dest.writeString(getSid());
        dest.writeInt(getAppVersionCode());
        dest.writeString(getAppVersionName());
        dest.writeString(getAppReleaseChannel());
        dest.writeString(getAppName());
        dest.writeString(getAppPackageName());
        dest.writeString(getDeviceId());
        dest.writeString(getSoftDid());
        dest.writeString(getKwaiDid());
        // Runs the supplier, so the parcel carries its current result rather than the stored
        // field.
        dest.writeString(getLocale());
        dest.writeMap(getExtensionInfoMap());
    }

    /**
     * Copies every Builder field, including the flags the parcel does not carry. The map and
     * suppliers are the Builder's own objects, so reusing one Builder for several builds shares
     * them. The app id is not set here, so getAppId falls back to preferences.
     */
    private IMClientAppInfo(Builder builder) {
        mLinkLogFileDir = builder.mLinkLogFileDir;
        sid = builder.sid;
        appVersionCode = builder.appVersionCode;
        appVersionName = builder.appVersionName;
        appReleaseChannel = builder.appReleaseChannel;
        appName = builder.appName;
        appPackageName = builder.appPackageName;
        deviceId = builder.deviceId;
        softDid = builder.softDid;
        kwaiDid = builder.kwaiDid;
        locale = builder.locale;
        // The default supplier from the Builder constructor reads the Builder's locale field, not
        // this object's, so after build it still follows Builder.setLocale(String), and this
        // object's setLocale only changes the fallback.
        localeSupplier = builder.localeSupplier;
        extensionInfoMap = builder.extensionInfoMap;
        mEnableCrashTracing = builder.mEnableCrashTracing;
        mEnableLinkLog = builder.mEnableLinkLog;
        mEnablePowerSave = builder.mEnablePowerSave;
        mServerIpLimitCount = builder.serverIpLimitCount;
        mDeviceNameSupplier = builder.deviceNameSupplier;
        mEnv = builder.env;
    }

    /**
     * String identity fields start at "N/A" as in the no-argument constructor; numeric and boolean
     * options start at 0 and false.
     */
    public static class Builder {
        private String mLinkLogFileDir;

        private String sid = UNKNOWN;
        private int appVersionCode = 0;
        private String appName = UNKNOWN;
        private String appVersionName = UNKNOWN;
        private String appReleaseChannel = UNKNOWN;
        private String appPackageName = UNKNOWN;

        private String deviceId = UNKNOWN;
        private String softDid = UNKNOWN;
        private boolean mEnablePowerSave;
        private String kwaiDid = UNKNOWN;
        private String locale = UNKNOWN;
        private Callable<String> localeSupplier;
        private Map<String, String> extensionInfoMap;
        private boolean mEnableCrashTracing;
        private boolean mEnableLinkLog;
        private Supplier<String> deviceNameSupplier;
        private int env;
        private int serverIpLimitCount;

        public Builder() {
            extensionInfoMap = new HashMap<>();
            // Captures this Builder, so the deprecated setLocale(String) still changes what the
            // supplier returns; setLocale(Callable) replaces this supplier entirely.
            localeSupplier = () -> locale;
        }

        public Builder setLinkLogFileDir(String linkLogFileDir) {
            this.mLinkLogFileDir = linkLogFileDir;
            return this;
        }

        public Builder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setAppReleaseChannel(String appReleaseChannel) {
            this.appReleaseChannel = appReleaseChannel;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setSoftDid(String softDid) {
            this.softDid = softDid;
            return this;
        }

        public Builder setEnablePowerSave(boolean isEnable) {
            this.mEnablePowerSave = isEnable;
            return this;
        }

        public Builder setServerIpLimitCount(int serverIpLimitCount) {
            this.serverIpLimitCount = serverIpLimitCount;
            return this;
        }

        public Builder setKwaiDid(String kwaiDid) {
            this.kwaiDid = kwaiDid;
            return this;
        }

        @Deprecated
        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setEnableCrashTracing(boolean enableCrashTracing) {
            this.mEnableCrashTracing = enableCrashTracing;
            return this;
        }

        public Builder setEnableLinkLog(boolean enableLinkLog) {
            this.mEnableLinkLog = enableLinkLog;
            return this;
        }

        public Builder setExtensionInfoMap(Map<String, String> extensionInfoMap) {
            this.extensionInfoMap = extensionInfoMap;
            return this;
        }

        public Builder setLocale(Callable<String> localeSupplier) {
            this.localeSupplier = localeSupplier;
            return this;
        }

        public Builder setDeviceNameSupplier(Supplier<String> deviceNameSupplier) {
            this.deviceNameSupplier = deviceNameSupplier;
            return this;
        }

        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public IMClientAppInfo build() {
            // An empty device id is only logged; the object is still built.
            if (StringUtils2.isEmpty(deviceId)) {
                MyLog.e("IMClientAppInfo: deviceId not init.");
            }
            return new IMClientAppInfo(this);
        }
    }
}
