// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.BuglyLog: the real one keeps log
// lines to attach to crash reports; this one writes them to the Android log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }
}
