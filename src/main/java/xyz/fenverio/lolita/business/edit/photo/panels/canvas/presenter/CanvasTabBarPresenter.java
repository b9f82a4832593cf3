/*
 * Drives the canvas tab bar: it switches among the ratio, background and arrange child fragments,
 * and it snapshots the canvas model so that back can undo the changes. It also prepares a blurred
 * thumbnail for the background picker. State is shared through MemoryStorage keys: the preview
 * controller, the live CanvasEditModel and the cached blur bitmap. onCreate must run before
 * restoreEditModel, because onCreate sets mOriginEditModel and mPreviewController.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.velbeno.gifshow.log.utils.SafeTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.bean.CanvasTab;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.ArrangeFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.BackgroundFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.apply.BackgroundUpdater;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.RatioFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.helper.RatioHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasTabBarViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.video.frame.FrameProcessor;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.image.ImageCompressor;

public class CanvasTabBarPresenter extends BasePresenter<CanvasTabBarViewProxy> {

    /**
     * The snapshot taken in onCreate. restoreEditModel compares the live model against it and
     * writes it back when they differ.
     */
    CanvasEditModel mOriginEditModel;
    /**
     * Maps each tab to the fragment class that switchTab instantiates by reflection.
     */
    private Map<CanvasTab, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();

    public PreviewController mPreviewController;
    /**
     * The fragment shown last, which the next switch hides.
     */
    private BaseFragment mCurrentFragment;

    public CanvasTabBarPresenter(CanvasTabBarViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Filled before switchTab below, which looks up the fragment class in this map.
        mFragmentMap.clear();
        mFragmentMap.put(CanvasTab.Ratio, RatioFragment.class);
        mFragmentMap.put(CanvasTab.Background, BackgroundFragment.class);
        mFragmentMap.put(CanvasTab.Arrange, ArrangeFragment.class);
        // Selects the Ratio tab in the bar and shows its fragment, so the UI and the content both
        // start on Ratio.
        mView.selectRatioTab();
        switchTab(CanvasTab.Ratio);

        mPreviewController = (PreviewController) MemoryStorage.getInstance()
                .get("CACHE_EDIT_SDK_CONTROLLER");
        // copy gives a separate object, so later field changes on the cached model show up as
        // inequality in restoreEditModel. backgroundColor is still the same shared instance.
        mOriginEditModel = ((CanvasEditModel) MemoryStorage.getInstance()
                .get("CACHE_CANVAS_EDIT_MODEL")).copy();
        // 生成一张原始图片的blur缩略图，已有可用的缓存时跳过
        if (MemoryStorage.getInstance().contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")) {
            Bitmap bitmap = (Bitmap) MemoryStorage.getInstance().get("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
            // A cached bitmap is reused only if it is non-null and not recycled. Otherwise the
            // code falls through and regenerates it.
            if (bitmap != null && !bitmap.isRecycled()) {
                return;
            }
        }

        // A video source first has a frame exported at project size, and that frame is then
        // compressed. An image source compresses its source path directly.
        if (mPreviewController.isVideoSource()) {
            FrameProcessor.requestThumbnail(mPreviewController, mPreviewController.getProjectWidth(),
                    mPreviewController.getProjectHeight(), "color_picker",
                    new ThumbnailGenerator2.ThumbnailListener() {
                        @Override
                        public void onThumbnail(PreviewController previewController, Object o, int i, long l, double p) {
                            String file = (String) o;
                        }

                        @Override
                        public void onThumbnails(PreviewController previewController, List list, double v) {
                            // Only the first path is used. An empty list produces no blur
                            // thumbnail and publishes no event.
                            if (list.size() > 0) {
                                String testOutputPath = (String) list.get(0);
                                generateThumbnail(testOutputPath);
                            }
                        }
                    });
        } else {
            generateThumbnail(mPreviewController.sourcePath);
        }
    }

    /**
     * Compresses the input to a fixed temp JPEG sized to the color picker board, loads it
     * asynchronously, and blurs it with RenderScript. It then caches the blurred bitmap and
     * publishes an event with no payload. A load error is swallowed, so nothing is cached and no
     * event fires.
     */
    static void generateThumbnail(String inputFile) {
        final File tmpFile = new File(CacheDirs.getTempDir(), "color_picker_thumb_image.jpg");
        // Every call writes to the same file name, so the stale output is deleted first.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        Context context = ContextProvider.getContext();
        ImageCompressor.SingletonHolder.INSTANCE.compress(
                new File(inputFile), tmpFile,
                context.getResources().getDimensionPixelSize(R.dimen.pick_color_board_width),
                context.getResources().getDimensionPixelSize(R.dimen.pick_color_board_height),
                50,
                new ImageCompressor.CompressCallback() {
                    @Override
                    public void onCompressed(File newFile) {
                        FileUtils2.BitmapUtils.loadBitmapAsync(newFile, new FileUtils2.BitmapUtils.Callback<Bitmap>() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {

                                RenderScript rs = RenderScript.create(context);
                                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                // The output bitmap matches the input size. The blur writes into
                                // tmpOut, and copyTo then moves the pixels back into outBitmap.
                                // ScriptIntrinsicBlur accepts a radius above 0 and up to 25.
                                Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
                                Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
                                //设置渲染的模糊程度
                                blurScript.setRadius(20f);
                                //设置blurScript对象的输入内存
                                blurScript.setInput(tmpIn);
                                //将输出数据保存到输出内存中
                                blurScript.forEach(tmpOut);
                                tmpOut.copyTo(outBitmap);
                                // Stored under the key that onCreate checks, so later onCreate
                                // calls can skip regeneration.
                                MemoryStorage.getInstance().put(
                                        "CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL",
                                        outBitmap
                                );
                                // Carries no payload; listeners read the bitmap from
                                // MemoryStorage.
                                EventPublish.publish("EVENT_EDIT_COLOR_PICKER_GENERATE_THUMBNAIL");
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                }
        );
    }


    /**
     * Does nothing without an attached fragment. It hides the current fragment, then either shows
     * the fragment found by tag or creates one from mFragmentMap through its no-arg constructor
     * and adds it under that tag. Any exception, for example from newInstance, is printed and the
     * transaction is never committed.
     */
    public final void switchTab(CanvasTab contentType) {
        BaseFragment parentFragment = getAttachFragment();
        if (parentFragment == null) {
            return;
        }
        try {
            FragmentManager supportFragmentManager = parentFragment.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            // The tag is the enum name, e.g. "Ratio", so a fragment added once is found again on
            // later switches and is not recreated.
            Fragment tagFragment = supportFragmentManager.findFragmentByTag(contentType.name());
            if (mCurrentFragment != null) {
                // Switching Ratio to Arrange hides Ratio and adds Arrange; switching back hides
                // Arrange and shows the existing Ratio.
                fragmentTransaction.hide(mCurrentFragment);
            }
            if (tagFragment == null) {
                Class fragmentClazz = mFragmentMap.get(contentType);
                tagFragment = (Fragment) fragmentClazz.newInstance();
                fragmentTransaction.add(R.id.canvas_fragment_container, tagFragment, contentType.name());
            } else {
                fragmentTransaction.show(tagFragment);
            }
            // Remembered so that the next switchTab passes it to fragmentTransaction.hide.
            mCurrentFragment = (BaseFragment) tagFragment;
            // commit schedules the transaction; the hide and show are applied later by the
            // FragmentManager.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the same back event that restoreEditModel publishes first.
     */
    public static void publishToolBack() {
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }

    /**
     * Always publishes the back event first. Only when the snapshot differs from the cached model
     * does it reapply the ratio, the background (if non-null) and the arrangement from the
     * snapshot. The arrangement runs later, posted to cropHolder. Finally the snapshot goes back
     * into the cache.
     */
    public final void restoreEditModel() {
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
        CanvasEditModel model = (CanvasEditModel) MemoryStorage.getInstance()
                .get("CACHE_CANVAS_EDIT_MODEL");


        // A null cached model also counts as different, since equals(null) returns false, so the
        // snapshot is reapplied in that case too.
        if (!mOriginEditModel.equals(model)) {
            RatioHelper.modifyRatio(mOriginEditModel.ratio,
                    mOriginEditModel.ratioLabel, mOriginEditModel.ratioMode,
                    mOriginEditModel, mPreviewController);


            // 背景变换
            ColorPickerBean backgroundColor = mOriginEditModel.backgroundColor;
            if (backgroundColor != null) {
                BackgroundUpdater.applyBackground(backgroundColor, mOriginEditModel, mPreviewController);
            }

            // 排列复原
            mPreviewController.cropHolder.post(new SafeTask() {
                @Override
                public void execute() {
                    ArrangeLayout.applyArrange(mOriginEditModel.arrangeType, mOriginEditModel, mPreviewController);
                }
            });
            // The snapshot instance itself becomes the cached model, so any later edit to the
            // cached model also changes mOriginEditModel.
            MemoryStorage.getInstance().put("CACHE_CANVAS_EDIT_MODEL", mOriginEditModel);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every back press runs the restore, undoing the canvas edits made since onCreate.
        restoreEditModel();
    }
}
