/*
 * Subclasses build the slot views and call the notify methods when their content changes. Each
 * notify is passed to the observer, which in TopBarView rebinds or rebuilds that slot; before an
 * observer is set, notifications are dropped.
 */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.android.widget.support.topbarview.MyObserver;
import com.kwai.android.widget.support.topbarview.TopbarIndex;

/**
 * Supplies the three views of a {@link com.kwai.android.widget.support.topbarview.TopBarView}:
 * start (0), center (1) and end (2). Each getter gets the slot's current view to reuse (null the
 * first time) and returns the view to show there, or null for none.
 */
public abstract class BaseTopBarAdapter {

    protected Activity mActivity;
    private MyObserver mObserver;

    public BaseTopBarAdapter(Activity activity) {
        mActivity = activity;
    }

    public abstract View getStartView(View convertView, ViewGroup parent);

    public abstract View getCenterView(View convertView, ViewGroup parent);

    public abstract View getEndView(View convertView, ViewGroup parent);

    /**
     * Set by the TopBarView this adapter is given to.
     */
    public void setObserver(MyObserver observer) {
        mObserver = observer;
    }

    /**
     * Binds the slot again, reusing its view.
     */
    public void notifyItemChanged(@TopbarIndex int topbarIndex) {
        // The observer is null until a TopBarView takes this adapter and again after the adapter
        // is swapped out, so calls made then do nothing.
        if (mObserver != null) {
            mObserver.onChanged(topbarIndex);
        }
    }

    /**
     * Throws the slot's view away and asks for a new one.
     */
    public void notifyItemInvalidated(@TopbarIndex int topbarIndex) {
        if (mObserver != null) {
            mObserver.onInvalidated(topbarIndex);
        }
    }

    public void notifyDataSetChanged() {
        for (int i = 0; i < 3; i++) {
            notifyItemChanged(i);
        }
    }

    protected int dip2px(int dp) {
        // Rounds to the nearest pixel for positive values: 10dp at density 1.5 is 15 + 0.5 = 15.5,
        // cast down to 15; at density 2.75 it is 27.5 + 0.5 = 28.
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
