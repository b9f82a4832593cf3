package xyz.fenverio.lolita.business.detail.viewproxy;

import android.support.design.widget.AppBarLayout;

import cn.elnenia.android.lib.activity.BaseActivity;

import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderVideoPresenter;

/**
 * Header item that plays video and forwards app bar scrolling to the player.
 */
public class DetailHeaderVideoViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderVideoPresenter, KwaiPlayerView> {
    public DetailHeaderVideoViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void setListener() {
        mView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {
            @Override
            public void onPlayClick() {
                mPresenter.onPlayClick();
            }

            @Override
            public void onPauseClick() {
                mPresenter.onPauseClick();
            }

            @Override
            public void onRetryClick() {
                mPresenter.restartPlay();
            }

            @Override
            public void onReplayClick() {
                mPresenter.onReplayClick();
            }

            @Override
            public void onChangeModeClick(KwaiPlayerView.ScreenMode screenMode) {
            }

            @Override
            public void onJustClickClearScreen() {
                // Reaches the player through the presenter's view, which is already of this proxy
                // type.
                KwaiPlayerView playerView = mPresenter.mView.mView;
                playerView.setState(State.READY_TO_PAUSE);
            }
        });
    }

    /**
     * Forwards the {@link AppBarLayout} offset to the player view.
     *
     * @param appBarLayout The {@link AppBarLayout} that was modified.
     * @param offset       the vertical offset for the parent {@link AppBarLayout}, in px.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offsets can arrive before the view is bound or after it is released; those are dropped.
        if (mView == null) {
            return;
        }

        // Passes the raw pixel offset so the player can adjust to the collapsing header.
        mView.onNestedScrollOffsetChange(offset);
    }
}
