/*
 * A process-wide singleton that turns app events into serialized LogEvent messages and delivers
 * them to LogService. Each public log method only posts a task to handler. The task, running on
 * handler's thread, attaches a CommonPackage built from the static config, the device, the network
 * and the time zone, plus a session id created on first use and kept in a field. Delivery goes
 * through the LogBinder held by serviceConnection while bound. Otherwise the task binds the
 * service and also starts it with the event bytes. context, handler and config must be assigned
 * before the first log call.
 */
package com.velbeno.gifshow.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.CommonProto;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.protobuf.log.common.nano.messages.DeviceInfo;
import com.kuaishou.protobuf.log.common.nano.messages.LocationInfo;
import com.kuaishou.protobuf.log.common.nano.messages.NetworkInfo;
import com.kuaishou.protobuf.log.common.nano.messages.Param;
import com.kuaishou.protobuf.log.common.nano.messages.SessionInfo;
import com.kuaishou.protobuf.log.common.nano.messages.VersionInfo;
import com.kuaishou.proto.log.event.message.nano.EventProto.ClickEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ShowEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto.TaskEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.kuaishou.protobuf.log.event.nano.client.messages.CustomEvent;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;
import com.kuaishou.protobuf.log.event.nano.client.messages.ExceptionEvent;
import com.kuaishou.protobuf.log.event.nano.client.messages.LaunchEvent;
import com.kuaishou.protobuf.log.event.nano.client.messages.ResultEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat.StatPackage;
import com.velbeno.gifshow.log.device.DeviceInfoCollector;
import com.velbeno.gifshow.log.service.LogBinder;
import com.velbeno.gifshow.log.service.LogService;
import com.velbeno.gifshow.log.utils.NetworkType2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class LogManager {


    private final static int moduleTag = R.id.tag_log_view_module;
    private final static int contentPackageTag = R.id.tag_log_content_package;
    private final static int elementTag = R.id.tag_log_element;

    /**
     * The static source of version, user, page, log-id and extra values. buildCommonPackage and
     * buildSessionInfo dereference it on every event, so it must be set first.
     */
    public static LogRecord2 config;

    public Context context;

    /**
     * Created lazily as a random UUID by the first task that runs, then reused for every event. It
     * is separate from clientInfo.sessionId, which comes from config.
     */
    String sessionId;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Tasks push through it
     * when it is set and fall back to starting LogService otherwise.
     */
    LogBinder logService;

    /**
     * This connection is passed to every bindService call in the fallback path, so each bind lands
     * here and refreshes logService.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface turns the raw IBinder into the LogBinder interface that tasks call
            // pushLog on.
            logService = LogBinder.LogBinderStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field sends the next events down the bind-and-start path until the
            // service connects again.
            logService = null;
        }
    };

    /**
     * Every log method posts here without a null check, so handler must be assigned before the
     * first call. Its thread is where all event building and sessionId updates happen.
     */
    public Handler handler;

    public DeviceInfoCollector deviceInfoCollector;
    /**
     * When true, tasks print each event with Log.i and rethrow failures of the service-start
     * fallback instead of dropping the event.
     */
    boolean debugEnabled;
    /**
     * Cached on the first successful lookup. If the lookup throws, the field stays null and is
     * retried on the next event.
     */
    private String timeZoneName;
    /**
     * An empty string means not yet resolved, so the carrier lookup repeats on each event until it
     * yields a non-empty value.
     */
    private String operatorName = "";
    public UrlPackage primaryLogType;
    public ElementPackage primaryLogDetail;
    public UrlPackage secondaryLogType;
    public ElementPackage secondaryLogDetail;

    /**
     * The JVM initializes this holder once, on the first getInstance call, so every caller shares
     * one LogManager without locking.
     */
    private static class InstanceHolder {
        static final LogManager instance = new LogManager();
    }

    private LogManager() {

    }

    public static LogManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Copies each map entry into a Param in the map's iteration order. A null or empty map gives
     * an empty array, never null. Example: {a=1} gives one Param with key a and value 1.
     */
    private static Param[] toProtoParams(Map<String, String> map) {
        List<Param> list = new ArrayList<>();
        if (map != null && !map.isEmpty()) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> entry : set) {
                Param param = new Param();
                param.key = entry.getKey();
                param.value = entry.getValue();
                list.add(param);
            }
        }
        return list.toArray(new Param[0]);
    }

    private SessionInfo buildSessionInfo() {
        SessionInfo sessionInfo = new SessionInfo();
        // A non-null maxLogId sets filterType to 1 and copies the id. A null maxLogId leaves both
        // at their defaults.
        Long maxLogId = config.getMaxLogId();
        if (maxLogId != null) {
            sessionInfo.filterType = 1;
            sessionInfo.maxLogId = maxLogId;
        }
        if (TextUtils.isEmpty(timeZoneName)) {
            try {
                TimeZone timeZone = TimeZone.getDefault();
                // Example: with the default zone UTC, the short display name is UTC and the id is
                // UTC, so the stored text is "UTC UTC".
                timeZoneName = timeZone.getDisplayName(false, TimeZone.SHORT) + " " + timeZone.getID();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        sessionInfo.timeZone = timeZoneName;
        return sessionInfo;
    }

    CommonProto.CommonPackage buildCommonPackage() {
        CommonProto.CommonPackage commonPackage = new CommonProto.CommonPackage();
        VersionInfo version = new VersionInfo();
        // getLastLogId is called twice. A null result gives 0; otherwise the boxed value is
        // unboxed.
        version.lastLogId = config.getLastLogId() == null ? 0 : config.getLastLogId();
        version.versionName = config.getVersionName();
        commonPackage.versionInfo = version;
        CommonProto.ClientInfo clientInfo = new CommonProto.ClientInfo();

        clientInfo.userId = config.getUserId() == null ? 0L : config.getUserId();
        clientInfo.versionCode = config.getVersionCode();
        // This id comes from config and is distinct from the LogEvent-level sessionId the tasks
        // generate.
        clientInfo.sessionId = config.getSessionId();
        clientInfo.language = Locale.getDefault().getLanguage();
        clientInfo.platform = config.getPlatform();
        clientInfo.appId = config.getAppId();
        clientInfo.page = config.getPage() == null ? "": config.getPage();
        commonPackage.clientInfo = clientInfo;

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Example: manufacturer M and model N give the model text "M(N)".
        deviceInfo.model = Build.MANUFACTURER + "(" + Build.MODEL + ")";
        commonPackage.deviceInfo = deviceInfo;

        NetworkInfo networkInfo = new NetworkInfo();
        networkInfo.detail = "";
        networkInfo.type = NetworkType2.getNetworkClass(context);
        // The carrier lookup runs only while operatorName is empty. Once a non-empty name is
        // found, it is kept for the life of the instance.
        if (TextUtils.isEmpty(operatorName)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            operatorName = telephonyManager.getSimOperatorName();
            // Fall back to the carrier name derived from the SIM operator code
            if (TextUtils.isEmpty(operatorName)) {
                if (operator != null) {
                    if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                        operatorName = "中国移动";
                    } else if (operator.equals("46001") || operator.equals("46009")) {
                        operatorName = "中国联通";
                    } else if (operator.equals("46003")) {
                        operatorName = "中国电信";
                    } else {
                        // An operator code outside the fixed list becomes the name unchanged.
                        operatorName = operator;
                    }
                } else {
                    // A null code leaves the name empty, so the next event queries
                    // TelephonyManager again.
                    operatorName = "";
                }

            }
        }
        networkInfo.operator = operatorName;
        commonPackage.networkInfo = networkInfo;
        LocationInfo locationInfo = new LocationInfo();
        // LocationInfo is attached with no fields filled.
        commonPackage.locationInfo = locationInfo;
        // A null or empty extras map yields an empty Param array.
        commonPackage.params = toProtoParams(config.getExtras());
        commonPackage.sessionInfo = buildSessionInfo();

        return commonPackage;
    }

    /**
     * Posting returns at once. The event's timestamp and common package are captured later, when
     * the handler runs the task.
     */
    public void logStat(final StatPackage statEvent) {
        handler.post(new LogManager$7(this, statEvent));
    }

    public void logExceptionEvent(ExceptionEvent exceptionEvent) {
        handler.post(new LogManager$2(this, exceptionEvent));
    }

    public void logCustomEvent(CustomEvent customEvent) {
        handler.post(new LogManager$3(this, customEvent));
    }

    public void logShowEvent(ShowEvent showEvent) {
        handler.post(new LogManager$4(this, showEvent));
    }

    public void logKeyValue(String key, String value) {
        handler.post(new LogManager$6(this, key, value));
    }

    public void reportAppStartInfo(LaunchEvent launchEvent) {
        handler.post(new LogManager$8(this, launchEvent));
    }

    public void logResultEvent(ResultEvent resultEvent) {
        handler.post(new LogManager$9(this, resultEvent));
    }

    public void logTaskEvent(TaskEvent taskEvent) {
        handler.post(new LogManager$10(this, taskEvent));
    }

    /**
     * Sends one event package the way the LogManager$N tasks do; call it on handler's thread.
     */
    void logEventPackage(EventPackage eventPackage) {
        // Unlike the posted tasks, this path prints nothing in debug mode and rethrows delivery
        // failures without the logCrash dump.
        LogProto.LogEvent logEvent = new LogProto.LogEvent();
        logEvent.timestamp = System.currentTimeMillis();
        logEvent.commonPackage = buildCommonPackage();
        logEvent.eventPackage = eventPackage;
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        logEvent.sessionId = sessionId;
        LogBinder binder = logService;
        if (binder != null) {
            try {
                binder.pushLog(false, MessageNano.toByteArray(logEvent));
                return;
            } catch (Throwable e) {
            }
        }
        try {
            // Binding first lets later events use logService, while starting the service with the
            // bytes hands this event over while the bind is still pending.
            context.bindService(new Intent(context, LogService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            Intent logServiceIntent = new Intent(context, LogService.class);
            logServiceIntent.putExtra("log", MessageNano.toByteArray(logEvent));
            context.startService(logServiceIntent);
        } catch (Exception e) {
            if (debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * Same pipeline as the numbered tasks, written inline as an anonymous Runnable that captures
     * clickEvent and reads the outer fields directly. Debug output uses the LogManager.ClickEvent
     * tag.
     */
    public void logClickEvent(final ClickEvent clickEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventPackage eventPackage = new EventPackage();
                eventPackage.clickEvent = clickEvent;
                LogProto.LogEvent logEvent = new LogProto.LogEvent();
                logEvent.timestamp = System.currentTimeMillis();
                logEvent.commonPackage = buildCommonPackage();
                logEvent.eventPackage = eventPackage;
                if (debugEnabled) {
                    String logTag = "LogManager";
                    if (logEvent.eventPackage != null) {
                        EventPackage loggedPackage = logEvent.eventPackage;
                        if(loggedPackage.clickEvent!=null){
                            logTag += ".ClickEvent";
                        } else if(loggedPackage.showEvent!=null){
                            logTag += ".ShowEvent";
                        } else if(loggedPackage.taskEvent!=null){
                            logTag += ".TaskEvent";
                        }
                        Log.i(logTag, "add log: " + logEvent.eventPackage.toString());
                    }
                    if (logEvent.statEvent != null) {
                        Log.i(logTag + ".Stat", "add log: " + logEvent.statEvent.toString());
                    }
                }
                if (sessionId == null) {
                    sessionId = UUID.randomUUID().toString();
                }
                logEvent.sessionId = sessionId;
                LogBinder binder = logService;
                if (binder != null) {
                    try {
                        binder.pushLog(false, MessageNano.toByteArray(logEvent));
                        return;
                    } catch (Throwable e) {
                    }
                }
                try {
                    Intent intent = new Intent(context, LogService.class);
                    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

                    Intent logServiceIntent = new Intent(context, LogService.class);
                    logServiceIntent.putExtra("log", MessageNano.toByteArray(logEvent));
                    context.startService(logServiceIntent);
                } catch (Exception e) {
                    // In debug mode the event is printed under logCrash and the exception
                    // propagates out of run() on the handler's thread.
                    if (debugEnabled)
                    {
                        Log.d("logCrash", logEvent.toString());
                        throw e;
                    }
                }
            }
        });

    }
}
