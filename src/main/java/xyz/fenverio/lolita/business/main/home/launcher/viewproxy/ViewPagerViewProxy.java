/*
 * Hosts the home feed ViewPager. initObjects builds a FeedPagerAdapter from the presenter and the
 * fragment's child fragment manager. setListener then registers the presenter for page changes,
 * installs the adapter and makes the tab strip follow this pager. refresh posts an adapter update
 * followed by a jump to the default tab.
 */
package xyz.fenverio.lolita.business.main.home.launcher.viewproxy;

import android.support.v4.view.ViewPager;

import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;
import xyz.fenverio.lolita.business.main.home.launcher.adapter.FeedPagerAdapter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.TabLayoutPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;

public class ViewPagerViewProxy extends ViewProxy<ViewPagerPresenter, ViewPager> {

    /**
     * Kept so initObjects can reach getChildFragmentManager, which the adapter needs for the
     * nested feed fragments.
     */
    private LauncherFragment mFeedLauncherFragment;
    private FeedPagerAdapter mPagerAdapter;

    public ViewPagerViewProxy(final LauncherFragment launcherFragment, final int viewId) {
        super(launcherFragment, viewId);
        this.mFeedLauncherFragment = launcherFragment;
    }

    @Override
    public void initObjects() {
        mPagerAdapter = new FeedPagerAdapter(mPresenter,
                mFeedLauncherFragment.getChildFragmentManager());
    }

    @Override
    public void setListener() {
        mView.addOnPageChangeListener(mPresenter);
        // The adapter comes from initObjects, so that must run before setListener.
        mView.setAdapter(mPagerAdapter);
        mPresenter.mTabLayoutPresenter.getView().getAndroidView()
                .followViewPager(mPresenter.mView.getAndroidView());
    }

    public final void refresh() {
        // post defers the update to the view's message queue, so it runs after the work currently
        // on that thread.
        post(() -> updatePages());
    }

    private void updatePages() {
        mPagerAdapter.notifyDataSetChanged();
        // Passing false jumps to the default tab without a smooth-scroll animation.
        mView.setCurrentItem(TabLayoutPresenter.getDefaultTabIndex(), false);
    }
}
