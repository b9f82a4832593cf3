/*
 * Footer item of the font list that tells the adapter whether the load-more spinner shows;
 * resetFooter posts it with false.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

import android.support.annotation.Keep;

@Keep
public class FontLoadMoreBean {
    private boolean isLoading;

    public FontLoadMoreBean(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isLoading() {
        return isLoading;
    }
}
