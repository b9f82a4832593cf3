/*
 * Hosts the photo editor's preview texture view and the text and sticker overlays that float on
 * it. Rotate, translate and scale gestures from the texture view are written into the presenter's
 * preview controller, followed by a project sync, but only when that controller exists and is
 * prepared. Overlays are ScalableView children of the texture view. Focusing one overlay unfocuses
 * the others and raises it to the top, and a touch-down on the preview clears focus from all of
 * them. Deleting a sticker lowers a shared count kept in MemoryStorage, and destroy resets that
 * count to zero. Double-tapping a text overlay hands its model to the text tool through published
 * events.
 */
package xyz.fenverio.lolita.business.edit.photo.viewproxy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.foundation.crop.chain.CropScale;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import io.reactivex.functions.Consumer;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditPreviewPresenter;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.color.ViewBitmapUtils;

/**
 * 预览层
 */

public class EditPreviewViewProxy extends ViewProxy<EditPreviewPresenter, EditPreviewTextureView> implements
    View.OnTouchListener,
    ScalableView.FocusedListener,
    ScalableView.DeleteListener,
    EditPreviewTextureView.GestureListener {

    /**
     * Parent of the inflated preview view; initData shifts it below the status bar and top bar.
     */
    public FrameLayout mCanvasRoot;

    public EditPreviewViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void findViews() {
        View parent = getAndroidView();
        // The cast requires the layout's parent to be a FrameLayout, and findViews must run before
        // initData, which reads this field.
        mCanvasRoot = (FrameLayout) parent.getParent();
    }

    @Override
    public void initData() {
        int statusBarHeight = StatusBarCompat.getStatusHeight((Activity) getContext());
        int actionBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCanvasRoot.getLayoutParams();
        // The margin is the sum of both heights, for example 72 + 144 gives 216 px. It is set on
        // the existing params object without calling setLayoutParams, so it applies from the
        // root's next layout.
        params.topMargin = statusBarHeight + actionBarHeight;
    }

    @Override
    public void setListener() {
        // This object receives the gesture callbacks and also the raw touches, which onTouch uses
        // to clear focus.
        mView.setOnGestureDetector(this);
        mView.setOnTouchListener(this);
    }

    @Override
    public final void onRotate(float rotate) {
        // Gestures that arrive before the controller is created and prepared are dropped, not
        // queued.
        if (mPresenter.mPreviewController != null && mPresenter.mPreviewController.prepared) {
            mPresenter.mPreviewController.getPositionEditor().setRotation(rotate);
            // Every gesture event ends in its own syncProject call after the editor setter.
            mPresenter.mPreviewController.syncProject();
        }
    }

    @Override
    public final void onTranslate(float tx, float ty) {
        if (mPresenter.mPreviewController != null && mPresenter.mPreviewController.prepared) {
            // The gesture values go straight into the center-percentage setters with no conversion
            // here.
            mPresenter.mPreviewController.getPositionEditor().setCenterXPercent(tx);
            mPresenter.mPreviewController.getPositionEditor().setCenterYPercent(ty);
            mPresenter.mPreviewController.syncProject();
        }
    }

    @Override
    public final void onScale(float scale) {
        if (mPresenter.mPreviewController != null && mPresenter.mPreviewController.prepared) {
            CropScale cropScale = mPresenter.mPreviewController.getScaleEditor();
            // Scaling is uniform: the float is widened to double and the same value goes to X and
            // Y, so 1.5f gives 1.5 on both axes.
            double value = scale;
            cropScale.setScaleX(value);
            mPresenter.mPreviewController.getScaleEditor().setScaleY(value);
            mPresenter.mPreviewController.syncProject();
        }
    }

    /**
     * Renders the text to a bitmap and wraps it in a centered ScalableView. A null model is
     * ignored, and any exception while building is printed, in which case no overlay is added.
     */
    public final void addTextView(TextModel model) {
        if (model == null) {
            return;
        }
        try {
            Bitmap bitmap = createTextBitmap(model);
            ScalableView view = new ScalableView(getContext());
            view.setModel(model);
            view.setContentImage(bitmap);
            view.setOnFocusedListener(this);
            // A double-tap opens the text editor, while delete goes to onDelete, which removes the
            // view without touching the sticker count.
            view.setOnDoubleClickListener((editingView) -> openTextEditor(editingView));
            view.setOnDeleteListener(this);
            FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.gravity = Gravity.CENTER;
            // Adding it as the last child draws it above earlier overlays, and CENTER gravity
            // places it in the middle of the preview.
            mView.addView(view, frameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay while it is edited and stores it on the presenter. It registers the
     * presenter's back-listener before publishing the forward event, so the return from the text
     * tool is heard.
     */
    private void openTextEditor(ScalableView editingView) {
        editingView.setVisibility(View.INVISIBLE);
        mPresenter.mEditingView = editingView;
        EventPublish.register("EVENT_EDIT_TOOL_BACK_FRAGMENT", mPresenter.mChangeToolFragmentListener);
        // This cast holds for views built by addTextView, which in this file is the only place
        // this double-click handler is wired.
        TextModel model = (TextModel) editingView.getModel();
        // A fresh elapsedRealtime timestamp goes into the model before it is bundled for the text
        // tool.
        model.timestamp = SystemClock.elapsedRealtime();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EDIT_TEXT_CURRENT_TEXT_MODEL", model);
        EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomParamWrapper(BottomTool.Text, bundle));
    }

    /**
     * Builds an image overlay loaded from the model's url and restores its scale, rotation and
     * translation from the model. Any exception, including one from an absent preview controller,
     * is printed and the sticker is not added.
     */
    public final void addStickerView(StickerViewState model) {
        if (model == null) {
            return;
        }
        try {
            ScalableView view = new ScalableView(getContext());
            view.setModel(model);
            view.setOnFocusedListener(this);
            // Sticker deletes go through removeSticker so the shared sticker count drops.
            view.setOnDeleteListener(editingView -> removeSticker(editingView));

            int width = mPresenter.mPreviewController.cropHolder.getMeasuredWidth();
            int height = mPresenter.mPreviewController.cropHolder.getMeasuredHeight();
            String url = model.url;
            // A newly constructed view has no content image, so this branch builds one. Existing
            // content that is not a KwaiImageView throws, and the catch below handles it.
            if (view.contentImage == null) {
                KwaiImageView imageView = new KwaiImageView(view.getContext());
                view.contentImage = imageView;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // a third of the screen width, limited by the free space of the canvas
                float size = ScreenSize.getSize()[0] / 3.0F;
                // Size is capped by the shorter canvas side minus twice the padding and half of 29
                // dp. For example, a 1080 px screen gives 360, but a 300 px-high wide canvas with
                // padding 10 and 29 dp = 86 px caps it at 300 − 20 − 43 = 237.
                if (width > height) {
                    float maxSize = height - view.paddingVertical * 2 - view.dpToPx(29) / 2;
                    if (maxSize < size) {
                        size = maxSize;
                    }
                } else {
                    float maxSize = width - view.paddingHorizontal * 2 - view.dpToPx(29) / 2;
                    if (maxSize < size) {
                        size = maxSize;
                    }
                }
                // Minimum size is the model scale times the base size, so 1.2 × 237 gives 284 px.
                imageView.setMinimumWidth((int) (view.model.getScale() * size));
                imageView.setMinimumHeight((int) (size * view.model.getScale()));
                imageView.setLayoutParams(params);
                // Start and current scale and rotation are both seeded from the model, so later
                // gestures continue from the saved state instead of resetting.
                view.startScale = view.model.getScale();
                view.scale = view.model.getScale();
                view.rotationStart = view.model.getRotation();
                view.rotation = view.model.getRotation();
                view.setRotation(view.model.getRotation());
                // The delete and scale buttons get the same rotation as the view so they stay
                // aligned with it.
                view.deleteButton.setRotation(view.model.getRotation());
                view.scaleButton.setRotation(view.model.getRotation());
                // The model position is applied as a translation, offset from the centered gravity
                // position.
                view.setTranslationX(view.model.getPosition()[0]);
                view.setTranslationY(view.model.getPosition()[1]);
                // The image is stretched with FIT_XY and cached fully, and animations auto-play so
                // animated stickers move.
                KwaiImg.with(imageView).setScaleType(ScalingUtils.ScaleType.FIT_XY).setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setCacheType(IConfig.CacheType.FULL_CACHE).setAutoPlayAnimations(true).load(url).into(imageView);
                view.contentImage.requestLayout();
                view.outerLayout.addView(imageView);
            } else if (!(view.contentImage instanceof KwaiImageView)) {
                throw new IllegalStateException("\u8bf7\u91cd\u65b0\u521b\u5efa\u4e00\u4e2aScalableView");
            }

            FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.gravity = Gravity.CENTER;
            mView.addView(view, frameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the count key to hold an Integer, because the value is unboxed before it is
     * decremented.
     */
    private void removeSticker(ScalableView editingView) {
        MemoryStorage.getInstance();
        int count = (Integer) MemoryStorage.get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT");
        MemoryStorage.getInstance();
        MemoryStorage.put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", count - 1);
        mView.removeView(editingView);
    }

    public final void hideAllViews() {
        // forEachEditingView walks the children from last to first, so callbacks may remove the
        // current child.
        forEachEditingView(EditPreviewViewProxy::hideView);
    }

    private static void hideView(ScalableView view) {
        view.setVisibility(View.INVISIBLE);
    }

    public final void showAllViews() {
        forEachEditingView(EditPreviewViewProxy::showView);
    }

    private static void showView(ScalableView view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Disallowing touch also drops focus first; allowing touch leaves focus unchanged.
     */
    public final void setAllDisallowTouch(boolean disallow) {
        forEachEditingView(view -> applyDisallowTouch(disallow, view));
    }

    private static void applyDisallowTouch(boolean disallow, ScalableView view) {
        if (disallow) {
            view.setFocus(false);
        }
        view.setDisallowTouchEvent(disallow);
    }

    /**
     * Draws the model's text, typeface, color and size centered in a throwaway TextView, then
     * converts it to a bitmap. The size goes through setTextSize(float), which uses sp units.
     */
    public final Bitmap createTextBitmap(TextModel model) {
        TextView textView = new TextView(getContext());
        textView.setText(model.text);
        textView.setTypeface(model.typeface);
        textView.setTextColor(model.color);
        textView.setTextSize(model.textSize);
        textView.setGravity(Gravity.CENTER);
        return ViewBitmapUtils.toBitmap(textView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Only ACTION_DOWN clears overlay focus. Returning false lets the view's own touch
        // handling, and with it gesture detection, still run.
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < mView.getChildCount(); ++i) {
                View view = mView.getChildAt(i);
                if (view instanceof ScalableView) {
                    ((ScalableView) view).setFocus(false);
                }
            }
        }
        return false;
    }

    /**
     * Iterating backwards keeps removals by the callback from skipping children. A checked
     * exception from the Rx Consumer is rethrown wrapped in a RuntimeException.
     */
    private void forEachEditingView(Consumer<ScalableView> func) {
        for (int i = mView.getChildCount() - 1; i >= 0; --i) {
            View view = mView.getChildAt(i);
            if (view instanceof ScalableView) {
                try {
                    func.accept((ScalableView) view);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public final void onFocused(ScalableView editingView) {
        // Every other overlay loses focus, so at most the given one stays focused.
        for (int i = 0; i < mView.getChildCount(); i++) {
            View view = mView.getChildAt(i);
            if (view instanceof ScalableView && !view.equals(editingView)) {
                ((ScalableView) view).setFocus(false);
            }
        }
        // The params are saved before removal, and re-adding with them moves the view to the last
        // child index so it draws on top.
        ViewGroup.LayoutParams params = editingView.getLayoutParams();
        mView.removeView(editingView);
        mView.addView(editingView, params);
    }

    @Override
    public void onDelete(ScalableView editingView) {
        // Plain removal for text overlays; the sticker count is left as is.
        mView.removeView(editingView);
    }

    public final void setKeepScreen(boolean keepScreenOn) {
        mView.setKeepScreenOn(keepScreenOn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All overlays are removed first, then the shared sticker count is reset to 0.
        forEachEditingView(view -> removeEditingView(view));

        MemoryStorage.getInstance();
        MemoryStorage.put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", 0);
    }

    private void removeEditingView(ScalableView editingView) {
        mView.removeView(editingView);
    }
}
