/*
 * Holds the developer-mode switch. initObjects sets its starting state from the build type and the
 * stored "developer_mode" flag. Each toggle is passed to DeveloperPresenter.setDebugMode, and the
 * presenter enables or disables the switch through setSwitchEnabled.
 */
package xyz.fenverio.lolita.business.superpage.viewproxy;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.superpage.presenter.DeveloperPresenter;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class DeveloperViewProxy extends ViewProxy<DeveloperPresenter, View> {

    private SwitchCompat mSwitchCompat;

    public DeveloperViewProxy(BaseActivity activity, int rootId) {
        super(activity, rootId);
    }

    @Override
    public void findViews() {
        mSwitchCompat = findViewById(R.id.super_change_developer_switch);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        // Debug builds always show the switch as checked. Otherwise the stored flag decides, and
        // it defaults to false when unset: a release build with no stored value shows unchecked,
        // and one with true stored shows checked.
        boolean isDeveloper = ScreenSize.isDebugBuild()
                || SharedStorage.getInstance().getBooleanOrDefault("developer_mode", ScreenSize.isDebugBuild());
        mSwitchCompat.setChecked(isDeveloper);
    }

    @Override
    public void setListener() {
        mSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle, on or off, saves the flag and applies debug mode at once.
        mPresenter.setDebugMode(isChecked);
    }

    /**
     * Called from DeveloperPresenter.onResume to lock the switch on debug builds.
     */
    public final void setSwitchEnabled(boolean enable) {
        mSwitchCompat.setEnabled(enable);
    }
}
