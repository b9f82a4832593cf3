/*
 * On create, the presenter reads the shared preview controller and canvas edit model from memory
 * storage by key. It then mirrors the model's stored ratioMode in the view: mode 0 selects
 * keep-original, and the other known modes clear the selection before marking one ratio button.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.viewproxy.RatioGroupViewProxy;

public class RatioGroupPresenter extends BasePresenter<RatioGroupViewProxy> {
  public PreviewController mPreviewController;
  public CanvasEditModel mEditModel;

  public RatioGroupPresenter(RatioGroupViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    MemoryStorage.getInstance();
    mPreviewController =
        (PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    MemoryStorage.getInstance();
    mEditModel =
        (CanvasEditModel) MemoryStorage.get("CACHE_CANVAS_EDIT_MODEL");

    // mEditModel must already be stored under its key, or this dereference throws a
    // NullPointerException.
    switch (mEditModel.ratioMode) {
      // Mode numbers do not follow button order: 1 is 1:1, 5 is 3:4, 2 is 4:5, 4 is 9:16 and 3 is
      // 16:9.
      case 0: {
        mView.selectKeepOrigin();
        break;
      }
      case 1: {
        mView.clearSelection();
        mView.mRatio1_1.setSelected(true);
        break;
      }
      case 5: {
        mView.clearSelection();
        mView.mRatio3_4.setSelected(true);
        break;
      }
      case 2: {
        mView.clearSelection();
        mView.mRatio4_5.setSelected(true);
        break;
      }
      case 4: {
        mView.clearSelection();
        mView.mRatio9_16.setSelected(true);
        break;
      }
      case 3: {
        mView.clearSelection();
        mView.mRatio16_9.setSelected(true);
        break;
      }
      // Any other mode leaves the view's selection as it was.
      default: {
        break;
      }
    }
  }


}
