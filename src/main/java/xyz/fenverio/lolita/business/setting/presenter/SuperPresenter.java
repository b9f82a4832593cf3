/*
 * Shows or hides the super row from a boolean preference. It checks again each time the screen
 * resumes.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.setting.viewproxy.SuperViewProxy;

/**
 * Presenter of super button
 */
public class SuperPresenter extends BasePresenter<SuperViewProxy> {

    public SuperPresenter(SuperViewProxy view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read in onResume, not onCreate. A change made on another screen shows up
        // when the user comes back here. A missing key counts as false, so the row stays hidden by
        // default.
        boolean isSuper = SharedStorage.getInstance().getBooleanOrDefault("super_mode", false);
        if (isSuper) {
            mView.setVisible(true);
        } else {
            mView.setVisible(false);
        }
    }
}
