package xyz.fenverio.lolita.business.upload.service.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * Reply of rest/n/photo/upload: the feed of the new post.
 */
@Keep
public class UploadBean extends BizBaseBean {
    @SerializedName("data")
    private Feed data;

    public Feed getData() {
        return data;
    }
}
