/*
 * Looks up the frame layout that holds selected stickers and exposes it through a public field.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.widget.FrameLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerSelectedPresenter;

public class StickerSelectedViewProxy extends ViewProxy<StickerSelectedPresenter, FrameLayout> {

    /**
     * Null until findViews runs; initData adds nothing beyond the base class.
     */
    public FrameLayout mFrameLayout;

    public StickerSelectedViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void findViews() {
        super.findViews();
        // The cast fails if the layout id resolves to a view that is not a FrameLayout.
        mFrameLayout = (FrameLayout) findViewById(R.id.sticker_fragment_selected_sticker_container);
    }

    @Override
    public void initData() {
        super.initData();
    }
}
