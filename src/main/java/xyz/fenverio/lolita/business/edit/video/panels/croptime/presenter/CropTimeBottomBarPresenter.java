/*
 * Handles the crop-time bar actions by publishing events. Cancel and back-press exit, and confirm
 * publishes a separate event. onCreate takes the shared preview controller from the memory cache.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimeTopBarViewProxy;

public class CropTimeBottomBarPresenter extends BasePresenter<CropTimeTopBarViewProxy> {
    private PreviewController mPreviewController;

    public CropTimeBottomBarPresenter(CropTimeTopBarViewProxy proxy) {
        super(proxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MemoryStorage.getInstance();
        // The controller is stored under this key and cast straight to PreviewController.
        mPreviewController = (PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    }

    public static void exitCropTime() {
        // The cancel event goes out before the back-navigation event, so listeners drop the crop
        // before the fragment is popped.
        EventPublish.publish("EVENT_EDIT_CROP_TIME_CANCEL");
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitCropTime();
    }

    /**
     * This method is static and needs no presenter instance; it only publishes the confirm event.
     */
    public static void confirmCrop() {
        EventPublish.publish("EVENT_EDIT_CROP_TIME_CONFIRM");
    }
}
