/*
 * One page of the font list response: the cursor for the next page and the fonts, added to the
 * fields of BizBaseBean.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * 网络数据(字体数据)
 */
@Keep
public class FontListBean extends BizBaseBean {

    @SerializedName("pcursor")
    private String pcursor;

    /**
     * Starts as an empty list, but Gson puts in whatever the JSON holds, so callers still check
     * for null.
     */
    @SerializedName("fontList")
    private List<FontBean> fontList = new ArrayList<>();

    public String getPcursor() {
        return pcursor;
    }

    public List<FontBean> getFontList() {
        return fontList;
    }
}
