/*
 * Runs the crop panel's top bar, where the close button backs out and the tick button applies the
 * crop. On confirm, the current frame rect and the crop frame view's measured size come from the
 * crop image presenter and go, with the frame's max size and the preview controller, to
 * CropApplier. Only when that succeeds does the proxy save the rect, refresh the preview, reapply
 * arrange and, if needed, the ratio, and then publish an event that returns to the root tool
 * panel. Cancel leaves the crop state as it is.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.edit.adapter.CloseTickTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper.RatioHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropBottomPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropImagePresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.cropcalc.CropApplier;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

public class EditCropBottomViewProxy extends ViewProxy<EditCropBottomPresenter, TopBarView> {

    /**
     * Created in initObjects and attached to the bar in initData, so initObjects must run first or
     * setAdapter receives null.
     */
    public CloseTickTopBarAdapter mEditBottomBarAdapter;

    public EditCropBottomViewProxy(BaseFragment baseFragment, int rootViewId) {
        super(baseFragment, rootViewId);
    }

    @Override
    public void initObjects() {
        // The cast means this proxy only works when its context is an Activity; any other context
        // throws ClassCastException here.
        mEditBottomBarAdapter = new CloseTickTopBarAdapter((Activity) getContext());
    }

    @Override
    public void initData() {
        mView.setAdapter(mEditBottomBarAdapter);
    }

    @Override
    public void setListener() {
        // The bar's end button is the tick and its start button is the close, so the two handlers
        // must not be swapped.
        mView.setOnEndClickListener(this::confirmCrop);
        mView.setOnStartClickListener(this::cancelCrop);
    }

    private void confirmCrop(View view) {
        // The same rect is used three times below: to apply the crop, as the saved extra, and to
        // derive the free ratio.
        RectF currentFrameRect = mPresenter.mCropImagePresenter.mCurrentFrameRect;
        EditCropImageViewProxy cropImageViewProxy = mPresenter.mCropImagePresenter.mView;
        // Passes the crop frame view's measured size, so it must run after layout. Nothing below
        // runs unless CropApplier.applyCropRect returns true; otherwise the panel stays open.
        if (CropApplier.applyCropRect(currentFrameRect,
                new int[]{cropImageViewProxy.mCropFrameView.getMeasuredWidth(), cropImageViewProxy.mCropFrameView.getMeasuredHeight()},
                mPresenter.mCropImagePresenter.mFrameMaxWH, mPresenter.mPreviewController)) {
            EditCropImagePresenter cropImagePresenter = mPresenter.mCropImagePresenter;
            MemoryStorage.getInstance();
            // remember the crop rect on the shared edit controller
            PreviewController editController = (PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER");
            // With no controller cached, the rect is simply not stored, but the refresh, arrange
            // and navigation below still run.
            if (editController != null) {
                editController.putExtra("EditCropImagePresenter_crop_rect", cropImagePresenter.mCurrentFrameRect);
            }
            ((EditPreviewTextureView) mPresenter.mPreviewController.cropHolder).refresh();
            // Arrange is reapplied with the model's current type because the cropped image has new
            // bounds.
            ArrangeLayout.applyArrange(mPresenter.mEditModel.arrangeType, mPresenter.mEditModel, mPresenter.mPreviewController);
            // Only in ratio mode 0 does the ratio follow the crop: an 800x600 frame gives 800/600
            // = 1.333, which RatioHelper then applies with a null fourth argument.
            if (mPresenter.mEditModel.ratioMode == 0) {
                mPresenter.mEditModel.ratio = currentFrameRect.width() / currentFrameRect.height();
                RatioHelper.modifyRatio(mPresenter.mEditModel.ratio,
                        mPresenter.mEditModel.ratioLabel, mPresenter.mEditModel.ratioMode, null, mPresenter.mPreviewController);
            }
            EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", BottomParamWrapper.createRoot());
        }
    }

    /**
     * Cancel applies nothing and calls the presenter's static return, so any frame the user
     * dragged is dropped.
     */
    private void cancelCrop(View view) {
        EditCropBottomPresenter.backToToolFragment();
    }

}
