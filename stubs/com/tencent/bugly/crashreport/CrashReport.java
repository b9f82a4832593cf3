// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport. The real SDK uploads to
// Bugly's servers, which can't be reached here; this one keeps what it is given in memory: the
// settings, and each caught exception reported with the thread it came from.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
  private static final List<Throwable> caughtExceptions = new ArrayList<>();
  private static final Map<String, String> userData = new HashMap<>();
  private static String appId;
  private static boolean debug;
  private static String appChannel;
  private static String userId;

  /**
   * Only the app id and the debug flag are kept and the context goes unused; Bugly's own call also
   * starts its crash capture, which this one never does.
   */
  public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
    CrashReport.appId = appId;
    CrashReport.debug = isDebug;
  }

  public static synchronized void setAppChannel(Context context, String appChannel) {
    CrashReport.appChannel = appChannel;
  }

  public static synchronized void putUserData(Context context, String key, String value) {
    userData.put(key, value);
  }

  public static synchronized void setUserId(String userId) {
    CrashReport.userId = userId;
  }

  /** The real SDK injects its JS crash monitor into the page; there is no monitor here. */
  public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
    return false;
  }

  public static void postCatchedException(Throwable throwable) {
    postCatchedException(throwable, Thread.currentThread());
  }

  /**
   * The thread argument is dropped and only the throwable is kept, whereas Bugly's own report
   * carries the thread.
   */
  public static synchronized void postCatchedException(Throwable throwable, Thread thread) {
    caughtExceptions.add(throwable);
  }

  /** The exceptions reported so far, oldest first. */
  public static synchronized List<Throwable> getCaughtExceptions() {
    return new ArrayList<>(caughtExceptions);
  }

  public static synchronized String getAppId() {
    return appId;
  }

  public static synchronized boolean isDebug() {
    return debug;
  }

  public static synchronized String getAppChannel() {
    return appChannel;
  }

  public static synchronized String getUserId() {
    return userId;
  }

  public static synchronized Map<String, String> getUserData() {
    return new HashMap<>(userData);
  }
}
