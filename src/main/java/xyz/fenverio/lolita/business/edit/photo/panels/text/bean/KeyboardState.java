/*
 * Pairs a keyboard height with whether the keyboard is shown, sent as the payload of keyboard
 * events.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

public final class KeyboardState {
    public int keyboardHeight;
    public boolean keyboardShown;

    public KeyboardState(int keyboardHeight, boolean keyboardShown) {
        this.keyboardHeight = keyboardHeight;
        this.keyboardShown = keyboardShown;
    }
}
