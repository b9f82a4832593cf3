package xyz.fenverio.lolita.business.video.viewproxy;

import android.app.Activity;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.video.presenter.VideoPlayerTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.item.TopBarCenterTextAdapter;

/**
 * The back bar over the full screen player. Back goes through the activity's back handling, so
 * the result is set as for the back key.
 */
public class VideoPlayerTopBarViewProxy extends ViewProxy<VideoPlayerTopBarPresenter, TopBarView> {

    public VideoPlayerTopBarViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void setListener() {
        mView.setAdapter(new TopBarCenterTextAdapter((Activity) getContext()));
        mView.setOnStartClickListener(v -> ((Activity) getContext()).onBackPressed());
    }
}
