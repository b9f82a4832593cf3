/*
 * Moves the sticker content panel along with the edit-mode switch animation. From onCreate to
 * onDestroy it listens for animation values, and on create it reads the container height from
 * resources and publishes it as the bottom content height.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerContentViewProxy;

public class StickerContentPresenter extends BasePresenter<StickerContentViewProxy> {
    /**
     * Kept in a field so that onDestroy unregisters the same listener instance that onCreate
     * registered.
     */
    private IEventListener<Float> mEditModeSwitchAnimationListener;
    private int mContentHeight;

    public StickerContentPresenter(StickerContentViewProxy viewProxy) {
        super(viewProxy);
        this.mEditModeSwitchAnimationListener = (s, f) -> applyTranslationY(s, f);
    }

    private boolean applyTranslationY(String str, Float f) {
        // The offset is height times (1 - value), truncated to int: height 600 with value 0.25
        // gives 450, value 1 gives 0 and value 0 gives the full 600.
        this.mView.mView.setTranslationY((int) (this.mContentHeight * (1 - f)));
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", this.mEditModeSwitchAnimationListener);
        this.mContentHeight = getContext().getResources().getDimensionPixelSize(R.dimen.edit_sticker_fragment_container_height);
        EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", this.mContentHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", this.mEditModeSwitchAnimationListener);
    }
}
