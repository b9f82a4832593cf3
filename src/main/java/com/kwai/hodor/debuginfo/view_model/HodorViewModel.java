/*
 * Abstract base of the debug pages. Subclasses declare @BindView fields that bind() fills, and
 * setShow() only acts once bind() has stored the root view.
 */
package com.kwai.hodor.debuginfo.view_model;

import android.view.View;

import butterknife.ButterKnife;

/**
 * One page of the Hodor debug overlay: bind() keeps the page's root and binds its views, setShow()
 * shows or hides the page, getPageType() names it (1 config panel, 2 inner status).
 */
public abstract class HodorViewModel {
    protected View mRootView;

    public void bind(View rootView) {
        mRootView = rootView;
        ButterKnife.bind(this, rootView);
    }

    public void setShow(boolean show) {
        // Before bind() there is no root view, so the call does nothing.
        if (mRootView != null) {
            // GONE rather than INVISIBLE, so a hidden page takes no layout space.
            mRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public abstract int getPageType();
}
