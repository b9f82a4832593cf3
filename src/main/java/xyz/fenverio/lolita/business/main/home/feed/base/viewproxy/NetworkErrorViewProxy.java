/*
 * Binds the network error layout and its retry button, and tints the button's background. Taps on
 * either the button or the layout call the presenter's refreshFeed. The presenter calls
 * setErrorVisibility to show or hide the whole proxy view.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;

public class NetworkErrorViewProxy extends ViewProxy<NetworkErrorPresenter, View> {

    private TextView mRetryBtn;
    private View mRootLayout;

    public NetworkErrorViewProxy(BaseFragment fragment, int resId) {
        super(fragment, resId);
    }

    @Override
    public void findViews() {
        mRetryBtn = (TextView) findViewById(R.id.network_error_retry_btn);
        mRootLayout = findViewById(R.id.network_error_layout);
    }

    @Override
    public void initData() {
        DrawableTint.tintBackground(mRetryBtn);
    }

    @Override
    public void setListener() {
        // Each click listener is set only when its view was found, so a layout without one of
        // these ids does not crash here.
        if (mRetryBtn != null) {
            mRetryBtn.setOnClickListener(this::onRetryClick);
        }
        if (mRootLayout != null) {
            // Tapping anywhere on the error layout retries, just like the button does.
            mRootLayout.setOnClickListener(this::onRootClick);
        }
    }

    private void onRetryClick(View view) {
        mPresenter.refreshFeed();
    }

    private void onRootClick(View view) {
        mPresenter.refreshFeed();
    }

    public final void setErrorVisibility(int visibility) {
        // This sets visibility on mView, the proxy's root view, rather than on mRootLayout.
        mView.setVisibility(visibility);
    }
}
