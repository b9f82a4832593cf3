/*
 * Fills the version text view with the app version name when the presenter is created.
 */
package xyz.fenverio.lolita.business.about.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.about.viewproxy.VersionViewProxy;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class VersionPresenter extends BasePresenter<VersionViewProxy> {

    public VersionPresenter(VersionViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String appVersion = ScreenSize.getVersionName();
        // The outer mView is the proxy, and its own mView is the wrapped TextView.
        mView.mView.setText(appVersion);
    }
}
