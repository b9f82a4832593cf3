/*
 * Binds the preview-cover presenter to a KwaiImageView root, looked up by id in the parent
 * fragment, and adds no behaviour beyond the base constructor.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.PreviewCoverPresenter;

public class PreviewCoverViewProxy extends ViewProxy<PreviewCoverPresenter,
        KwaiImageView> {
    public PreviewCoverViewProxy(BaseFragment parentFragment, int rootViewId) {
        super(parentFragment, rootViewId);
    }
}
