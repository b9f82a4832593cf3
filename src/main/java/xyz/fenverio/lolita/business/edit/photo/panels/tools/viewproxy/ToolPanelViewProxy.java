/*
 * Binds the six tool bar buttons and handles their clicks. Each click publishes a forward event
 * carrying a BottomParamWrapper that names the chosen tool, except brush, which only logs. Each
 * click then logs a click event whose page id depends on whether the cached edit controller holds
 * a video source. The presenter reads the public crop-time button to set its visibility, and the
 * crop handler reads the presenter's file path.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.tools.viewproxy;

import android.os.Bundle;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.presenter.ToolPanelPresenter;
import xyz.fenverio.lolita.framework.color.ClickThrottle;

public class ToolPanelViewProxy extends ViewProxy<ToolPanelPresenter, View> {

  private View mCanvasBtn;
  private View mStickerBtn;
  private View mBrushBtn;
  private View mTextBtn;
  private View mCropBtn;

  /**
   * Public so the presenter can show it only for video sources and hide it otherwise.
   */
  public View mCropTimeBtn;

  public ToolPanelViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  /**
   * setListener attaches to these fields, so the views must be found before it runs.
   */
  @Override
  public void findViews() {
    mCanvasBtn = findViewById(R.id.edit_tools_bar_canvas);
    mStickerBtn = findViewById(R.id.edit_tools_bar_sticker);
    mBrushBtn = findViewById(R.id.edit_tools_bar_brush);
    mTextBtn = findViewById(R.id.edit_tools_bar_text);
    mCropBtn = findViewById(R.id.edit_tools_bar_crop);
    mCropTimeBtn = findViewById(R.id.edit_tools_bar_crop_time);
  }

  @Override
  public void setListener() {
    ClickThrottle.setThrottledClickListener(mCanvasBtn, this::onCanvasClick);
    ClickThrottle.setThrottledClickListener(mStickerBtn, this::onStickerClick);
    ClickThrottle.setThrottledClickListener(mBrushBtn, this::onBrushClick);
    ClickThrottle.setThrottledClickListener(mTextBtn, this::onTextClick);
    ClickThrottle.setThrottledClickListener(mCropBtn, this::onCropClick);
    ClickThrottle.setThrottledClickListener(mCropTimeBtn, this::onCropTimeClick);
  }

  private void onCanvasClick(View view) {
    EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomParamWrapper(BottomTool.Canvas));
    // This re-reads and casts the cached controller with no null check, so a click assumes the
    // controller is still cached.
    final boolean isCropTime = ToolPanelPresenter.isCropTimeEnabled();
    // All handlers log with type 1 and element type 1. Only the page, chosen by the video check,
    // and the action name differ.
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(isCropTime))
        .elementPackageType(1)
        .elementPackageAction2("CANVAS_BUTTON")
        .log();
  }

  private void onStickerClick(View view) {
    EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomParamWrapper(BottomTool.Sticker));
    final boolean isCropTime = ToolPanelPresenter.isCropTimeEnabled();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(isCropTime))
        .elementPackageType(1)
        .elementPackageAction2("CLICK_ICON_STICKER_TAB")
        .log();
  }

  /**
   * Unlike the other buttons, no forward event is published here; the click is only logged.
   */
  private void onBrushClick(View view) {
    final boolean isCropTime = ToolPanelPresenter.isCropTimeEnabled();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(isCropTime))
        .elementPackageType(1)
        .elementPackageAction2("BRUSH_BUTTON")
        .log();
  }

  private void onTextClick(View view) {
    EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomParamWrapper(BottomTool.Text));
    final boolean isCropTime = ToolPanelPresenter.isCropTimeEnabled();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(isCropTime))
        .elementPackageType(1)
        .elementPackageAction2("TEXT_BUTTON")
        .log();
  }

  /**
   * Video sources open the video-frame crop. Other sources open the plain crop tool with the
   * source path under "file_path". That path is the presenter's mFilePath, which stays null if
   * onCreate found no cached controller.
   */
  private void onCropClick(View view) {
    final ToolPanelPresenter presenter = this.mPresenter;
    if (ToolPanelPresenter.isCropTimeEnabled()) {
      EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", BottomParamWrapper.createCropVideoFrame());
    } else {
      final Bundle args = new Bundle();
      args.putString("file_path", presenter.mFilePath);
      EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", new BottomParamWrapper(BottomTool.Crop, args));
    }
    // The same check as the branch above, so the logged page matches the crop mode that was
    // opened.
    final boolean isCropTime = ToolPanelPresenter.isCropTimeEnabled();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(isCropTime))
        .elementPackageType(1)
        .elementPackageAction2("CROP_BUTTON")
        .log();
  }

  /**
   * The presenter shows this button only for video sources, so while the same controller stays
   * cached the page id here is computed with true.
   */
  private void onCropTimeClick(View view) {
    EventPublish.publish("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", BottomParamWrapper.createCropTime());
    final boolean isCropTime = ToolPanelPresenter.isCropTimeEnabled();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(EditEventLogger.pageId(isCropTime))
        .elementPackageType(1)
        .elementPackageAction2("TRIM_BUTTON")
        .log();
  }
}
