/*
 * Gathers a snapshot of device state into a DeviceStatEvent and hands it to Kanas as a stat
 * package: screen, battery, memory, CPU, audio, storage, telephony identifiers, notification and
 * runtime permission status. The batteryReceiver drives it. When a battery broadcast with extras
 * arrives, the receiver unregisters itself, stores level, temperature and charging in volatile
 * fields, and posts the collection to a single-thread executor. collectDeviceStat then runs on
 * that executor thread and reads those fields. Until a broadcast has been handled, they hold 0 and
 * false.
 */
package com.kwai.kanas.device;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.ClientInfo;
import com.kwai.kanas.thread.KanasThreadFactory;
import com.kwai.middleware.azeroth.utils.SystemUtils;
import com.kwai.middleware.azeroth.utils.TelephonyUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 设备状态采集
 */
public final class DeviceStatCollector {
    /**
     * Used for resources and system services, and its application context is where the battery
     * receiver unregisters itself.
     */
    public final Context context;
    private final ClientInfo config;

    /**
     * A single worker thread means collections run one at a time in the order they were queued and
     * never on the broadcast thread.
     */
    final Executor executor = Executors.newSingleThreadExecutor(new KanasThreadFactory("device-stat-collector"));
    /**
     * Volatile because the broadcast thread writes these and the executor thread reads them.
     */
    volatile int batteryTemperature;
    volatile int batteryLevel;
    volatile boolean charging;

    public DeviceStatCollector(Context context, ClientInfo config) {
        this.context = context;
        this.config = config;
    }

    /**
     * 收集设备相关的数据
     *
     * @return 设备状态事件
     */
    final ClientStat.DeviceStatEvent collectDeviceStat() {
        // These resource metrics supply the DPI and, unless real metrics are requested, the screen
        // size.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        ClientStat.DeviceStatEvent device = new ClientStat.DeviceStatEvent();
        device.osVersion = String.valueOf(Build.VERSION.SDK_INT);

        // Example: Nexus 9
        device.model = Build.MODEL;

        // Screen DPI
        device.densityDpi = metrics.densityDpi;

        // getRealMetrics exists from API 17, and earlier versions fall back to getMetrics. If no
        // WindowManager is available, dm stays freshly constructed and width and height come from
        // its unset fields.
        if (config.useRealScreenMetrics()) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            if (windowManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealMetrics(dm);
                } else {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                }
            }
            device.screenWidth = dm.widthPixels;
            device.screenHeight = dm.heightPixels;
        } else {
            device.screenWidth = metrics.widthPixels;
            device.screenHeight = metrics.heightPixels;
        }
        device.battery = batteryLevel;
        device.batteryTemperature = batteryTemperature;
        device.charging = charging;
        device.shumengId = "";
        device.umengId = "";
        device.androidId = SystemUtils.getAndroidId(context);

        // totalMem needs API 16. If it is missing or zero, the SystemUtils fallback is shifted
        // left by 10 (times 1024), since totalMemory is treated as bytes below.
        long totalMemory = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memInfo = SystemUtils.getMemoryInfo(context);
            if (memInfo != null) {
                totalMemory = memInfo.totalMem;
            }
        }
        if (totalMemory == 0) {
            totalMemory = SystemUtils.getTotalMemory() << 10;
        }
        // Available memory is fetched again regardless of API level. A null MemoryInfo leaves it
        // 0, which makes the computed usage 100.
        ActivityManager.MemoryInfo memInfo = SystemUtils.getMemoryInfo(context);
        long availableMemory = 0;
        if (memInfo != null) {
            availableMemory = memInfo.availMem;
        }
        // Example: totalMemory 4294967296 and availableMemory 1073741824 give memory 4096 (MB) and
        // memoryUsage 100 - 25 = 75. With totalMemory 0 the division is skipped and usage is 0.
        device.memory = (int) (totalMemory >> 20);
        if (totalMemory != 0) {
            device.memoryUsage = 100F - availableMemory * 1F / totalMemory * 100;
        } else {
            device.memoryUsage = 0.;
        }
        device.cpuCores = SystemUtils.getCpuCores();
        device.cpuUsage = SystemUtils.getCpuUsage();
        device.volume = SystemUtils.getVolume(context) * 100;
        // Divides by 255, so a reading of 255 gives 100 and 128 gives about 50.2.
        device.brightness = SystemUtils.getBrightness(context) * 100 / 255f;

        boolean isUsingEarphone = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            isUsingEarphone = audioManager.isWiredHeadsetOn();
        }
        device.usingEarphone = isUsingEarphone;
        // Byte sizes are shifted right by 20 to get megabytes, then cast to int.
        device.diskAll = (int) (SystemUtils.getSize(Environment.getDataDirectory()) >> 20);
        device.diskFree = (int) (SystemUtils.getFreeSize(Environment.getDataDirectory()) >> 20);
        // App footprint sums three things: the app data directory (parent of filesDir), the parent
        // of the external cache directory when one exists, and every extra directory from the
        // config. A failure in the first two is reported through the config's reporter and keeps
        // what was summed so far. The config directories are added outside the try.
        long sizeOfApp = 0;
        try {
            sizeOfApp += SystemUtils.getSize(context.getFilesDir().getParentFile());
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                sizeOfApp += SystemUtils.getSize(externalCacheDir.getParentFile());
            }
        } catch (Exception e) {
            config.reporter().reportException(e);
        }
        for (File f : config.getAppDirectories()) {
            sizeOfApp += SystemUtils.getSize(f);
        }
        device.appDiskUsed = (int) (sizeOfApp >> 20);
        device.imsi = TelephonyUtils.getImsi(context);
        device.imei = TelephonyUtils.getImei(context);
        device.imeis = TelephonyUtils.getImeis(context).toArray(new String[0]);

        // Notification state is 0 below KitKat, 3 when notifications are enabled, and 2 when they
        // are disabled or the check throws.
        ClientStat.NotificationSettingPackage notificationSetting = new ClientStat.NotificationSettingPackage();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            notificationSetting.notificationCenterSetting = 0;
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            boolean areNotificationsEnabled = false;
            try {
                areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (areNotificationsEnabled) {
                notificationSetting.notificationCenterSetting = 3;
            } else {
                notificationSetting.notificationCenterSetting = 2;
            }
        }
        device.notificationSetting = notificationSetting;

        // Runtime permissions and checkSelfPermission exist from API 23, so older devices leave
        // this array unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.permissionAuthorizationStatus = new ClientStat.SwitchAuthorizationStatusPackage[]{
                    buildAuthorizationStatus("camera", isPermissionGranted(Manifest.permission.CAMERA)),
                    buildAuthorizationStatus("contacts", isPermissionGranted(Manifest.permission.READ_CONTACTS)),
                    buildAuthorizationStatus("location", isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)),
                    buildAuthorizationStatus("microphone", isPermissionGranted(Manifest.permission.RECORD_AUDIO)),
                    buildAuthorizationStatus("phone", isPermissionGranted(Manifest.permission.READ_PHONE_STATE)),
                    buildAuthorizationStatus("storage", isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            };
        }
        return device;
    }

    private static ClientStat.SwitchAuthorizationStatusPackage buildAuthorizationStatus(String name, boolean granted) {
        ClientStat.SwitchAuthorizationStatusPackage authorize = new ClientStat.SwitchAuthorizationStatusPackage();
        authorize.name =name;
        // Granted maps to 3 and denied to 2.
        authorize.status = granted ? 3
                : 2;
        return authorize;
    }

    private boolean isPermissionGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public BroadcastReceiver batteryReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    // A broadcast without extras is ignored, and the receiver stays registered for
                    // the next one.
                    Bundle extras = intent.getExtras();
                    if (extras == null) {
                        return;
                    }
                    // The outer context is named explicitly because onReceive's parameter shadows
                    // it. Unregistering here means the receiver handles at most one broadcast with
                    // extras per registration.
                    DeviceStatCollector.this.context.getApplicationContext().unregisterReceiver(batteryReceiver);
                    batteryTemperature = extras.getInt(BatteryManager.EXTRA_TEMPERATURE, 0);
                    batteryLevel = extras.getInt(BatteryManager.EXTRA_LEVEL, 0);
                    // Both CHARGING and FULL count as charging. Any other status, including a
                    // missing one (-1), counts as not charging.
                    int status = extras.getInt(BatteryManager.EXTRA_STATUS, -1);
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL) {
                        charging = true;
                    } else {
                        charging = false;
                    }
                    // The fields are written before queuing, so the collection task sees this
                    // broadcast's values.
                    executor.execute(() -> sendDeviceStat());
                }

                // Runs on the executor thread and wraps the fresh snapshot in a StatPackage for
                // the Kanas singleton.
                private void sendDeviceStat() {
                    ClientStat.StatPackage stat = new ClientStat.StatPackage();
                    stat.deviceStatEvent = collectDeviceStat();
                    Kanas.Holder.INSTANCE.addStatPackage(stat);
                }
            };
}
