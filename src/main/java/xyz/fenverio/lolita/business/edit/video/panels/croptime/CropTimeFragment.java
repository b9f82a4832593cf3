/*
 * Hosts the crop-time panel. It inflates its layout and, in initObjects, creates five presenters,
 * each wrapping a view proxy bound to one region of that layout by id. The presenters are not kept
 * in fields here.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimeBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimeContentPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimePlayPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.FrameSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.SelectedDurationPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimeContentViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimePlayPauseViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimeTopBarViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.FrameSelectorViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.SelectedDurationViewProxy;

public class CropTimeFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.edit_video_crop_time_layout;
    }

    @Override
    public void initObjects() {
        // The base setup runs before any view proxy is created.
        super.initObjects();

        new CropTimeContentPresenter(new CropTimeContentViewProxy(this,
                R.id.edit_video_crop_time_content));

        // The bottom-bar presenter drives the proxy bound to the topbar region.
        new CropTimeBottomBarPresenter(new CropTimeTopBarViewProxy(this,
                R.id.edit_video_crop_time_topbar));

        new SelectedDurationPresenter(new SelectedDurationViewProxy(this,
                R.id.edit_video_crop_time_selected_durations));
        // The frame selector is bound to the frame root region.
        new FrameSelectorPresenter(new FrameSelectorViewProxy(this,
                R.id.edit_video_crop_time_frame_root));
        // Play and pause are bound to the preview layout region.
        new CropTimePlayPresenter(new CropTimePlayPauseViewProxy(this,
                R.id.edit_video_crop_preview_layout));
    }
}
