package xyz.fenverio.lolita.business.video.viewproxy;

import android.view.ViewGroup;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.video.presenter.VideoPlayerTopBarPresenter;

/**
 * The bar above the player; a tap on it goes back, as the back key does.
 */
public class VideoPlayerTopBarViewProxy extends ViewProxy<VideoPlayerTopBarPresenter, ViewGroup> {

    public VideoPlayerTopBarViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(v -> ((BaseActivity) getContext()).onBackPressed());
    }
}
