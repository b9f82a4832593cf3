/*
 * Drives the profile top bar. An adapter built with the presenter supplies the bar's content, the
 * start button opens settings after logging a click event, and setTitle passes titles on to the
 * adapter.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTopBarPresenter;
import xyz.fenverio.lolita.business.main.profile.topbar.ProfileTopBarAdapter;
import xyz.fenverio.lolita.business.setting.SettingActivity;

public class ProfileTopBarViewProxy extends ViewProxy<ProfileTopBarPresenter, TopBarView> {
    private ProfileTopBarAdapter mTopBarAdapter;

    public ProfileTopBarViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        // The context must be an Activity for this cast. initObjects has to run before setListener
        // and setTitle, because both use the adapter.
        mTopBarAdapter = new ProfileTopBarAdapter((Activity) getContext(), mPresenter);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setListener() {
        // The adapter is attached before notifyDataSetChanged, so the bar builds from the
        // adapter's current data.
        mView.setAdapter(mTopBarAdapter);
        mView.setOnStartClickListener(v -> onSettingsClick(v));
        mTopBarAdapter.notifyDataSetChanged();
    }

    private void onSettingsClick(View view) {
        ProfileTopBarPresenter presenter = mPresenter;
        KwaiEvent.getIns()
            .legacy()
            .clickEvent()
            .type(1)
            .urlPackagePage(30210)
            .elementPackageType(1)
            .elementPackageAction2("ENTER_SETTINGS")
            .log();
        // The settings screen is opened with the presenter's context.
        SettingActivity.launch(presenter.getContext());
    }

    public final void setTitle(String title) {
        mTopBarAdapter.setTitle(title);
    }
}
