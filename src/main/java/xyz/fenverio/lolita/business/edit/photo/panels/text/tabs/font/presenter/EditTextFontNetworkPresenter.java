/*
 * Controls the network error view of the font panel; EditTextFontLoadDataPresenter shows or hides
 * it around each first-page fetch.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontNetworkViewProxy;

public class EditTextFontNetworkPresenter extends BasePresenter<EditTextFontNetworkViewProxy> {
    public EditTextFontLoadDataPresenter mLoadDataPresenter;

    public EditTextFontNetworkPresenter(EditTextFontNetworkViewProxy view) {
        super(view);
    }

    public final void setErrorVisible(boolean visible) {
        mView.setViewVisible(visible);
    }

}
