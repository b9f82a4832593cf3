/*
 * Drives the arrange tab. It pulls the shared preview controller and canvas edit model from
 * MemoryStorage and rebuilds the indicator views. It then drops the indicators that do not suit
 * the picture's aspect ratio, fills the scroll view and marks the model's current type as
 * selected. The same sequence reruns each time the tab is shown again, so the offered options
 * follow the current output size.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import java.util.Map;
import java.util.Set;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.indicator.ArrangeIndicator;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.viewproxy.ArrangeScrollViewProxy;

public class ArrangeScrollPresenter extends BasePresenter<ArrangeScrollViewProxy> {
  // *****************************
  // ****** Model data ***********
  public PreviewController mPreviewController;
  public CanvasEditModel mEditModel;
  // *****************************

  public ArrangeScrollPresenter(ArrangeScrollViewProxy lolitaEditView) {
    super(lolitaEditView);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    MemoryStorage.getInstance();
    // Both objects must already be stored under these keys; later calls dereference them without
    // null checks.
    mPreviewController = (PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    MemoryStorage.getInstance();
    mEditModel = (CanvasEditModel) MemoryStorage.get("CACHE_CANVAS_EDIT_MODEL");

    // initTypeViews runs first so applyAvailableTypes prunes a fresh map, and selection comes
    // last, after the model's type may have been corrected.
    mView.initTypeViews();
    applyAvailableTypes();
    mView.fillScrollView();
    selectCurrentType();
  }

  private void applyAvailableTypes() {
    // 画面宽高
    int expectVideoWidth = mPreviewController.getOutputWidth();
    int expectVideoHeight = mPreviewController.getOutputHeight();
    // 预览视图宽高比
    float previewNaturalRatio = mPreviewController.cropHolder.getMeasuredWidth() * 1.0F /
        (mPreviewController.cropHolder.getMeasuredHeight() * 1.0F);
    float expectNaturalRatio = expectVideoWidth * 1.0F / (expectVideoHeight * 1.0F);
    Map<ArrangeType, ArrangeIndicator> typeViewMap = mView.mTypeViewMap;
    // Pictures at least as wide as the preview keep FULL and the horizontal types, and a vertical
    // or missing type becomes HORIZONTAL_MID; narrower pictures keep FULL and the vertical types.
    if (expectNaturalRatio >= previewNaturalRatio) {
      typeViewMap.remove(ArrangeType.VERTICAL_LEFT);
      typeViewMap.remove(ArrangeType.VERTICAL_RIGHT);
      typeViewMap.remove(ArrangeType.VERTICAL_MID);
      if (mEditModel.arrangeType == ArrangeType.VERTICAL_LEFT
          || mEditModel.arrangeType == ArrangeType.VERTICAL_RIGHT
          || mEditModel.arrangeType == ArrangeType.VERTICAL_MID
          || mEditModel.arrangeType == null) {
        mEditModel.arrangeType = ArrangeType.HORIZONTAL_MID;
      }
    } else if (expectNaturalRatio < previewNaturalRatio) {
      typeViewMap.remove(ArrangeType.HORIZONTAL_MID);
      typeViewMap.remove(ArrangeType.HORIZONTAL_TOP);
      typeViewMap.remove(ArrangeType.HORIZONTAL_BOTTOM);
      if (mEditModel.arrangeType == ArrangeType.HORIZONTAL_MID
          || mEditModel.arrangeType == ArrangeType.HORIZONTAL_TOP
          || mEditModel.arrangeType == ArrangeType.HORIZONTAL_BOTTOM
          || mEditModel.arrangeType == null) {
        mEditModel.arrangeType = ArrangeType.VERTICAL_MID;
      }
    } else {
      typeViewMap.remove(ArrangeType.VERTICAL_LEFT);
      typeViewMap.remove(ArrangeType.VERTICAL_RIGHT);
      typeViewMap.remove(ArrangeType.VERTICAL_MID);
      typeViewMap.remove(ArrangeType.HORIZONTAL_MID);
      typeViewMap.remove(ArrangeType.HORIZONTAL_TOP);
      typeViewMap.remove(ArrangeType.HORIZONTAL_BOTTOM);
      mEditModel.arrangeType = ArrangeType.FULL;
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      // Re-initialising restores types removed on an earlier pass, so a changed ratio can offer a
      // different set.
      mView.initTypeViews();
      applyAvailableTypes();
      mView.fillScrollView();
      selectCurrentType();
    }
  }

  /**
   * Deselects each indicator still in the map; indicators already pruned are not touched.
   */
  public final void clearSelection() {
    Map<ArrangeType, ArrangeIndicator> typeViewMap = mView.mTypeViewMap;
    Set<ArrangeType> types = typeViewMap.keySet();
    for (ArrangeType item : types) {
      typeViewMap.get(item).setSelected(false);
    }
  }

  /**
   * Highlights the indicator keyed by the model's type; if that type was pruned from the map,
   * nothing ends up selected.
   */
  private void selectCurrentType() {
    clearSelection();
    if (mEditModel.arrangeType == null) {
      return;
    }
    Map<ArrangeType, ArrangeIndicator> typeViewMap = mView.mTypeViewMap;
    Set<ArrangeType> types = typeViewMap.keySet();
    for (ArrangeType item : types) {
      if (item == mEditModel.arrangeType) {
        typeViewMap.get(item).setSelected(true);
      }
    }
  }
}
