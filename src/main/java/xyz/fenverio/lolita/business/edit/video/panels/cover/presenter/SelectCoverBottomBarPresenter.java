/*
 * Records the latest cover choice in static fields, taken from EVENT_COVER_SET_PREVIEW, so other
 * code can read coverPath and coverOffsetX. It also sets the bottom bar title.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.CoverParams;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.SelectCoverBottomBarViewProxy;

public class SelectCoverBottomBarPresenter extends BasePresenter<SelectCoverBottomBarViewProxy> {


  private IEventListener mDragSelectPreviewPhotoListener = (eventName, data) -> onCoverPreviewSet(eventName, data);
  /**
   * These fields are static, so all instances share them. onCreate clears them.
   */
  public static String coverPath;
  public  static float coverOffsetX = Float.MIN_VALUE;


  public SelectCoverBottomBarPresenter(SelectCoverBottomBarViewProxy viewProxy) {
    super(viewProxy);
  }

  private static boolean onCoverPreviewSet(String eventName, Object object) {
    CoverParams coverParams = (CoverParams) object;
    coverPath = coverParams.coverPath;
    coverOffsetX = coverParams.offsetX;
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Clearing them here keeps a choice from an earlier screen from carrying over; Float.MIN_VALUE
    // again means no offset.
    coverPath = null;
    coverOffsetX = Float.MIN_VALUE;
    mView.mEditBottomBarAdapter.setCenterTextStr(getString(R.string.upload_select_cover));
    EventPublish.register("EVENT_COVER_SET_PREVIEW", mDragSelectPreviewPhotoListener);
  }


  /**
   * Publishes the pop event with no data attached.
   */
  public static void popEditVideo() {
    EventPublish.publish("EVENT_EDIT_VIDEO_POP");
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_COVER_SET_PREVIEW", mDragSelectPreviewPhotoListener);
  }
}
