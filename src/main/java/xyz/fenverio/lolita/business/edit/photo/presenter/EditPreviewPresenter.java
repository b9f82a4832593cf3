/*
 * Runs the edit preview screen. onCreate loads the file given to the constructor into a
 * PreviewController, logs a show event, caches the controller and a default canvas model in
 * MemoryStorage, and registers event-bus listeners; onDestroy unregisters them and clears the
 * canvas cache entries. For video sources, player callbacks publish sticky play-state and
 * play-time events and loop playback back to zero. The remaining listeners add or refresh text and
 * sticker views through the view proxy, and the top-bar and bottom-content-height events record
 * state that the mode-change animation listener reads to scale and shift the canvas.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.clipkit.benchmark.ClipKitBenchmark;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.PreviewEventListener;
import com.kwai.video.editorsdk2.PreviewPlayer;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.List;
import java.util.UUID;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.cropstate.CropState;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.apply.BackgroundUpdater;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper.RatioHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditPreviewViewProxy;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.color.ViewBitmapUtils;

/**
 * 编辑预览界面
 */
public class EditPreviewPresenter extends BasePresenter<EditPreviewViewProxy> {

    /**
     * Pixel height of the edit tools bar, read in onCreate; it is the starting bottom content
     * height and the fallback when a negative height arrives.
     */
    private int mEditToolsBarHeight;
    private int mTopBarHeight;
    /**
     * Starts true so the first onResume plays a prepared video; onPause then overwrites it with
     * whether playback was running at that moment.
     */
    private boolean mNeedPlayWhenResume = true;
    /**
     * Each old/new pair lets the animation listener interpolate from the previous layout to the
     * latest one; the listeners shift the new value into old before storing a fresh one.
     */
    private boolean mNewTopBarShow = true; //最新的topbar状态
    private boolean mOldTopBarShow = true; //之前的topbar状态
    private int mNewEditBottomContentHeight; //最新的底部内容高度
    private int mOldEditBottomContentHeight; //之前的底部内容高度
    /**
     * Set by the constructor and read once, by prepare in onCreate.
     */
    private String mFilePath;
    /**
     * Only read and cleared here: the back-fragment listener makes it visible again and then drops
     * the reference.
     */
    public View mEditingView;
    /**
     * Created in onCreate and dereferenced by onResume, onPause and onDestroy without a null
     * check, so onCreate must run first.
     */
    public PreviewController mPreviewController;

    /**
     * Forwards the top-bar switch event to onTopBarSwitch, which only records the visibility
     * change.
     */
    private IEventListener<Boolean> mTopBarSwitchListener =
            (String key, Boolean show) -> onTopBarSwitch(key, show);

    @Override
    public void onCreate() {
        super.onCreate();

        // Benchmarking is switched on globally before the controller is created and prepared.
        ClipKitBenchmark.Manager.getInstance().setEnabled(true);
        //创建预览控制器并预加载
        mPreviewController = new PreviewController(getContext());
        // A fresh id per screen; after a successful prepare it is stored under EDIT_SESSION_ID so
        // other code can read the same session id.
        String sessionId = UUID.randomUUID().toString();
        // prepare returns false when the file cannot be loaded; that branch shows an error toast
        // and finishes the activity, but the rest of onCreate still runs, so dimensions are read
        // and listeners registered and onDestroy's unregistering still matches.
        boolean loaded = mPreviewController.prepare(mFilePath, true, sessionId);
        if (loaded) {
            boolean isVideo = mPreviewController.isVideoSource();
            KwaiEvent.getIns().legacy().showEvent()
                    .action(1)
                    .status(1)
                    .urlPackagePage(EditEventLogger.pageId(isVideo))
                    .log();
            MemoryStorage.getInstance().put("EDIT_SESSION_ID", sessionId);
            mView.mView.setPreviewPlayer(mPreviewController);
            // The player listener is set only for video sources, so photos never publish
            // play-state or play-time events.
            if (mPreviewController.isVideoSource()) {
                mPreviewController.previewPlayer.setPreviewEventListener(new PreviewEventListener() {
                    @Override
                    public void onWaiting(PreviewPlayer previewPlayer) {
                    }

                    @Override
                    public void onPlay(PreviewPlayer previewPlayer) {
                        // Published with publishStick under a key that onDestroy clears with
                        // removeStick; the screen is kept on while playing and released again in
                        // onPause.
                        EventPublish.publishStick(
                                "EVENT_PREVIEW_PLAY_STATE", 3);
                        getView().setKeepScreen(true);
                    }

                    @Override
                    public void onLoadedData(PreviewPlayer previewPlayer) {
                    }

                    @Override
                    public void onPlaying(PreviewPlayer previewPlayer) {
                    }

                    @Override
                    public void onPause(PreviewPlayer previewPlayer) {
                        EventPublish.publishStick(
                                "EVENT_PREVIEW_PLAY_STATE", 2);
                        getView().setKeepScreen(false);
                    }

                    @Override
                    public void onSeeking(PreviewPlayer previewPlayer) {
                    }

                    @Override
                    public void onSeeked(PreviewPlayer previewPlayer) {
                    }

                    // Ignored once the controller is released. The end point is the clip range
                    // duration when a range is set, otherwise the computed project duration. With
                    // a 5.0 s range, pts 5.02 seeks to 0 and publishes 0.0, while pts 2.5 is
                    // published as is.
                    @Override
                    public void onTimeUpdate(PreviewPlayer previewPlayer, double pts) {
                        if (mPreviewController.released) {
                            return;
                        }
                        double duration;
                        EditorSdk2.TimeRange clipRange = mPreviewController.getClipRange();
                        if (clipRange == null) {
                            duration =
                                    EditorSdk2Utils.getComputedDuration(mPreviewController.project);
                        } else {
                            duration = clipRange.duration;
                        }
                        if (pts >= duration) {
                            previewPlayer.seek(0.0);
                            EventPublish.publishStick(
                                    "EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", 0.0);
                        } else {
                            EventPublish.publishStick(
                                    "EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", pts);
                        }
                    }

                    // Publishes the error state value 7 on the same sticky play-state key as play
                    // and pause.
                    @Override
                    public void onError(PreviewPlayer previewPlayer) {
                        EventPublish.publishStick(
                                "EVENT_PREVIEW_PLAY_STATE", 7);
                    }

                    @Override
                    public void onFrameRender(PreviewPlayer previewPlayer, double pts,
                                              long[] time) {
                    }

                    @Override
                    public void onEnd(PreviewPlayer player) {
                        if (mPreviewController.released) {
                            return;
                        }
                        player.seek(0.0);
                        EventPublish.publishStick(
                                "EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", 0.0);
                    }

                    @Override
                    public void onSlideShowReady(PreviewPlayer previewPlayer) {

                    }
                });
            }
            // Cached so other code can reach this controller through MemoryStorage.
            MemoryStorage.getInstance().put("CACHE_EDIT_SDK_CONTROLLER", mPreviewController);
            // create edit model
            CanvasEditModel canvasEditModel = new CanvasEditModel();
            // Aspect ratio as width over height, e.g. a 1080 by 1920 project gives 0.5625.
            float ratio = mPreviewController.getProjectWidth() * 1.f / mPreviewController.getProjectHeight();
            canvasEditModel.ratio = ratio;
            canvasEditModel.ratioLabel = "unselected";
            canvasEditModel.ratioMode = 0;
            canvasEditModel.fillMode = 1;
            // Defaults: the project's own ratio labelled unselected, ratio mode 0, fill mode 1 and
            // an unselected background colour.
            canvasEditModel.backgroundColor = new ColorPickerBean(ColorPickerBean.Type.UNSELECTED);
            // apply edit
            BackgroundUpdater.applyBackground(canvasEditModel.backgroundColor, null, mPreviewController);
            RatioHelper.modifyRatio(canvasEditModel.ratio, canvasEditModel.ratioLabel,
                    canvasEditModel.ratioMode, null, mPreviewController);
            ArrangeLayout.applyArrange(ArrangeType.FULL, canvasEditModel, mPreviewController);
            MemoryStorage.getInstance().put("CACHE_CANVAS_EDIT_MODEL", canvasEditModel);
        } else {
            //noinspection deprecation
            KwaiToast.error(getContext(), R.string.toast_video_is_error).show();
            // Leaving the screen is the only handling of a failed load; the controller stays
            // unprepared, which onResume, onPause and onDestroy check.
            getAttachActivity().finish();
        }

        mTopBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        mEditToolsBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.edit_tools_bar_height);
        // Old and new bottom heights start equal, so animation events return early until a
        // height-change event arrives or the top bar toggles.
        mNewEditBottomContentHeight = mEditToolsBarHeight;
        mOldEditBottomContentHeight = mNewEditBottomContentHeight;
        EventPublish.register("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopBarSwitchListener);
        EventPublish.register("EVENT_EDIT_TEXT_NEW_TEXT_ADD", mAddTextListener);
        EventPublish.register("EVENT_EDIT_TEXT_NEW_TEXT_EDIT", mEditTextListener);
        EventPublish.register("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM", mAddImageListener);
        EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", mEditModeChangeAnimationListener);
        EventPublish.register("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", mEditBottomContentHeightListener);
        // One listener serves both the hide and show keys and branches on the key it receives.
        EventPublish.register("EVENT_EDIT_HIDE_ALL_SCALABLE_VIEW", mEditScalableViewShowHideListener);
        EventPublish.register("EVENT_EDIT_SHOW_ALL_SCALABLE_VIEW", mEditScalableViewShowHideListener);
        EventPublish.register("EVENT_EDIT_DISABLE_FOCUS_ALL_SCALABLE_VIEW", mEditDisFocusListener);
    }

    /**
     * Only stores the path; nothing is loaded until onCreate.
     */
    public EditPreviewPresenter(EditPreviewViewProxy view, String filePath) {
        super(view);
        mFilePath = filePath;
    }

    /**
     * The show event with action 3 is logged only for a prepared controller, and a video restarts
     * only if it was playing when paused (or on the first resume).
     */
    @Override
    public void onResume() {
        super.onResume();
        mView.mView.previewContainer.onResume();
        if (mPreviewController.prepared) {
            boolean isVideo = mPreviewController.isVideoSource();
            KwaiEvent.getIns().legacy().showEvent()
                    .action(3)
                    .status(1)
                    .urlPackagePage(EditEventLogger.pageId(isVideo))
                    .log();
        }
        if (mNeedPlayWhenResume
                && mPreviewController.prepared
                && mPreviewController.isVideoSource()) {
            mPreviewController.previewPlayer.play();
        }
    }

    /**
     * Pauses a playing video and remembers to restart it; in every other case the flag is cleared,
     * so a video the user paused stays paused after resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mView.mView.previewContainer.onPause();
        if (mPreviewController.prepared && mPreviewController.isVideoSource()
                && mPreviewController.previewPlayer.isPlaying()) {
            mPreviewController.previewPlayer.pause();
            mNeedPlayWhenResume = true;
        } else {
            mNeedPlayWhenResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A file that failed to load has no source type; it is logged under the photo page.
        boolean isVideo = mPreviewController.prepared && mPreviewController.isVideoSource();
        KwaiEvent.getIns().legacy().showEvent()
                .action(2)
                .status(1)
                .urlPackagePage(EditEventLogger.pageId(isVideo))
                .log();
        // Every listener is unregistered, including the back-fragment listener, which may already
        // have unregistered itself.
        EventPublish.unRegister("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopBarSwitchListener);
        EventPublish.unRegister("EVENT_EDIT_TEXT_NEW_TEXT_ADD", mAddTextListener);
        EventPublish.unRegister("EVENT_EDIT_TEXT_NEW_TEXT_EDIT", mEditTextListener);
        EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
        EventPublish.unRegister("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM", mAddImageListener);
        EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", mEditModeChangeAnimationListener);
        EventPublish.unRegister("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", mEditBottomContentHeightListener);
        EventPublish.unRegister("EVENT_EDIT_HIDE_ALL_SCALABLE_VIEW", mEditScalableViewShowHideListener);
        EventPublish.unRegister("EVENT_EDIT_SHOW_ALL_SCALABLE_VIEW", mEditScalableViewShowHideListener);
        EventPublish.unRegister("EVENT_EDIT_DISABLE_FOCUS_ALL_SCALABLE_VIEW", mEditDisFocusListener);
        MemoryStorage.getInstance().remove("CACHE_CANVAS_EDIT_MODEL");
        // The blur thumbnail is recycled only if it is present and not yet recycled, then its
        // cache entry is removed.
        if (MemoryStorage.getInstance().contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")) {
            Bitmap bitmap = (Bitmap) MemoryStorage.getInstance().get("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            MemoryStorage.getInstance().remove("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
        }
        // Clears the sticky play state so a later subscriber does not receive this screen's last
        // state.
        EventPublish.removeStick("EVENT_PREVIEW_PLAY_STATE");
    }

    /**
     * Keeps the previous visibility in mOldTopBarShow so the animation listener can interpolate
     * between the two.
     */
    private boolean onTopBarSwitch(String key, boolean show) {
        mOldTopBarShow = mNewTopBarShow;
        mNewTopBarShow = show;
        return false;
    }


    /**
     * fragment 的回退事件。
     */

    public IEventListener mChangeToolFragmentListener = new IEventListener() {

        // Unregisters itself first so it acts on one back event only, then makes the editing view
        // visible and drops the reference.
        @Override
        public boolean onEvent(String key, Object value) {
            EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", this);
            if (mEditingView != null) {
                mEditingView.setVisibility(View.VISIBLE);
                mEditingView = null;
            }
            return false;
        }
    };

    //新增文字时的事件。
    private IEventListener<TextModel> mAddTextListener = (key, value) -> {

        // Delegates view creation to the proxy for the new text model.
        mView.addTextView(value);
        return true;
    };


    /**
     * 新增图片贴纸时的事件。
     */
    private IEventListener<List<StickerViewState>> mAddImageListener = (key, value) -> {
        // The count lives in MemoryStorage and is checked before each sticker. With a count of 4
        // and three stickers, the first is added (count 5), the second triggers the limit toast
        // and the loop returns, so the third is never added.
        for (StickerViewState model : value) {
            if ((Integer) MemoryStorage.getInstance().get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT") >= 5) {
                //noinspection deprecation
                KwaiToast.error(getContext(), R.string.toast_sticker_reached_limit).show();
                return true;
            }
            MemoryStorage.getInstance().put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT",
                    (Integer) MemoryStorage.getInstance().get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT") + 1);
            mView.addStickerView(model);
        }
        return true;
    };

    /**
     * 编辑文字后，刷新对应文字框的图片与尺寸。
     */
    private IEventListener<TextModel> mEditTextListener = (key, value) -> {
        // The text view to refresh is the ScalableView child whose TextModel timestamp equals the
        // edited model's; the first match is updated and the loop stops.
        if (value != null) {
            for (int i = 0; i < mView.mView.getChildCount(); i++) {
                View child = mView.mView.getChildAt(i);
                if (child instanceof ScalableView) {
                    CropState childModel = ((ScalableView) child).getModel();
                    if (childModel instanceof TextModel && ((TextModel) childModel).timestamp == value.timestamp) {
                        // The matched view is made visible before its content is replaced.
                        child.setVisibility(View.VISIBLE);
                        try {
                            // The new bitmap is rendered first and the old one kept so it can be
                            // recycled after the swap.
                            Bitmap bitmap = mView.createTextBitmap(value);
                            Bitmap currentBitmap = ((ScalableView) child).getCurrentBitmap();
                            ((ScalableView) child).setContentImage(bitmap);
                            ((ScalableView) child).setModel(value);
                            // 用临时视图测量新内容的尺寸
                            ScalableView measureView = new ScalableView(mView.getContext());
                            measureView.setModel(value);
                            measureView.setContentImage(bitmap);
                            // A temporary centred wrap-content view with the new image is turned
                            // into a bitmap to get the unscaled content size; the child's size is
                            // that times the model scale, e.g. 200 by 80 at scale 1.5 gives 300 by
                            // 120.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            measureView.setLayoutParams(params);
                            Bitmap measuredBitmap = ViewBitmapUtils.getViewBitmap(measureView);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
                            layoutParams.height = (int) (measuredBitmap.getHeight() * value.scale);
                            layoutParams.width = (int) (measuredBitmap.getWidth() * value.scale);
                            child.setLayoutParams(layoutParams);
                            // Both bitmaps are recycled only after the child holds the new image
                            // and its new size.
                            currentBitmap.recycle();
                            measuredBitmap.recycle();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            mView.mView.removeView(child);
                            break;
                        }
                    }
                }
            }
        }
        // Runs whether or not a view was refreshed, so a later back event no longer reaches the
        // back-fragment listener.
        EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
        return true;
    };


    /**
     * 编辑模式变换动画，重新调整布局
     */
    private IEventListener<Float> mEditModeChangeAnimationListener = (key, value) -> {
        // Nothing is done when neither the bottom height nor the top-bar visibility has changed.
        float progress = value;
        if (mNewEditBottomContentHeight == mOldEditBottomContentHeight && mOldTopBarShow == mNewTopBarShow) {
            return false;
        }

        // At full progress the old top-bar state catches up, so later frames treat the top bar as
        // unchanged.
        if (progress == 1f) {
            mOldTopBarShow = mNewTopBarShow;
        }
        // Interpolates the bottom offset: tools bar 150, old 150, new 400 gives -125 at progress
        // 0.5 and -250 at progress 1.
        float translationY =
                mEditToolsBarHeight - mOldEditBottomContentHeight - (mNewEditBottomContentHeight - mOldEditBottomContentHeight) * progress;
        // An unchanged top bar adds 0 when shown and 1 when hidden; while it changes the factor
        // ramps, progress when hiding and 1 - progress when showing, and is multiplied by the top
        // bar height.
        float topBarOffset = mOldTopBarShow == mNewTopBarShow ? (mNewTopBarShow ? 0f : 1f) : (mNewTopBarShow ? 1f - progress : progress);
        float offsetY = topBarOffset * mTopBarHeight + translationY;
        // A missing canvas root counts as height 0. Example: canvas 1600 and offset -125 give an
        // available height of 1475.
        int canvasHeight = (mView.mCanvasRoot == null) ? 0 : mView.mCanvasRoot.getMeasuredHeight();
        float viewHeight = canvasHeight + offsetY;
        if ((progress == 0 || progress == 1)) {
            L.d("EditPreviewPresenter", "onEditModeChangeAnimation: " + ScreenSize.getScreenSize()[1] + "， " + canvasHeight + ", " + viewHeight + ", "
                    + mEditToolsBarHeight + ", " + mNewEditBottomContentHeight + ", " + mOldEditBottomContentHeight + ", " + progress + ", " + translationY);
        }
        // 按可用高度与屏幕宽度缩放画布，并垂直居中
        if (!(viewHeight <= 0f)) {
            int viewMeasuredHeight = mView.mView.getMeasuredHeight();
            int viewMeasuredWidth = mView.mView.getMeasuredWidth();
            int canvasMeasuredHeight = mView.mCanvasRoot.getMeasuredHeight();
            int screenWidth = ScreenSize.getScreenSize()[0];
            // All four sizes must be positive, otherwise an error is logged and the canvas keeps
            // its current scale and translation.
            if (viewMeasuredHeight > 0 && viewMeasuredWidth > 0 && canvasMeasuredHeight > 0 && screenWidth > 0) {
                mView.mView.setCurrentViewHeight(viewHeight);
                // The smaller of the height and width ratios is used so the canvas fits both ways:
                // 1475 over 1600 is 0.922 against 1080 over 1080 is 1.0, so the scale is 0.922.
                float heightScale = viewHeight * 1.0f / viewMeasuredHeight;
                float widthScale = screenWidth * 1.0f / viewMeasuredWidth;
                float scale;
                if (heightScale < widthScale) {
                    scale = heightScale;
                } else {
                    scale = widthScale;
                }
                mView.mCanvasRoot.setScaleX(scale);
                mView.mCanvasRoot.setScaleY(scale);
                // Centres the canvas in the available height and adds the bottom offset: (1600 -
                // 1475) / 2 - 125 = -62.5.
                float canvasTranslationY = (canvasMeasuredHeight - viewHeight) / 2.0f + translationY;
                if (progress == 0 || progress == 1) {
                    L.d("EditPreviewViewProxy", "adjust: " + translationY + "， " + canvasTranslationY + ", " + viewMeasuredHeight + "， " + viewMeasuredWidth
                            + ", " + canvasMeasuredHeight + "， " + screenWidth + ", " + heightScale + "， " + widthScale + ", " + scale + ", ");
                }
                mView.mCanvasRoot.setTranslationY(canvasTranslationY);
            } else {
                L.e("EditPreviewViewProxy", "error value, can't adjust!");
            }
        }
        return false;
    };

    /**
     * A negative height falls back to the tools bar height; the previous new value becomes old so
     * the next animation interpolates from it.
     */
    private IEventListener<Integer> mEditBottomContentHeightListener = (key, value) -> {
        mOldEditBottomContentHeight = mNewEditBottomContentHeight;
        mNewEditBottomContentHeight = value >= 0 ? value : mEditToolsBarHeight;
        return false;
    };

    /**
     * 隐藏或显示所有贴纸、文字框
     */
    private IEventListener<Object> mEditScalableViewShowHideListener = (key, value) -> {
        // Any key other than the hide key shows all views.
        if ("EVENT_EDIT_HIDE_ALL_SCALABLE_VIEW".equals(key)) {
            mView.hideAllViews();
        } else {
            mView.showAllViews();
        }
        return true;
    };

    /**
     * 禁止贴纸、文字框获取焦点
     */
    private IEventListener<Boolean> mEditDisFocusListener = (key, value) -> {
        // Passes the event value straight to setAllDisallowTouch on the proxy.
        mView.setAllDisallowTouch(value);
        return false;
    };
}
