/*
 * Builds one ApplicationPackage record per installed package, filling in label, package name,
 * version, whether it is a system app and whether it is running. The running flag comes from a set
 * of package names gathered once from the running process list before the loop. Each package then
 * costs only a set lookup rather than a fresh process query.
 */
package com.kwai.kanas.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kuaishou.protobuf.log.nano.ClientBase;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于收集设备安装的应用信息
 */
public final class AppPackageCollector {

  /**
   * 收集安装的应用，和其他一些附属信息：包括name、版本号、是否正在运行
   *
   * @param context Context
   * @return List 安装列表
   */
  public static List<ClientBase.ApplicationPackage> collectInstalledPackages(Context context) {
    PackageManager packageManager = context.getPackageManager();
    List<PackageInfo> installedPackages;
    // Flags 0 asks only for basic package info. If the package manager throws, an empty list is
    // used, so the method returns an empty result instead of failing.
    try {
      installedPackages = packageManager.getInstalledPackages(0);
    } catch (RuntimeException ignored) {
      // getInstalledPackages may throw a RuntimeException
      installedPackages = new ArrayList<>();
    }

    List<ClientBase.ApplicationPackage> result = new ArrayList<>();
    Set<String> runningPackages = getRunningPackageNames(context);

    for (PackageInfo packageInfo : installedPackages) {
      // Null entries are skipped and produce no record.
      if (packageInfo == null) {
        continue;
      }

      ClientBase.ApplicationPackage appPackage = new ClientBase.ApplicationPackage();
      ApplicationInfo appInfo = packageInfo.applicationInfo;

      // Without ApplicationInfo, the name and system fields keep their protobuf defaults, while
      // the package fields below are still filled.
      if (appInfo != null) {
        CharSequence sequence = appInfo.loadLabel(packageManager);
        if (sequence != null) {
          appPackage.name = StringUtils2.emptyIfNull(sequence.toString());
        }
        // Counts only system apps that were never updated: a preinstalled app with both
        // FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP set gives false.
        appPackage.system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
            && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
      }

      appPackage.packageName = StringUtils2.emptyIfNull(packageInfo.packageName);
      appPackage.versionCode = packageInfo.versionCode;
      appPackage.versionName = StringUtils2.emptyIfNull(packageInfo.versionName);
      // Looks up the already null-normalized name, so a package with a null packageName is checked
      // as the empty string.
      appPackage.running = runningPackages.contains(appPackage.packageName);

      result.add(appPackage);
    }
    return result;
  }

  /**
   * 根据进程列表获取正在运行的应用的packageName
   *
   * @param context Context
   * @return Set
   */
  private static Set<String> getRunningPackageNames(Context context) {
    // Every early return hands back this empty set, and the caller then marks no package as
    // running.
    Set<String> names = new HashSet<>();

    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) {
      return names;
    }

    List<ActivityManager.RunningAppProcessInfo> processInfos =
        activityManager.getRunningAppProcesses();
    if (processInfos == null) {
      return names;
    }

    // One process can host several packages, and the set absorbs duplicates when a package appears
    // under more than one process.
    for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
      String[] packageNames = processInfo.pkgList;
      names.addAll(Arrays.asList(packageNames));
    }

    return names;
  }
}
