/*
 * Chat variant of the picker. It reads the tab to open from the launch bundle under "PICKED_TAB"
 * and passes it to a PickMediaPresenter. That presenter takes the place of the bottom bar
 * presenter on the top bar presenter. The top bar view proxy is built with true, where
 * PickActivity passes false.
 */
package xyz.fenverio.lolita.business.main.pick;

import android.os.Bundle;

import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickMediaPresenter;
import xyz.fenverio.lolita.business.main.pick.presenter.PickTopBarPresenter;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

/**
 * 选择素材页面
 */

public class PickChatActivity extends StatusBarActivity implements IBaseView {

    /**
     * Bundle key that callers use for the tab to open.
     */
    public static String EXTRA_PICKED_TAB = "PICKED_TAB";
    public PickTopBarPresenter topBarPresenter;
    private String pickedTab;

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        // A null bundle, or one without the key, leaves pickedTab null, and initObjects passes
        // that null on.
        if (bundle != null) {
            pickedTab = bundle.getString(EXTRA_PICKED_TAB);
        }
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.pick_chat_activity_layout;
    }

    @Override
    public void initObjects() {
        PickTopBarViewProxy pickTopBarViewProxy =
                new PickTopBarViewProxy(this, R.id.pick_top_bar_view, true);
        topBarPresenter = new PickTopBarPresenter(pickTopBarViewProxy);
        // Gets whatever pickedTab holds when initObjects runs.
        PickMediaPresenter pickBottomBarPresenter = new PickMediaPresenter(this, pickedTab);
        topBarPresenter.mPickBottomBarPresenter = pickBottomBarPresenter;
    }

    @Override
    public boolean isClearFragmentsInBundle() {
        return true;
    }

    @Override
    public boolean onBackPressedCall() {
        return false;
    }
}
