package xyz.fenverio.lolita.business.video.viewproxy;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.playerview.KwaiPlayerView;

import xyz.fenverio.lolita.business.video.presenter.VideoPlayerPresenter;

/**
 * The full-screen player; its controls (play, pause, retry, replay, mode) go to the presenter.
 */
public class VideoPlayerViewProxy extends ViewProxy<VideoPlayerPresenter, KwaiPlayerView> {

    public VideoPlayerViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void setListener() {
        mView.setGestureHappenedListener(mPresenter);
    }
}
