/*
 * Holds one font entry read by Gson from the list response (id, name, file URL, preview image
 * URL). It also holds client-side state: whether it is the default font, whether it is selected,
 * and its download status. Equality and hashing use only the id.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 字体bean
 */
@Keep
public class FontBean {
    /**
     * NoDownload is the start value. Downloading is set while a file fetch runs. Downloaded is set
     * after a fetch succeeds or when the prefs hold the id.
     */
    public enum DownloadStatus {
        Downloading,
        NoDownload,
        Downloaded
    }

    @SerializedName("id")
    protected String id = "";
    @SerializedName("font_name")
    protected String fontName;
    @SerializedName("url")
    protected String url;
    @SerializedName("img_url")
    protected String imgUrl;

    /**
     * Set to true by DefaultFontBean; onFontClick checks it before looking at the download status.
     */
    protected boolean isDefault;
    private boolean isSelected;

    protected DownloadStatus mDownloadStatus = DownloadStatus.NoDownload;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        FontBean fontBean = (FontBean) obj;

        // Only the id counts, so a bean from a new response equals the one already in the adapter
        // with the same id, whatever its selection or status.
        return id.equals(fontBean.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public String getId() {
        return id;
    }

    public String getFontName() {
        return fontName;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public DownloadStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
