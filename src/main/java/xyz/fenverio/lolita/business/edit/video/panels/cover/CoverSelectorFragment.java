/*
 * Shows the full-screen cover picker, made up of a cover preview, a drag selector seeded with the
 * cover path and horizontal offset, and a bottom bar. The path and offset arrive as bundle
 * arguments and are handed to the presenters, which are built here and not kept in fields.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover;

import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.DragSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.PreviewCoverPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.SelectCoverBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.DragSelectorViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.PreviewCoverViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.SelectCoverBottomBarViewProxy;

public final class CoverSelectorFragment extends BaseFragment {
    private String coverPath;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number; it stays here when no
     * offset was supplied.
     */
    private float offsetX = Float.MIN_VALUE;

    @Override
    public final int getLayoutResId() {
        return R.layout.edit_video_cover_fragment;
    }

    @Override
    public final void initObjects() {
        // The presenters receive whatever coverPath and offsetX hold now, so parseBundle must
        // already have run for the arguments to reach them.
        super.initObjects();

        //预览
        PreviewCoverViewProxy previewCover = new PreviewCoverViewProxy(this, R.id.cover_drag_preview);
        new PreviewCoverPresenter(previewCover, coverPath);
        //封面选择器
        DragSelectorViewProxy selector = new DragSelectorViewProxy(this, R.id.cover_drag_select_container);
        new DragSelectorPresenter(selector, coverPath, offsetX);
        //底部操作
        SelectCoverBottomBarViewProxy selectCoverBottomBar =
                new SelectCoverBottomBarViewProxy(this, R.id.cover_select_confirm_view);
        new SelectCoverBottomBarPresenter(selectCoverBottomBar);
    }

    @Override
    public final void parseBundle(Bundle bundle) {
        if (bundle != null) {
            coverPath = bundle.getString("EXTRA_COVER_PATH");
            // The same default as the field keeps a missing extra indistinguishable from no bundle
            // at all.
            offsetX = bundle.getFloat("EXTRA_OFFSET_X", Float.MIN_VALUE);
        }
    }
}
