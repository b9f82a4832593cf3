/*
 * Presenter for the top bar view proxy that only passes the view to BasePresenter and adds no
 * behavior of its own.
 */
package xyz.fenverio.lolita.business.video.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerTopBarViewProxy;

public class VideoPlayerTopBarPresenter extends BasePresenter<VideoPlayerTopBarViewProxy> {
    public VideoPlayerTopBarPresenter(VideoPlayerTopBarViewProxy videoPlayerTopBarViewProxy) {
        super(videoPlayerTopBarViewProxy);
    }
}
