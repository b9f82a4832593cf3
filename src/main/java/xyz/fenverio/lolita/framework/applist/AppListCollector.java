package xyz.fenverio.lolita.framework.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.elnenia.android.lib.ContextProvider;

import com.android.kwai.event.KwaiEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports which apps (not system apps) are installed, once the storage permission is granted,
 * as the "installed_app_list" event.
 */
public final class AppListCollector {
    private static AppListCollector instance;

    public final Context mContext;

    private AppListCollector(Context context) {
        mContext = context;
    }

    public static synchronized AppListCollector getInstance() {
        if (instance == null) {
            instance = new AppListCollector(ContextProvider.getContext());
        }
        return instance;
    }

    void collect() {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        KwaiEvent.getIns().trackEvent("installed_app_list",
                Collections.<String, Object>singletonMap("apps", new Gson().toJson(packages)));
    }
}
