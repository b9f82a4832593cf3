/*
 * Gson-mapped photo-list page holding pcursor, llsid, host name, type and the Feed list.
 * WorkDeserializer copies llsid and type into each feed.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class WorkListBean extends BizBaseBean implements Cloneable {

  @SerializedName("pcursor")
  private String pcursor;
  @SerializedName("llsid")
  private String llsid;
  @SerializedName("host-name")
  private String hostName;
  @SerializedName("type")
  private int type;
  @SerializedName("photos")
  private List<Feed> feeds = new ArrayList<>();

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

  /**
   * Replaces the list reference without copying it, so later changes to the passed list show
   * through this bean.
   */
  public void setFeeds(List<Feed> mFeeds) {
    feeds = mFeeds;
  }


  /**
   * Makes a deep copy by writing this bean to JSON and reading it back as the runtime class, so
   * the nested Feed objects are new instances. Only fields that Gson serialises keep their values.
   */
  @Override
  public WorkListBean clone() {
    Gson gson = new Gson();
    String string = gson.toJson(this);
    return gson.fromJson(string, getClass());
  }

}
