package xyz.fenverio.lolita.business.main.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * Answer of rest/n/notify/count/new: the number of unread notices.
 */
@Keep
public class NotifyCountBean extends BizBaseBean {
  @SerializedName("count")
  private int count;

  public int getCount() {
    return count;
  }
}
