/*
 * Moves the crop panel's content view down below the status bar by setting its top margin to the
 * status bar height.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropContentPresenter;

public class EditCropContentViewProxy extends ViewProxy<EditCropContentPresenter, View> {

    public EditCropContentViewProxy(BaseFragment fragment, int rootViewId) {
        super(fragment, rootViewId);
    }

    @Override public void initData() {
        super.initData();
        // The cast requires the parent layout to give MarginLayoutParams; with other params it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams
                = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        marginLayoutParams.topMargin = StatusBarCompat.getStatusHeight((Activity) getContext());
    }
}
