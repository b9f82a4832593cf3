/*
 * Relays keyboard measurements onto the event bus for the bottom bar to react to.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.KeyboardState;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextRootViewProxy;

public class EditTextRootPresenter extends BasePresenter<EditTextRootViewProxy> {
    public EditTextRootPresenter(EditTextRootViewProxy viewProxy) {
        super(viewProxy);
    }

    /**
     * Logs the values and wraps them in a KeyboardState for the height-changed event; being
     * static, it needs no presenter instance.
     */
    public static void publishKeyboardState(int keyboardHeight, boolean isKeyBoardShown) {
        L.i("EditTextRootPresenter", "keyboardHeight:" + keyboardHeight + "  isKeyBoardShown:" + isKeyBoardShown);
        EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED", new KeyboardState(keyboardHeight, isKeyBoardShown));
    }
}
