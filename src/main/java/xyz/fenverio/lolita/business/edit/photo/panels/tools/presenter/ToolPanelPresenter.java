package xyz.fenverio.lolita.business.edit.photo.panels.tools.presenter;

import android.view.View;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.edit.photo.panels.tools.viewproxy.ToolPanelViewProxy;

public class ToolPanelPresenter extends BasePresenter<ToolPanelViewProxy> {

  public String mFilePath;

  public ToolPanelPresenter(ToolPanelViewProxy proxy) {
    super(proxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Expects the edit SDK's PreviewController cached under this key; any other type fails the
    // cast.
    PreviewController controller =
        ((PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER"));
    // None is cached when the file failed to load; the editor is finishing then.
    if (controller == null) {
      return;
    }
    mFilePath = controller.sourcePath;
    final ToolPanelViewProxy view = getView();
    boolean enableCrop = isCropTimeEnabled();
    // The trim button is shown only for video sources, so photos never reach its click handler.
    view.mCropTimeBtn.setVisibility(enableCrop ? View.VISIBLE : View.GONE);
  }

  /**
   * Re-reads the shared controller on every call rather than caching the flag.
   */
  public static boolean isCropTimeEnabled() {
    PreviewController controller =
        ((PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER"));
    return controller.isVideoSource();
  }
}
