/*
 * Handles back presses for the sticker bottom bar by running the base handling first and then
 * publishing EVENT_EDIT_TOOL_BACK_FRAGMENT.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerBottomBarViewProxy;

public class StickerBottomBarPresenter extends BasePresenter<StickerBottomBarViewProxy> {
    public StickerSelectedPresenter mStickerSelectedPresenter;

    public StickerBottomBarPresenter(StickerBottomBarViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        postBackFragmentEvent();
    }

    /**
     * Static and stateless, so the back event can be published without a presenter instance.
     */
    public static void postBackFragmentEvent() {
        EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
    }
}
