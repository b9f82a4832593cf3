/*
 * Hosts the video frame crop panel: it inflates the crop layout and, in initObjects, creates its
 * presenter around a view proxy rooted at the frame root layout.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.cropvideo;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.presenter.EditCropVideoFramePresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.viewproxy.EditCropVideoFrameViewProxy;

/**
 * 剪切视频的用的Fragment
 * @see EditCropVideoFrameViewProxy
 * @see EditCropVideoFramePresenter
 */
public class EditCropVideoFragment extends BaseFragment {

    @Override
    public void initObjects() {
        super.initObjects();
        // The presenter is not kept in a field; the fragment holds no reference to it here.
        new EditCropVideoFramePresenter(new EditCropVideoFrameViewProxy(this, R.id.edit_video_frame_root_layout));
    }

    @Override
    public int getLayoutResId() {
        // The root id passed to the proxy above must exist in this layout.
        return R.layout.edit_video_frame_crop_fragment;
    }

}
