/*
 * Wires the profile page's swipe-to-refresh layout and app bar. A pull asks the presenter to
 * refresh. Each change in the app bar offset turns pulling on or off and derives a title-bar
 * state, which is published as EVENT_PROFILE_CHANGE_TITLE_STATE and which ProfileUserInfoPresenter
 * answers with the user's name.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileRefreshPresenter;

public class ProfileRefreshViewProxy extends ViewProxy<ProfileRefreshPresenter, SwipeRefreshLayout> {
    private AppBarLayout mAppBarLayout;

    public ProfileRefreshViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.profile_appbar_layout);
    }

    private void onRefresh() {
        mPresenter.refreshProfile();

    }

    @Override
    public void setListener() {
        this.mView.setOnRefreshListener(() -> onRefresh());
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // 处理下拉刷新
        if (verticalOffset >= 0) {
            mView.setEnabled(true);
        } else {
            mView.setEnabled(false);
        }

        // 计算标题栏状态 false 隐藏 true 显示
        ProfileRefreshPresenter presenter = mPresenter;
        // Uses the height stored on the presenter when it is nonzero; otherwise the user-info
        // layout is measured on each call.
        int userInfoHeight = presenter.mUserInfoHeight == 0
            ? ((ProfileRefreshViewProxy) presenter.mView).findViewById(R.id.profile_user_info_layout).getHeight()
            : presenter.mUserInfoHeight;
        // The state is true only when the header has scrolled exactly its own height. For example,
        // with a height of 300, an offset of -300 gives true and an offset of -120 gives false.
        boolean newState = verticalOffset + userInfoHeight == 0;
        // 避免重复触发事件
        if (newState != presenter.mOldTitleState) {
            EventPublish.publish("EVENT_PROFILE_CHANGE_TITLE_STATE", newState);
            // The last published state lives on the presenter, so the next offset change compares
            // against it.
            presenter.mOldTitleState = newState;
        }
    }
}
