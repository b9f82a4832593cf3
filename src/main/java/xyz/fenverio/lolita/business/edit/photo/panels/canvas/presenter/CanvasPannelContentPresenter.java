/*
 * Slides the canvas content view in step with the edit-mode switch animation. onCreate reads the
 * content height, publishes it, and subscribes to the animation progress. onDestroy unsubscribes.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.viewproxy.CanvasPannelContentViewProxy;

public class CanvasPannelContentPresenter extends BasePresenter<CanvasPannelContentViewProxy> {

  /**
   * Kept in a field so that unRegister receives the exact instance that register received.
   */
  private IEventListener<Float> mEditModeSwitchAnimationListener =
          (key, value) -> applyAnimationValue(key, value);
  private int mContentHeight;

  public CanvasPannelContentPresenter(CanvasPannelContentViewProxy view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", mEditModeSwitchAnimationListener);
    mContentHeight = getContext().getResources().getDimensionPixelSize(R.dimen.edit_canvas_pannel_content_height);
    EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", mContentHeight);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", mEditModeSwitchAnimationListener);
  }

  private boolean applyAnimationValue(String eventKey, Float value) {
    // Worked example with a height of 300: value 0 gives 300 (pushed fully down), 0.25 gives 225,
    // and 1 gives 0 (in place).
    mView.mView.setTranslationY((int) (mContentHeight * (1 - value)));
    return false;
  }
}
