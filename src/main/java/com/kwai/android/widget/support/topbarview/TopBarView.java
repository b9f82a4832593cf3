/*
 * Keeps one child view per slot in mSlotViews, indexed 0 start, 1 center, 2 end, and registers
 * itself as the adapter's observer. onChanged asks the adapter for the slot's view, passing the
 * current one for reuse, and swaps children only when a different view comes back. onInvalidated
 * first drops the current view, so the adapter must build a new one. Click listeners are stored
 * per slot, apart from the views, so they carry over when a view is replaced.
 */
package com.kwai.android.widget.support.topbarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;

/**
 * Title bar with three slots filled by a {@link BaseTopBarAdapter}: start at the start edge,
 * center in the middle, end at the end edge. A slot view that brings its own RelativeLayout
 * params keeps them (the start and end edges are still applied).
 */
public class TopBarView extends RelativeLayout implements MyObserver {

    private BaseTopBarAdapter mAdapter;
    private final View[] mSlotViews = new View[3];
    /**
     * Held separately so that a listener set before the adapter supplies a view is attached when
     * that view arrives.
     */
    private final View.OnClickListener[] mClickListeners = new View.OnClickListener[3];

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With mAdapter cleared, each onInvalidated removes the slot's view and its onChanged returns
     * at once. All three slots are therefore empty before the new adapter fills them through
     * notifyDataSetChanged.
     */
    public void setAdapter(BaseTopBarAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setObserver(null);
        }
        mAdapter = null;
        for (int i = 0; i < mSlotViews.length; i++) {
            onInvalidated(i);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setObserver(this);
            adapter.notifyDataSetChanged();
        }
    }

    public BaseTopBarAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The view the adapter gave for the end slot, or null.
     */
    public View getEndView() {
        return mSlotViews[2];
    }

    public void setOnStartClickListener(View.OnClickListener listener) {
        setClickListener(0, listener);
    }

    public void setOnCenterClickListener(View.OnClickListener listener) {
        setClickListener(1, listener);
    }

    public void setOnEndClickListener(View.OnClickListener listener) {
        setClickListener(2, listener);
    }

    private void setClickListener(int index, View.OnClickListener listener) {
        mClickListeners[index] = listener;
        if (mSlotViews[index] != null) {
            mSlotViews[index].setOnClickListener(listener);
        }
    }

    @Override
    public void onChanged(@TopbarIndex int topbarIndex) {
        if (mAdapter == null) {
            return;
        }
        View old = mSlotViews[topbarIndex];
        View view;
        if (topbarIndex == 0) {
            view = mAdapter.getStartView(old, this);
        } else if (topbarIndex == 1) {
            view = mAdapter.getCenterView(old, this);
        } else {
            view = mAdapter.getEndView(old, this);
        }
        // Getting the same instance back means the adapter updated it in place, so it stays
        // attached with its current params.
        if (view == old) {
            return;
        }
        if (old != null) {
            removeView(old);
        }
        mSlotViews[topbarIndex] = view;
        if (view != null) {
            // A replacement view gets the stored listener again; a null from the adapter leaves
            // the slot empty.
            addView(view, slotParams(topbarIndex, view.getLayoutParams()));
            if (mClickListeners[topbarIndex] != null) {
                view.setOnClickListener(mClickListeners[topbarIndex]);
            }
        }
    }

    @Override
    public void onInvalidated(@TopbarIndex int topbarIndex) {
        View old = mSlotViews[topbarIndex];
        if (old != null) {
            removeView(old);
            mSlotViews[topbarIndex] = null;
        }
        onChanged(topbarIndex);
    }

    private static LayoutParams slotParams(int index, ViewGroup.LayoutParams given) {
        LayoutParams params;
        // RelativeLayout params that come with the view are reused as they are, so a center view
        // with its own params gets no CENTER_IN_PARENT. Any other kind of params is discarded in
        // favor of WRAP_CONTENT by MATCH_PARENT.
        if (given instanceof LayoutParams) {
            params = (LayoutParams) given;
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (index == 1) {
                params.addRule(CENTER_IN_PARENT);
            }
        }
        if (index == 0) {
            params.addRule(ALIGN_PARENT_START);
        } else if (index == 2) {
            params.addRule(ALIGN_PARENT_END);
        }
        return params;
    }
}
