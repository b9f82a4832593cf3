/*
 * Drives the crop panel's bottom bar. On create it sets the bar title and reads the shared preview
 * controller and canvas model from in-memory storage under fixed keys. Back presses, and the
 * static helper, publish the same event that returns to the editing tool panel.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropBottomViewProxy;

public class EditCropBottomPresenter extends BasePresenter<EditCropBottomViewProxy> {

  /**
   * Null until onCreate runs, and still null if nothing was cached under the key.
   */
  public PreviewController mPreviewController;
  public CanvasEditModel mEditModel;

  public EditCropImagePresenter mCropImagePresenter;

  public EditCropBottomPresenter(EditCropBottomViewProxy view, EditCropImagePresenter presenter) {
    super(view);
    mCropImagePresenter = presenter;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mView.mEditBottomBarAdapter.setCenterTextStr(getString(R.string.edit_crop_tools_text));
    mPreviewController = MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
    mEditModel = MemoryStorage.getInstance().get("CACHE_CANVAS_EDIT_MODEL");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

  /**
   * Lets code without a presenter instance leave the crop panel the same way onBackPressed does.
   */
  public static void backToToolFragment() {
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

}
