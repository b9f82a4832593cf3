/*
 * Holds the crop panel's frame overlay and image view, sends frame drag changes to the presenter,
 * and applies new frame sizes and rects to the overlay.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy;

import android.graphics.RectF;
import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropImagePresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;

public class EditCropImageViewProxy extends ViewProxy<EditCropImagePresenter, View> {

    /**
     * Public because the bottom bar proxy reads its measured width and height when the crop is
     * confirmed.
     */
    public CropFrameView mCropFrameView;
    public KwaiImageView mKwaiImageView;

    public EditCropImageViewProxy(BaseFragment baseFragment, int resViewId) {
        super(baseFragment, resViewId);
    }

    @Override
    public void findViews() {
        mCropFrameView = (CropFrameView) findViewById(R.id.crop_frame_view);
        mKwaiImageView = (KwaiImageView) findViewById(R.id.crop_image_view);
    }

    @Override
    public void setListener() {
        // The presenter itself is the frame listener, and findViews must already have run or this
        // dereferences null.
        mCropFrameView.setFrameChangeListener(mPresenter);
    }

    public final void updateCropFrame(int frameW, int frameH, RectF cropFrameRect) {
        // Posting to the view's queue runs the update on the UI thread after work already queued,
        // so callers need not be on that thread.
        mCropFrameView.post(() -> applyCropFrame(frameW, frameH, cropFrameRect));
    }

    /**
     * The size is always set, but a null rect keeps whatever rect the frame view already holds.
     */
    private void applyCropFrame(int frameW, int frameH, RectF cropFrameRect) {
        mCropFrameView.setFrameSize(frameW, frameH);
        if (cropFrameRect != null) {
            mCropFrameView.setFrameRect(cropFrameRect);
        }
    }
}
