/*
 * Pushes the sticker content view below the status bar by setting its top margin to the status bar
 * height during initData.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerContentPresenter;

public class StickerContentViewProxy extends ViewProxy<StickerContentPresenter, View> {

    public StickerContentViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }


    @Override
    public void initData() {
        // Assumes the view's layout params are margin params and the context is an Activity;
        // either cast throws otherwise.
        super.initData();
        ((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).topMargin = StatusBarCompat.getStatusHeight((Activity) getContext());
    }
}
