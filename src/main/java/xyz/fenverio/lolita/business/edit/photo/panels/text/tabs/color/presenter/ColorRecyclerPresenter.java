/*
 * Drives the color swatch row for text editing. On creation it takes the text view shared through
 * MemoryStorage, fills its view proxy's adapter with the default palette and marks the swatch
 * whose color matches the text. When a swatch is picked, it moves the selection to that swatch,
 * recolors the text and logs a click event. The event carries the chosen color and a page id that
 * depends on whether the shared edit controller has a video source.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.palette.ColorPalette;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RoundRectColorDrawable;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRecyclerViewProxy;

public class ColorRecyclerPresenter extends BasePresenter<ColorRecyclerViewProxy> implements
    ColorPickerAdapter.OnColorPickListener {

  /**
   * Holds the palette given to the adapter; both methods mark selection on the beans of this list.
   */
  private List<ColorPickerBean> mPickerBeanList;
  /**
   * Read from MemoryStorage in onCreate; onColorPicked recolors it only when it is not null.
   */
  private AutoResizeEditText mEditText;

  public ColorRecyclerPresenter(ColorRecyclerViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    MemoryStorage.getInstance();
    mEditText = (AutoResizeEditText) MemoryStorage.get("CACHE_EDIT_TEXT_VIEW_INSTANCE");
    mPickerBeanList = ColorPalette.getDefaultColors();
    mView.mColorPickerAdapter.setInnerItemDataList(mPickerBeanList);
    mView.mColorPickerAdapter.notifyDataSetChanged();

    // The copied list still holds the same bean objects, so setting selected here changes the
    // beans the adapter shows. The loop marks the first swatch whose int color equals the text's
    // current color and then stops.
    List<ColorPickerBean> newBeans = new ArrayList<>(mPickerBeanList);
    int currentColor = mEditText.getCurrentTextColor();
    for (ColorPickerBean bean : newBeans) {
      if (((RoundRectColorDrawable) bean.icon).color
          == currentColor) {
        bean.selected = true;
        break;
      }
    }
    mView.mColorPickerAdapter.notifyDataSetChanged();
  }

  @Override
  public final void onColorPicked(ColorPickerBean pickerBean) {
    List<ColorPickerBean> newBeans = new ArrayList<>(mPickerBeanList);
    // Every bean is cleared and only the one equal to the picked bean is set again, so at most one
    // swatch stays selected.
    for (ColorPickerBean bean : newBeans) {
      bean.selected = false;
      if (bean.equals(pickerBean)) {
        bean.selected = true;
      }
    }
    mView.mColorPickerAdapter.notifyDataSetChanged();
    if (mEditText != null) {
      mEditText.setTextColor(((RoundRectColorDrawable) pickerBean.icon).color);
    }
    MemoryStorage.getInstance();
    PreviewController previewController = (PreviewController) MemoryStorage
        .get("CACHE_EDIT_SDK_CONTROLLER");
    boolean isVideo = previewController.isVideoSource();
    // The color int is logged as a signed decimal string; for example, opaque red 0xFFFF0000
    // becomes "-65536".
    String color = "" + ((RoundRectColorDrawable) pickerBean.icon).color;
    JsonObject params = new JsonObject();
    params.addProperty("color", color);
    ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().type(1)
        .urlPackagePage(EditEventLogger.pageId(isVideo)).elementPackageType(1)
        .urlPackageParams(new Gson().toJson(params)).elementPackageAction2("WORD_COLOR")).log();
  }
}
