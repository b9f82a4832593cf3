/*
 * Drives the canvas background colour list. On creation it loads the preview controller and canvas
 * edit model from memory storage and builds the entries from the default palette. If a usable blur
 * thumbnail is cached, it adds an image entry at the head, then pushes the list to the view's
 * adapter. A thumbnail event replaces or inserts that head entry and redraws the list. A pick
 * marks the matching entry selected, applies it through BackgroundUpdater and logs it. The
 * listener is registered in onCreate and removed in onDestroy, and all selection code reads
 * mEditModel, so onCreate must run first.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.presenter;

import android.graphics.Bitmap;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.apply.BackgroundUpdater;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.viewproxy.ColorPickerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.palette.ColorPalette;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RoundRectBitmapDrawable;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RoundRectColorDrawable;

public class ColorPickerPresenter extends BasePresenter<ColorPickerViewProxy> implements ColorPickerAdapter.OnColorPickListener {

  private CanvasEditModel mEditModel;
  private PreviewController mPreviewController;
  /**
   * Holds the beans the adapter shows. Selection flags live on these objects, so copies of this
   * list still share them.
   */
  private List<ColorPickerBean> mColorPickerBeanList = new ArrayList<>();

  public ColorPickerPresenter(ColorPickerViewProxy view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_EDIT_COLOR_PICKER_GENERATE_THUMBNAIL", mGenerateThumbnailListener);

    mPreviewController = (PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
    mEditModel = (CanvasEditModel) MemoryStorage.getInstance().get("CACHE_CANVAS_EDIT_MODEL");
    mColorPickerBeanList.addAll(ColorPalette.getDefaultColors());
    if (MemoryStorage.getInstance().contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")) {
      Bitmap bitmap = (Bitmap) MemoryStorage.getInstance().get("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
      // A recycled bitmap cannot be drawn, so the image entry is added only for a live thumbnail.
      if (bitmap != null && !bitmap.isRecycled()) {
        mColorPickerBeanList.add(0,
            new ColorPickerBean(new RoundRectBitmapDrawable(bitmap), ColorPickerBean.Type.IMAGE));
      }
    }

    KwaiDiffUtil
        .Instance
        .newIns()
        .calculateDiffInnerItemAndUpdate(mView.mColorPickerAdapter, mColorPickerBeanList)
        .dispatchUpdatesToAdapter();
    // Runs after the list is complete, so the model's saved choice is matched against every entry,
    // including the image one.
    syncSelectedBean();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_COLOR_PICKER_GENERATE_THUMBNAIL", mGenerateThumbnailListener);
  }

  // Replaces the blurred-image entry at the head of the list once a new thumbnail is cached.
  private IEventListener mGenerateThumbnailListener = (key, data) -> {
    if (MemoryStorage.getInstance().contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")) {
      Bitmap bitmap = (Bitmap) MemoryStorage.getInstance().get("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
      if (bitmap != null && !bitmap.isRecycled()) {

        // Dropping an existing image entry first keeps at most one image entry, always at index 0,
        // across repeated events.
        if (mColorPickerBeanList.size() > 0
            && mColorPickerBeanList.get(0).type == ColorPickerBean.Type.IMAGE) {
          mColorPickerBeanList.remove(0);
        }
        mColorPickerBeanList.add(0,
            new ColorPickerBean(new RoundRectBitmapDrawable(bitmap), ColorPickerBean.Type.IMAGE));
      }
    }
    // Selection is re-synced even when no new thumbnail was found, and then the whole list is
    // handed back to the adapter and redrawn.
    syncSelectedBean();
    ColorPickerAdapter adapter = mView.mColorPickerAdapter;
    adapter.setInnerItemDataList(mColorPickerBeanList);
    adapter.notifyDataSetChanged();
    return false;
  };

  private void syncSelectedBean() {
    // The copy holds the same bean objects, so setting selected below marks the entry in
    // mColorPickerBeanList itself.
    List<ColorPickerBean> data = new ArrayList<>(mColorPickerBeanList);
    ColorPickerBean target = mEditModel.backgroundColor;
    if (target == null || target.type == ColorPickerBean.Type.UNSELECTED) {
      // With nothing chosen, the first default palette colour becomes the target.
      target = ColorPalette.getDefaultColors().get(0);
    }
    // indexOf compares with equals, and when nothing matches, index 0 is used. For example, with
    // the list [image, c1, c2] and a model colour not in it, index goes from -1 to 0, the image
    // entry is selected and it is written back to the model.
    int index = data.indexOf(target);
    if (index < 0 || index >= data.size()) {
      index = 0;
    }
    target = data.get(index);
    target.selected = true;
    // The model ends up holding the list's own instance rather than the bean it stored before.
    mEditModel.backgroundColor = target;
  }

  @Override
  public final void onColorPicked(ColorPickerBean bean) {
    List<ColorPickerBean> colorPickerBeans = new ArrayList<>(mColorPickerBeanList);
    // Every flag is cleared first and set again only on entries equal to the pick, so no earlier
    // selection survives.
    for (ColorPickerBean r : colorPickerBeans) {
      r.selected = false;
      if (r.equals(bean)) {
        r.selected = true;
      }
    }

    BackgroundUpdater.applyBackground(bean, mEditModel, mPreviewController);
    mView.mColorPickerAdapter.notifyDataSetChanged();
    // Colour entries are logged as their decimal int, for example Color.WHITE as "-1". Bitmap
    // entries are logged as "blur" and anything else as "unselected".
    if (bean.icon instanceof RoundRectColorDrawable) {
      EditEventLogger.logBackgroundColor(
          mPreviewController.isVideoSource(),
          "" + ((RoundRectColorDrawable) bean.icon).color);
    } else if (bean.icon instanceof RoundRectBitmapDrawable) {
      EditEventLogger.logBackgroundColor(mPreviewController.isVideoSource(), "blur");
    } else {
      EditEventLogger.logBackgroundColor(mPreviewController.isVideoSource(), "unselected");
    }
  }

}
