/*
 * Builds the list entry for the system font: flagged as default, with id "-1" and an empty name,
 * and already marked Downloaded so no file is fetched for it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

import android.support.annotation.Keep;

@Keep
public class DefaultFontBean extends FontBean {
    public DefaultFontBean() {
        super();
        isDefault = true;
        id = "-1";
        fontName = "";
        mDownloadStatus = DownloadStatus.Downloaded;
    }
}
