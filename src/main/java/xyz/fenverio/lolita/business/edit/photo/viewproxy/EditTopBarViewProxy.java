/*
 * Drives the photo editor's top bar. Back publishes the presenter's back event, and confirm bakes
 * every overlay on the preview into sub-assets of the preview controller. Confirm shows a
 * non-cancelable progress dialog and clears the sub-asset editor and the text list. It then walks
 * the crop holder's ScalableView children: text becomes a PNG file and a sticker uses its cached
 * GIF, each placed by position, rotation, scale and duration. Finally it commits, logs the
 * finished edit, and requests a cover thumbnail whose listener receives the dialog. The bar can
 * also slide out of view and back; mVisibility holds the target state so repeated requests are
 * ignored.
 */
package xyz.fenverio.lolita.business.edit.photo.viewproxy;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.android.widget.support.topbarview.TopBarView;

import java.io.File;

import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.cropstate.CropState;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.presenter.ThumbnailResultListener;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditTopBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.topbar.EditTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.business.edit.video.frame.FrameProcessor;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public class EditTopBarViewProxy extends ViewProxy<EditTopBarPresenter, TopBarView> {
    /**
     * Created in initObjects and attached in initData, so initObjects must run first.
     */
    public EditTopBarAdapter mEditTopBarAdapter;
    /**
     * 动画执行器
     */
    public ObjectAnimator mViewAnimator;
    /**
     * 当前View显示状态
     */
    public boolean mVisibility = true;

    public EditTopBarViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void initObjects() {
        mEditTopBarAdapter = new EditTopBarAdapter((Activity) getContext());
    }

    @Override
    public void initData() {
        mView.setAdapter(mEditTopBarAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setOnStartClickListener(this::onBackClick);
        mView.setOnEndClickListener(this::onConfirmClick);
    }

    private void onBackClick(View view) {
        EditTopBarPresenter.sendBackFragmentEvent();
    }

    private void onConfirmClick(View view) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setCancelable(false);
        // The dialog cannot be dismissed by the user and is handed to the thumbnail listener at
        // the end of this method.
        dialog.show(((BaseActivity) mPresenter.getContext()).getSupportFragmentManager(), "sdk processing");
        PreviewContainerView container = mPresenter.mPreviewController.cropHolder;
        int childCount = container.getChildCount();
        // Clearing first keeps assets and texts from an earlier confirm from piling up with this
        // pass.
        mPresenter.mPreviewController.getSubAssetEditor().clear();
        mPresenter.mEditTextList.clear();
        // One timestamp is shared by every file in this pass; together with the child index it
        // makes each text file name distinct.
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < childCount; i++) {
            View childAt = container.getChildAt(i);
            if (childAt instanceof ScalableView) {
                ScalableView scalableView = (ScalableView) childAt;
                CropState model = scalableView.getModel();
                ImageView contentIm = scalableView.getContentIm();
                // The center is the content view's offset plus half its measured size.
                float centerX = scalableView.getContentViewX() + contentIm.getMeasuredWidth() / 2.0F;
                float centerY = scalableView.getContentViewY() + contentIm.getMeasuredHeight() / 2.0F;
                // position as a percentage of the canvas size
                float percentX = centerX / container.getMeasuredWidth() * 100.0F;
                float percentY = centerY / container.getMeasuredHeight() * 100.0F;
                if (model instanceof TextModel) {
                    File file = new File(CacheDirs.getTempDir(), "sticker_" + i + "_" + currentTimeMillis + ".png");
                    Bitmap currentBitmap = scalableView.getCurrentBitmap();
                    Bitmap bitmap = Bitmap.createBitmap(scalableView.getOuterLayout().getMeasuredWidth(),
                        scalableView.getOuterLayout().getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // The rendered text is scaled to the displayed content width, so a 200 px
                    // bitmap shown at 300 px gets a scale of 1.5 on both axes. It is then centered
                    // on a canvas the size of the outer layout.
                    float scale = scalableView.getContentIm().getMeasuredWidth() * 1.0F / currentBitmap.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(),
                        currentBitmap.getHeight(), matrix, true);
                    canvas.drawBitmap(scaledBitmap, (bitmap.getWidth() - scaledBitmap.getWidth()) / 2.0F,
                        (bitmap.getHeight() - scaledBitmap.getHeight()) / 2.0F, null);
                    // Only the intermediate scaled bitmap is recycled here.
                    scaledBitmap.recycle();
                    // The PNG is added with the clip duration for a video source and without one
                    // otherwise. Scale stays 100 on both axes because the pixels already carry the
                    // displayed size.
                    FileUtils2.BitmapUtils.compressBitmap(bitmap, file, Bitmap.CompressFormat.PNG);
                    (mPresenter.mPreviewController.isVideoSource()
                        ? mPresenter.mPreviewController.getSubAssetEditor().addImage(file, mPresenter.mPreviewController.getDuration())
                        : mPresenter.mPreviewController.getSubAssetEditor().addImage(file)).setRotation(model.getRotation())
                        .setPositionX(percentX).setPositionY(percentY).setScaleX(100.0).setScaleY(100.0);
                    // The texts collected here go to the finish log below.
                    mPresenter.mEditTextList.add(((TextModel) model).text);
                } else if (model instanceof StickerViewState) {
                    StickerViewState sticker = (StickerViewState) model;
                    // The file name joins the sticker id and its createdMillis.
                    File file = new File(CacheDirs.getStickerDir(), sticker.id + sticker.createdMillis + ".gif");
                    // A sticker whose gif is missing from the sticker dir is skipped.
                    if (file.exists()) {
                        // Scale is displayed size over the source size, sent as a percentage: 300
                        // px shown for a 150 px source gives 2, sent as 200.
                        float scaleX = (float) contentIm.getMeasuredWidth() / sticker.width;
                        float scaleY = (float) contentIm.getMeasuredHeight() / sticker.height;
                        double duration;
                        // Video sources use the clip duration. Otherwise the loop time in seconds
                        // is clamped to 3..60, so 1500 ms gives 3 and 90000 ms gives 60.
                        // Long.MIN_VALUE or 0 means no loop time and falls back to 10 seconds.
                        if (mPresenter.mPreviewController.isVideoSource()) {
                            duration = mPresenter.mPreviewController.getDuration();
                        } else if (sticker.loopDurationMs != Long.MIN_VALUE && sticker.loopDurationMs != 0L) {
                            // gif duration in seconds, kept between 3 and 60
                            duration = sticker.loopDurationMs / 1000.0;
                            if (duration < 3.0) {
                                duration = 3.0;
                            } else if (duration > 60.0) {
                                duration = 60.0;
                            }
                        } else {
                            duration = 10.0;
                        }
                        mPresenter.mPreviewController.getSubAssetEditor().addImage(file, duration).setRotation(model.getRotation())
                            .setPositionX(percentX).setPositionY(percentY).setScaleX(scaleX * 100.0F).setScaleY(scaleY * 100.0F);
                        // Set once any sticker is actually added.
                        mPresenter.mHasDuration = true;
                    }
                }
            }
        }
        // Committed only after every overlay has been added.
        mPresenter.mPreviewController.getSubAssetEditor().commit();
        int[] size = {mPresenter.mPreviewController.getOutputWidth(), mPresenter.mPreviewController.getOutputHeight()};
        MemoryStorage.getInstance();
        CanvasEditModel canvasEditModel = (CanvasEditModel) MemoryStorage.get("CACHE_CANVAS_EDIT_MODEL");
        MemoryStorage.getInstance();
        // Falls back to 0 if the count key is absent.
        int stickerCount = MemoryStorage.getOrDefault("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", 0).intValue();
        EditEventLogger.logFinishEdit(mPresenter.mPreviewController.isVideoSource(), canvasEditModel, size,
            mPresenter.mEditTextList, stickerCount);
        // The thumbnail matches the crop holder's measured size, is tagged "cover", and its
        // listener gets both the presenter and the progress dialog.
        FrameProcessor.requestThumbnail(mPresenter.mPreviewController,
            mPresenter.mPreviewController.cropHolder.getMeasuredWidth(), mPresenter.mPreviewController.cropHolder.getMeasuredHeight(),
            "cover", new ThumbnailResultListener(mPresenter, dialog));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running slide so it does not outlive the proxy.
        cancelAnimator();
    }

    /**
     * Slides the bar up out of sight, or back down into place, over 300 ms.
     */
    public final void switchVisibilityStatus(boolean visible) {
        // A request for the current target state is ignored, so an animation already heading there
        // is not restarted.
        if (mVisibility == visible) {
            return;
        }
        mVisibility = visible;
        cancelAnimator();
        // Starting from the current translation lets a reversal continue from mid-flight. The
        // hidden target of −height moves the bar up by exactly its own height.
        mViewAnimator = ObjectAnimator.ofFloat(mView, View.TRANSLATION_Y, mView.getTranslationY(),
            visible ? 0 : -mView.getHeight());
        mViewAnimator.setDuration(300);
        mViewAnimator.addListener(new VisibilityAnimatorListener(this, visible));
        mViewAnimator.start();
    }

    public final void cancelAnimator() {
        if (mViewAnimator == null) {
            return;
        }
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
        // could otherwise hide a bar that is now meant to show.
        mViewAnimator.removeAllListeners();
        mViewAnimator.cancel();
    }

}
