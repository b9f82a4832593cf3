/*
 * Pages Fragments through a FragmentManager, tagging each by container id and item id.
 * instantiateItem and destroyItem queue attach, add and detach steps on one shared transaction
 * that finishUpdate commits. Detached pages leave a per-position Bundle in mSavedStates, which
 * instantiateItem hands back on reattach and saveState/restoreState carry across recreation.
 * setPrimaryItem keeps menu visibility and user-visible hint true only on the current page.
 */
package com.kwai.android.widget.support.viewpager;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.fragment.BaseFragment;

public abstract class KwaiFragmentPagerAdapter extends PagerAdapter {
    /**
     * Key under which newItem stores the page position in the arguments Bundle.
     */
    private static final String FRAGMENT_INDEX = "FRAGMENT_INDEX";
    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared by every call until finishUpdate
     * commits and clears it.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * 之前销毁的Item的State，最多缓存数量存所有的fragment
     */
    private final SparseArray<Bundle> mSavedStates = new SparseArray();

    public KwaiFragmentPagerAdapter(FragmentManager fm) {
        this.mFragmentManager = fm;
    }

    /**
     * arguments is a fresh Bundle already holding the position under FRAGMENT_INDEX.
     */
    public abstract Fragment instantiateItem(ViewGroup container, int position, Bundle arguments);

    /**
     * The default id is the position, so position 2 in container 100 gets tag
     * "android:switcher:100:2".
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public void startUpdate(ViewGroup container) {
        // Tags include the container id, so a container without an id (View.NO_ID) is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /**
     * Reuses the fragment found by tag, reattaching it and restoring its saved state if it is a
     * BaseFragment. Otherwise it creates one through newItem and adds it.
     */
    public final Object instantiateItem(ViewGroup container, int position) {
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        long itemId = this.getItemId(position);
        //这里的逻辑是通过View的ID和itemId这两个来构建tag的，然后再从缓存里面取，
        String tag = makeFragmentName(container.getId(), itemId);
        // Fragments detached by destroyItem stay in the FragmentManager, so they are found here by
        // tag.
        Fragment fragment = this.mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            this.mCurTransaction.attach(fragment);
            // The state is null if nothing was saved for this position.
            Bundle state = mSavedStates.get(position);

            if (fragment instanceof BaseFragment) {
                //已经存在，然后restore下
                ((BaseFragment) fragment).onViewStateRestored(state);
            }
        } else {
            //重新new Fragment吧，咋们选用新建的办法
            mSavedStates.delete(position);
            // The new fragment is added under the same tag, so later calls for this position find
            // it instead of creating another.
            fragment = newItem(container, position);
            this.mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }

        // Every page except the current primary starts hidden; only setPrimaryItem switches menu
        // and hint on.
        if (fragment != this.mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    private Fragment newItem(ViewGroup container, int position) {
        Bundle bundle = new Bundle();
        bundle.remove(FRAGMENT_INDEX);
        bundle.putInt(FRAGMENT_INDEX, position);
        Fragment fragment = instantiateItem(container, position, bundle);
        return fragment;
    }

    /**
     * Stores a new Bundle for the position, replacing any earlier one; non-BaseFragment pages
     * store it empty. Detaching keeps the fragment instance for reattachment.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        Bundle state = new Bundle();
        // The Bundle is stored before onSaveInstanceState fills it, so the stored reference
        // receives the data.
        mSavedStates.put(position, state);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onSaveInstanceState(state);
        }
        this.mCurTransaction.detach(fragment);
    }

    /**
     * A null object only clears the old primary's menu and hint.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != this.mCurrentPrimaryItem) {
            if (this.mCurrentPrimaryItem != null) {
                this.mCurrentPrimaryItem.setMenuVisibility(false);
                this.mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.mCurrentPrimaryItem = fragment;
        }
    }

    public final void finishUpdate(ViewGroup container) {
        if (this.mCurTransaction != null) {
            try {
                // Runs the batched steps synchronously even after state was saved. If this throws,
                // mCurTransaction is not cleared and the error is only logged.
                this.mCurTransaction.commitNowAllowingStateLoss();
                this.mCurTransaction = null;
                this.mFragmentManager.executePendingTransactions();
            } catch (Exception e) {
                Log.e("KwaiFragmentPagerAdapter", "finishUpdate failed", e);
            }
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        // A page view matches when it is the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Only the per-position Bundles are written, under "state_array".
     */
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putSparseParcelableArray("state_array", mSavedStates);
        return state;
    }

    /**
     * Non-Bundle state is ignored; otherwise existing entries are cleared even when the array is
     * absent. The class loader lets the nested Bundles unparcel.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            SparseArray statesArray = bundle.getSparseParcelableArray("state_array");
            mSavedStates.clear();
            if (statesArray != null) {
                for (int i = 0; i < statesArray.size(); ++i) {
                    int key = statesArray.keyAt(i);
                    Bundle fragmentState = (Bundle) statesArray.valueAt(i);
                    mSavedStates.put(key, fragmentState);
                }
            }
        }
    }

    /**
     * For example, viewId 100 and id 3 give "android:switcher:100:3".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
