/*
 * Gson bean for one page of ImUserService's user-info or recommendation replies.
 */
package xyz.fenverio.lolita.business.main.im.api.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * A page of IM users; pcursor "no_more" ends the paging.
 */
@Keep
public class ImUserListBean extends BizBaseBean {
  @SerializedName("users")
  private List<ImUserBean> users;
  @SerializedName("pcursor")
  private String pcursor;

  public List<ImUserBean> getImUserBeanList() {
    // A missing users key yields a new empty list on each call, so additions to it are not kept; a
    // present list is returned as is.
    return users == null ? new ArrayList<ImUserBean>() : users;
  }

  public String getPcursor() {
    return pcursor;
  }
}
