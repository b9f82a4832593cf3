package xyz.fenverio.lolita.framework.applist;

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import java.util.List;

/**
 * Collects the app list when the permission it waited for is granted; a refusal collects nothing.
 */
public final class AppListPermissionCallback extends SimplePermissionCallback {
    private final AppListCollector collector;

    public AppListPermissionCallback(AppListCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onPermissionResult(List<AuthorizationInfo> authorizationList) {
        if (!hasRefusePermission(authorizationList)) {
            collector.collect();
        }
    }
}
