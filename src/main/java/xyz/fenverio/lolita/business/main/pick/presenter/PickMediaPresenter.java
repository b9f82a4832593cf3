/*
 * Shows one media fragment, album or video, in the pick container of the chat picker, chosen once
 * from the tab name passed to the constructor. "ALBUM" and "VIDEO" pick their own fragments, and
 * any other name, null included, picks the album. The new fragment gets an argument that turns on
 * multiple selection. It is added under the tab name as its tag unless a fragment with that tag
 * already exists; then that fragment is shown and the new instance is never attached.
 * getSelectedTab maps the same string back to the enum with the same ALBUM default, so it agrees
 * with the fragment.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.PickChatActivity;
import xyz.fenverio.lolita.business.main.pick.tabs.album.AlbumFragment;
import xyz.fenverio.lolita.business.main.pick.tabs.video.VideoFragment;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy.PickBottomTab;

public class PickMediaPresenter extends BasePresenter<PickChatActivity> implements
        PickTopBarPresenter.PickBottomTabProvider {

    /**
     * Bundle key for a boolean argument; this presenter always sets it to true.
     */
    public static String MULTIPLE_SELECT_KEY = "IS_MULTIPLE_SELECT";

    private BaseFragment mCurrentFragment;
    private String mPickBottomTab;

    public PickMediaPresenter(PickChatActivity activity, String selectedTab) {
        super(activity);
        mPickBottomTab = selectedTab;
        // Calls equals on the enum name, so a null selectedTab falls through to the album default
        // with no exception.
        if (PickBottomTab.ALBUM.name().equals(mPickBottomTab)) {
            mCurrentFragment = new AlbumFragment();
        } else if (PickBottomTab.VIDEO.name().equals(mPickBottomTab)) {
            mCurrentFragment = new VideoFragment();
        } else {
            mCurrentFragment = new AlbumFragment();
        }
        Bundle fragArgs = new Bundle();
        fragArgs.putBoolean(MULTIPLE_SELECT_KEY, true);
        mCurrentFragment.setArguments(fragArgs);

        // Assumes the activity's context is a BaseActivity, for access to the support fragment
        // manager.
        FragmentManager manager = ((BaseActivity) mView.getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment targetFragment = manager.findFragmentByTag(mPickBottomTab);
        if (targetFragment == null) {
            transaction.add(R.id.pick_fragment_container, mCurrentFragment, mPickBottomTab);

        } else {
            transaction.show(targetFragment);
        }
        transaction.commit();
        // Applies the add or show at once, before the constructor returns.
        manager.executePendingTransactions();
    }

    @Override
    public final PickBottomTab getSelectedTab() {
        // Example: "LIBRARY" gives ALBUM here, which matches the AlbumFragment the constructor
        // creates for it.
        if (PickBottomTab.ALBUM.name().equals(mPickBottomTab)) {
            return PickBottomTab.ALBUM;
        } else if (PickBottomTab.VIDEO.name().equals(mPickBottomTab)) {
            return PickBottomTab.VIDEO;
        } else {
            return PickBottomTab.ALBUM;
        }

    }
}
