/*
 * Slides the crop content vertically while the edit mode switch animates. On create it registers
 * for animation values, then computes the content height as the crop container plus the bottom bar
 * and publishes that height. The listener is removed in onDestroy, so the registration lives
 * exactly as long as the presenter.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.viewproxy.EditCropContentViewProxy;

public class EditCropContentPresenter extends BasePresenter<EditCropContentViewProxy> {

  private int mContentHeight;

  public EditCropContentPresenter(EditCropContentViewProxy view) {
    super(view);
  }

  /**
   * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
   */
  private IEventListener<Float> mEditModeSwitchAnimationListener = this::updateTranslation;
  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", mEditModeSwitchAnimationListener);
    mContentHeight = getContext().getResources().getDimensionPixelSize(R.dimen.edit_crop_container_height) +
        getContext().getResources().getDimensionPixelSize(R.dimen.edit_bottom_bar_height);

    EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", mContentHeight);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", mEditModeSwitchAnimationListener);
  }

  private boolean updateTranslation(String s, Float animatedValue) {
    // Offset is height times (1 minus value): with a height of 400 px, 0 puts the content 400 px
    // down, 0.25 gives 300, and 1 gives 0.
    mView.mView.setTranslationY((int) (mContentHeight * (1 - animatedValue)));
    return false;
  }
}
