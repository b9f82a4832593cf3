/*
 * Switches the fragment in the pick container among the video, album and library tabs, and keeps
 * one instance of each in a map built at construction. showTab finds a fragment by the tab name as
 * its tag, hides the current fragment, adds or shows the target, then commits and runs the pending
 * transactions before it returns. onCreate calls syncCurrentTab, which acts only when the view's
 * current tab isn't VIDEO. It then calls selectVideoTab on the view, shows whatever mCurrentTab
 * holds afterward, publishes a tab-change event and logs a library-list entry. getSelectedTab
 * gives the top bar the view's mCurrentTab.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.album.AlbumFragment;
import xyz.fenverio.lolita.business.main.pick.tabs.library.LibraryFragment;
import xyz.fenverio.lolita.business.main.pick.tabs.video.VideoFragment;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy.PickBottomTab;

public class PickBottomBarPresenter extends BasePresenter<PickBottomBarViewProxy> implements
        PickTopBarPresenter.PickBottomTabProvider {

    /**
     * The fragment last shown, hidden at the next switch; null before the first showTab.
     */
    private Fragment mCurrentFragment;

    /**
     * Keyed by the tab's enum name, the same string used as the fragment tag.
     */
    private Map<String, BaseFragment> mFragmentMap = new HashMap<>();

    public PickBottomBarPresenter(PickBottomBarViewProxy view) {
        super(view);
        mFragmentMap.clear();
        mFragmentMap.put(PickBottomTab.VIDEO.name(), new VideoFragment());
        mFragmentMap.put(PickBottomTab.ALBUM.name(), new AlbumFragment());
        mFragmentMap.put(PickBottomTab.LIBRARY.name(), new LibraryFragment());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syncCurrentTab();
    }

    public final void showTab(PickBottomBarViewProxy.PickBottomTab tab) {
        FragmentManager manager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment targetFragment = manager.findFragmentByTag(tab.name());
        //如果该Fragment已经在管理器中，那么直接show即可
        if (targetFragment == null) {
            // A tab with no entry in the map returns here, before anything is hidden, so the
            // transaction is never committed and the current fragment stays.
            targetFragment = mFragmentMap.get(tab.name());
            if (targetFragment == null) {
                return;
            }
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            // A fresh fragment is added under the tab name, so later calls find it by tag and take
            // the show-only branch.
            if (!targetFragment.isAdded()) {
                //add新的Fragment
                transaction.add(R.id.pick_fragment_container, targetFragment, tab.name());
            } else {
                //hide老的Fragment，然后show新的Fragment
                transaction.show(targetFragment);
            }
        } else {
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            //hide老的Fragment，然后show新的Fragment
            transaction.show(targetFragment);
        }
        // Updated before the commit, so the next switch hides this fragment.
        mCurrentFragment = targetFragment;
        transaction.commit();
        // Runs the transaction at once, so the fragment is attached and can be found by tag as
        // soon as this method returns.
        manager.executePendingTransactions();
    }

    public final void syncCurrentTab() {
        //当前Tab发生切换
        if (mView.mCurrentTab != PickBottomTab.VIDEO) {
            mView.selectVideoTab();
            showTab(mView.mCurrentTab);
            // Subscribers get the tab value that was just shown.
            EventPublish.publish("EVENT_PICK_BOTTOM_TAB_HAS_CHANGED", mView.mCurrentTab);

            //进入趣库列表打点
            PickStatsLogger.logLibraryListEnter();
        }
    }

    @Override
    public final PickBottomTab getSelectedTab() {
        return mView.mCurrentTab;
    }
}
