/*
 * Relays app bar offset changes to a list of other listeners. It subscribes itself to the
 * AppBarLayout in setListener, forwards each offset to mListeners in list order, and unsubscribes
 * in onDestroy.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.support.design.widget.AppBarLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import java.util.List;

import xyz.fenverio.lolita.business.detail.presenter.DetailAppBarLayoutPresenter;

public class DetailAppBarLayoutViewProxy extends
                                         ViewProxy<DetailAppBarLayoutPresenter, AppBarLayout>
        implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Filled by other code; while it is null nobody is notified, and null entries are skipped.
     */
    public List<AppBarLayout.OnOffsetChangedListener> mListeners;

    public DetailAppBarLayoutViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void setListener() {
        super.setListener();

        mView.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mView.removeOnOffsetChangedListener(this);

        // Clearing the list after unregistering drops the references to subscribers, and any later
        // callback returns early.
        mListeners = null;
    }

    /**
     * Relays {@link AppBarLayout.OnOffsetChangedListener} to subscribers.
     *
     * @param appBarLayout The {@link AppBarLayout} that was modified.
     * @param offset the vertical offset for the parent {@link AppBarLayout}, in px.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (mListeners == null) {
            return;
        }

        // The count is read once, so the loop assumes the list is not resized while offsets are
        // being delivered.
        final int listenersCount = mListeners.size();
        for (int i = 0; i < listenersCount; i++) {
            AppBarLayout.OnOffsetChangedListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onOffsetChanged(appBarLayout, offset);
            }
        }
    }
}
