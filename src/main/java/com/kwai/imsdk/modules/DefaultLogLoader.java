/*
 * Sets up the SDK's file logger. It resolves a log directory from logDirName, sets the file keep
 * period and a block count of 2 under the tag kwaiIMSDK, and turns on warn, error and debug
 * output. init reads logDirName, so setLogDirName must be called first.
 */
package com.kwai.imsdk.modules;

import android.content.Context;
import android.util.Log;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.mylogger.ftlog.FtLogConfig;
import com.kwai.chat.components.mylogger.ftlog.FtLoggerImpl;
import com.kwai.chat.sdk.utils.StorageUtils;
import com.kwai.middleware.azeroth.utils.ProcessUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.io.File;

public final class DefaultLogLoader implements LogLoader {

  private String logDirName;

  public void init(Context context) {
    File dir = StorageUtils.getLogDirectory(context, this.logDirName);
    Log.d("DefaultLogLoaderImpl", dir != null ? dir.getAbsolutePath() : "link log file is null");
    String processName = ProcessUtils.getProcessName(context);
    FtLogConfig config = new FtLogConfig(dir.getAbsoluteFile(), "kwaiIMSDK");
    config.setFileKeepPeriod(432000000L);
    config.setMaxFileBlockCount(2);
    // When the process name is missing, an empty string is passed instead.
    MyLog.init(new FtLoggerImpl(config), StringUtils2.emptyIfNull(processName), context);
    MyLog.setEnableWarnLog(true);
    MyLog.setEnableErrorLog(true);
    MyLog.setEnableDebugLog(true);
  }

  public DefaultLogLoader setLogDirName(String name) {
    // A null name is stored as an empty string.
    this.logDirName = StringUtils2.emptyIfNull(name);
    return this;
  }
}
