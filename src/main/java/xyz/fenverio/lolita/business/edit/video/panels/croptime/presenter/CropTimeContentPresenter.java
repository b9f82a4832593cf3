/*
 * Slides the crop-time content panel in step with the edit-mode switch animation. It also
 * announces the panel's height to listeners. onCreate registers for animation values, reads the
 * height and then publishes it, and onDestroy unregisters the listener.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimeContentViewProxy;

public class CropTimeContentPresenter extends BasePresenter<CropTimeContentViewProxy> {
    private int mContentHeight;

    public CropTimeContentPresenter(CropTimeContentViewProxy proxy) {
        super(proxy);
    }

    private boolean onAnimationValueChanged(String event, Float value) {
        // An animation value of 1 leaves the panel at rest and 0 pushes it down by its full
        // height. With a height of 300 px and a value of 0.25, the panel is translated by
        // (int)(300 × 0.75) = 225 px.
        mView.mView.setTranslationY((int) (mContentHeight * (1 - value)));
        return false;
    }

    /**
     * The listener is held in a field so that onDestroy unregisters the same instance that
     * onCreate registered.
     */
    private IEventListener<Float> mEditModeSwitchAnimationListener = (event, value) ->
            onAnimationValueChanged(event, value);

    @Override
    public void onCreate() {
        super.onCreate();

        EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE",
                mEditModeSwitchAnimationListener);

        // The height must be read before the publish below, since listeners receive this value.
        mContentHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.edit_crop_time_container_height);
        EventPublish.publish(
                "EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED", mContentHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops animation events from moving a view that has been torn down.
        EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE",
                mEditModeSwitchAnimationListener);
    }
}
