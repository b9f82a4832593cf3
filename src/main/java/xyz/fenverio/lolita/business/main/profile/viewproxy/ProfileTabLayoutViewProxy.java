/*
 * Sets up the profile page's two tabs and turns each tab selection into a page switch on the
 * presenter plus an analytics event. Position 0 switches to the posts page and position 1 to the
 * downloads page. The listener added in setListener is removed in onDestroy.
 */
package xyz.fenverio.lolita.business.main.profile.viewproxy;

import android.support.design.widget.TabLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTabLayoutPresenter;

public class ProfileTabLayoutViewProxy extends ViewProxy<ProfileTabLayoutPresenter, TabLayout> {
    public ProfileTabLayoutViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void findViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initObjects() {
        // The layout must already hold at least two tabs; otherwise getTabAt returns null and this
        // line throws.
        mView.getTabAt(0).setCustomView(R.layout.profile_custom_tab_item_layout);
        mView.getTabAt(1).setCustomView(R.layout.profile_custom_tab_item_layout);
    }

    @Override
    public void setListener() {
        mView.addOnTabSelectedListener(mOnTabSelectedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mView.removeOnTabSelectedListener(mOnTabSelectedListener);
    }

    /**
     * Only selection acts. Reselecting the current tab does nothing, so tapping it again does not
     * switch pages again.
     */
    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ProfileTabLayoutPresenter presenter = mPresenter;
            switch (tab.getPosition()) {
                case 0:
                    // 切换到投稿界面
                    presenter.switchPage("page_post");
                    // The posts tab logs through FeedEventReporter, while the downloads tab builds
                    // its click event inline.
                    FeedEventReporter.logEnterLocalAlbum();
                    break;
                case 1:
                    // 切换到缓存界面
                    presenter.switchPage("page_download");
                    KwaiEvent.getIns()
                        .legacy()
                        .clickEvent()
                        .urlPackagePage(30210)
                        .elementPackageAction2("PROFILE_MY_DOWNLOADED_TAB")
                        .log();
                    break;
                // Positions other than 0 and 1 are ignored.
                default:
                    break;
            }
        }
    };

}
