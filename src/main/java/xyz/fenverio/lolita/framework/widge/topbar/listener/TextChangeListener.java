/*
 * Callback interface that receives the changed text as a String.
 */
package xyz.fenverio.lolita.framework.widge.topbar.listener;

public interface TextChangeListener {
    void onTextChanged(String text);
}
