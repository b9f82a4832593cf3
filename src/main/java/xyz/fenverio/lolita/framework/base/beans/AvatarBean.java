package xyz.fenverio.lolita.framework.base.beans;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.Objects;

/**
 * One CDN address of an image (avatar, thumbnail or media file); lists of them are mirrors.
 */
@Keep
public class AvatarBean implements KwaiDiffUtil.ContentComparable<AvatarBean> {
    @SerializedName("url")
    public String url;

    @Override
    public boolean contentEquals(AvatarBean item) {
        return item != null && Objects.equals(url, item.url);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvatarBean && Objects.equals(url, ((AvatarBean) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
