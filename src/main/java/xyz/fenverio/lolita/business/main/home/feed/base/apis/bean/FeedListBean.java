/*
 * Holds one page of the feed list response: the feeds plus the pcursor paging cursor, llsid, host
 * name and list type read by Gson, on top of the fields BizBaseBean declares. clone copies the
 * page through a Gson round trip.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class FeedListBean extends BizBaseBean implements Cloneable{
  @SerializedName("pcursor")
  private String pcursor;
  @SerializedName("llsid")
  private String llsid;
  @SerializedName("host-name")
  private String hostName;
  @SerializedName("type")
  private int type;
  @SerializedName("feeds")
  protected List<Feed> feeds = new ArrayList<>();

  public String getPcursor() {
    return pcursor;
  }

  public String getLlsid() {
    return llsid;
  }

  public String getHostName() {
    return hostName;
  }

  public int getType() {
    return type;
  }

  public List<Feed> getFeeds() {
    return feeds;
  }

  public void setFeeds(List<Feed> feeds) {
    this.feeds = feeds;
  }

  @Override
  public FeedListBean clone(){
    String json = new Gson().toJson(this);
    // Passing getClass() instead of FeedListBean.class makes a subclass such as MultiListBean come
    // back as its own type, with its extra fields filled.
    return new Gson().fromJson(json,getClass());
  }
}
