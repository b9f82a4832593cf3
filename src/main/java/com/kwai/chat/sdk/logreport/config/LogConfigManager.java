/*
 * Holds a singleton log configuration and keeps a persisted, comma-separated list of log root
 * directories, one for each user who has logged in on this device. initLogRootDirs hands
 * updateLogRootDirs to a background runner, so the call returns at once and the list changes
 * later. The update runs only when a log directory is set and the user is logged in, and it
 * appends the current directory only if the list lacks it.
 */
package com.kwai.chat.sdk.logreport.config;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.chat.sdk.utils.SpUtil;
import com.kwai.middleware.azeroth.async.AsyncRunner;

public final class LogConfigManager {
    private static LogConfigManager sInstance = new LogConfigManager();

    public LogUploadConfig config;

    private int maxLogSize = 1 * 1024 * 1024;

    public static LogConfigManager getInstance() {
        return sInstance;
    }

    public static void initLogRootDirs() {
        AsyncRunner.execute(LogConfigManager::updateLogRootDirs);
    }

    /**
     * 维护一份log根目录list，list保存在SharedPreferences中；
     * list中保存了当前设备登录过的用户的log根目录；
     */
    private static void updateLogRootDirs() {
        // Without a log directory or a logged-in user there is nothing to record, so the stored
        // list is left as it is.
        if (null == KwaiSignalManager.getInstance().getClientAppInfo().getLinkLogFileDir() || !KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
            return;
        }

        // Reads the existing list with an empty default; an empty value means no directory has
        // been recorded yet, so the current one becomes the whole list.
        String oldValue = GlobalData.app().getSharedPreferences("imbase_kvt", Context.MODE_PRIVATE).getString("KEY_LOG_ROOT_DIRS", "");
        if (TextUtils.isEmpty(oldValue)) {
            SpUtil.putString(GlobalData.app(), "KEY_LOG_ROOT_DIRS", KwaiSignalManager.getInstance().getClientAppInfo().getLinkLogFileDir());
            return;
        }

        String[] dirs = oldValue.split(",");

        if (null == dirs || dirs.length <= 0) {
            return;
        }

        boolean isNew = true;
        // Matching is by exact string; e.g. stored "a,b" with current directory "b" leaves isNew
        // false and writes nothing, while current "c" stores "a,b,c".
        for (String dir : dirs) {
            if (dir.equals(KwaiSignalManager.getInstance().getClientAppInfo().getLinkLogFileDir())) {
                isNew = false;
                break;
            }
        }

        if (isNew) {
            StringBuilder sb = new StringBuilder(oldValue)
                    .append(",")
                    .append(KwaiSignalManager.getInstance().getClientAppInfo().getLinkLogFileDir());

            SpUtil.putString(GlobalData.app(), "KEY_LOG_ROOT_DIRS", sb.toString());

        }
    }

    private LogConfigManager() {
        super();
    }
}
