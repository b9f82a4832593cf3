/*
 * Gathers a device snapshot into a DeviceStat and sends it to LogManager as a stat. The snapshot
 * covers OS level, model, CPU, memory, screen, battery, audio, storage, notification state and
 * runtime permissions. batteryReceiver is public and is not registered here. On a battery
 * broadcast it stores temperature, level and charging state. At most once an hour it then starts a
 * background thread that calls collect, so the stat carries the battery values just stored. It
 * then unregisters itself, and config supplies the event type.
 */
package com.velbeno.gifshow.log.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.kuaishou.proto.log.stat.messages.nano.StatProtos.DeviceStat;
import com.kuaishou.proto.log.stat.messages.nano.StatProtos.PermissionInfo;
import com.kuaishou.proto.log.stat.messages.nano.StatProtos.PermissionState;
import com.kuaishou.protobuf.log.stat.nano.ClientStat.StatPackage;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.LogRecord2;
import com.velbeno.gifshow.log.utils.DeviceInfo;
import com.velbeno.gifshow.log.utils.SafeTask;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public final class DeviceInfoCollector implements Collector<DeviceStat> {
  final Context context;
  /**
   * Latest battery values from the broadcast. They are 0 and false until one arrives, and collect
   * copies whatever is present.
   */
  int temperature;
  int batteryLevel;
  boolean charging;
  com.velbeno.gifshow.log.device.Collector.Callback<DeviceStat> callback;
  private final LogRecord2 config;
  /**
   * -1 marks that no report has been made yet, so the first broadcast passes the hourly check.
   */
  long lastReportTime = -1L;
  public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Missing extras default to 0. A missing status defaults to -1, which matches neither
      // accepted state, so charging becomes false.
      DeviceInfoCollector.this.temperature = intent.getIntExtra("temperature", 0);
      DeviceInfoCollector.this.batteryLevel = intent.getIntExtra("level", 0);
      int status = intent.getIntExtra("status", -1);
      // charging or full
      DeviceInfoCollector.this.charging = status == BatteryManager.BATTERY_STATUS_CHARGING
          || status == BatteryManager.BATTERY_STATUS_FULL;

      // collect at most once an hour
      if (System.currentTimeMillis() - DeviceInfoCollector.this.lastReportTime > DateUtils.HOUR_IN_MILLIS) {
        // The timestamp is set before the thread starts, so broadcasts that arrive during
        // collection cannot start a second report.
        DeviceInfoCollector.this.lastReportTime = System.currentTimeMillis();
        new Thread(new SafeTask() {
          @Override
          public final void execute() {
            // Background priority, so collection does not compete with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The reading goes into the legacy log as a stat event.
            StatPackage statPackage = new StatPackage();
            statPackage.deviceStat = DeviceInfoCollector.this.collect();
            LogManager.getInstance().logStat(statPackage);
          }
        }).start();
      }

      // Unregistering inside onReceive stops later deliveries. If the receiver was not registered,
      // Android throws IllegalArgumentException, which is caught and printed.
      try {
        DeviceInfoCollector.this.context
            .unregisterReceiver(DeviceInfoCollector.this.batteryReceiver);
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  public DeviceInfoCollector(Context context, LogRecord2 config) {
    this.context = context;
    this.config = config;
  }

  final DeviceStat collect() {
    DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
    long totalMemory = DeviceInfo.getTotalMemory();
    long availableMemory = DeviceInfo.getAvailableMemory(this.context);
    DeviceStat info = new DeviceStat();
    info.osVersion = String.valueOf(Build.VERSION.SDK_INT);
    info.model = Build.MODEL;
    info.cpuCores = DeviceInfo.getCpuCoreCount();
    // Shifting right by 20 converts bytes to MiB: 4294967296 >> 20 = 4096.
    info.totalMemory = (int) (totalMemory >> 20);
    info.densityDpi = displayMetrics.densityDpi;
    info.screenWidth = displayMetrics.widthPixels;
    info.screenHeight = displayMetrics.heightPixels;
    info.temperature = this.temperature;

    try {
      // Rounds half up to four decimals, so 0.123456 becomes 0.1235.
      BigDecimal bgm = (new BigDecimal(DeviceInfo.getCpuUsage())).setScale(4, BigDecimal.ROUND_HALF_UP);
      info.cpuUsage = bgm.doubleValue();
      double percentage;
      // Gives available memory as a percentage of total: 1536 free of 4096 gives 37.5. A zero
      // total gives 0, because float division by zero yields NaN or infinity, which the BigDecimal
      // constructor rejects.
      if (totalMemory != 0L) {
        BigDecimal bgm0 = new BigDecimal(
            (float) (availableMemory * 100L) / (float) totalMemory);
        bgm0 = bgm0.setScale(4, BigDecimal.ROUND_HALF_UP);
        percentage = bgm0.doubleValue();
      } else
        percentage = 0.0;
      info.availableMemoryRatio = percentage;
    } catch (Exception e) {
      // A failure here leaves the remaining fields of this step at their defaults. cpuUsage stays
      // set if only the memory step failed.
      ;
    }

    info.batteryLevel = this.batteryLevel;
    info.charging = this.charging;
    // Scaled by 100, so a ratio of 0.5 is stored as 50.
    info.volume = DeviceInfo.getVolumeRatio(this.context) * 100.0F;
    // Converted to a percentage of 255: a value of 128 gives 12800 / 255.0, about 50.2.
    info.brightness = DeviceInfo.getScreenBrightness(this.context) * 100 / 255.0F;
    AudioManager audioManager = (AudioManager) this.context.getSystemService(
        Context.AUDIO_SERVICE);
    info.wiredHeadsetOn = audioManager.isWiredHeadsetOn();
    // Data partition sizes in MiB, derived the same way as totalMemory.
    info.dataTotalSize = (int) (DeviceInfo.getDataTotalBytes() >> 20);
    info.dataFreeSize = (int) (DeviceInfo.getDataAvailableBytes() >> 20);
    info.eventType = this.config.getEventType();
    info.storageInfo = this.getStorageInfo();

    try {
      PermissionInfo os = new PermissionInfo();

      // notification state: 0 unsupported, 2 disabled, 3 enabled
      if (!DeviceInfo.isAtLeastKitKat()) {
        os.notificationState = 0;
      } else {
        if (NotificationManagerCompat.from(this.context).areNotificationsEnabled()) {
          os.notificationState = 3;
        } else {
          os.notificationState = 2;
        }

        // Context.checkSelfPermission exists from API 23, so permissions are checked only there.
        // Older releases report no permission list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Parallel arrays: index i of names and results describes the same permission group,
          // each checked through one representative permission.
          String[] permissions = new String[]{
              "camera", "contacts", "location", "microphone", "phone", "storage"
          };
          boolean[] results = new boolean[]{
              this.hasPermission("android.permission.CAMERA"),
              this.hasPermission("android.permission.READ_CONTACTS"),
              this.hasPermission("android.permission.ACCESS_FINE_LOCATION"),
              this.hasPermission("android.permission.RECORD_AUDIO"),
              this.hasPermission("android.permission.READ_PHONE_STATE"),
              this.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
          };
          int length = permissions.length;
          PermissionState[] permissionItems = new PermissionState[length];

          for (int i = 0; i < length; ++i) {
            PermissionState permissionItem = buildPermission(permissions[i], results[i]);
            permissionItems[i] = permissionItem;
          }

          os.permissions = permissionItems;
        }

        info.permissionInfo = os;
      }
    } catch (Throwable e) {
      ;
    }

    return info;
  }

  private static PermissionState buildPermission(String name, boolean result) {
    PermissionState item = new PermissionState();
    item.name = name;
    // Uses the same codes as notificationState: 3 for granted, 2 for denied.
    item.state = result ? 3 : 2;
    return item;
  }

  private boolean hasPermission(String permission) {
    return this.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Builds entries of the form "label:path,total:MiB,free:MiB;", for example
   * "default:<path>,total:4096,free:1024;". The cache directory and primary external storage come
   * first and are both labelled default. Each volume found by reflection follows, labelled extra.
   */
  private String getStorageInfo() {
    StringBuilder builder = new StringBuilder();
    File file = this.context.getCacheDir();
    long total;
    long free;

    if (file != null) {
      total = DeviceInfo.getTotalBytes(file) >> 20;
      free = DeviceInfo.getAvailableBytes(file) >> 20;
      builder.append("default:");
      builder.append(file.getAbsolutePath());
      builder.append(",total:");
      builder.append(total);
      builder.append(",free:");
      builder.append(free);
      builder.append(";");
    }

    file = Environment.getExternalStorageDirectory();
    if (file != null) {
      total = DeviceInfo.getTotalBytes(file) >> 20;
      free = DeviceInfo.getAvailableBytes(file) >> 20;
      builder.append("default:");
      builder.append(file.getAbsolutePath());
      builder.append(",total:");
      builder.append(total);
      builder.append(",free:");
      builder.append(free);
      builder.append(";");
    }

    // "storage" is the value of Context.STORAGE_SERVICE.
    StorageManager manager = (StorageManager) this.context.getSystemService("storage");
    try {
      // volume list is not public API, read it by reflection
      Class<?> storageVolume = Class
          .forName("android.os.storage.StorageVolume");
      Method getVolumeList = manager.getClass().getMethod("getVolumeList",new Class[]{});
      Method getPathFile = storageVolume.getMethod("getPathFile", new Class[]{});
      Object invoke = getVolumeList.invoke(manager, new Object[]{});
      // The returned array is read through java.lang.reflect.Array because its element type is
      // known only at run time.
      int len = Array.getLength(invoke);
      long totalSize = 0L;
      long freeSize = 0L;
      for (int i = 0; i < len; ++i) {
        file = (File) getPathFile
            .invoke(Array.get(invoke, i), new Object[0]);
        // Sizes are recomputed for each volume and appended at once, so the two locals never sum
        // across volumes.
        totalSize = DeviceInfo.getTotalBytes(file) >> 20;
        freeSize = DeviceInfo.getAvailableBytes(file) >> 20;
        builder.append("extra:");
        builder.append(file.getAbsolutePath());
        builder.append(",total:");
        builder.append(totalSize);
        builder.append(",free:");
        builder.append(freeSize);
        builder.append(";");
      }
    } catch (Exception e) {
      // Entries already appended are kept, and the exception message follows them. A message-less
      // exception appends the text null.
      e.printStackTrace();
      builder.append(e.getMessage());
    }
    return builder.toString();
  }
}
