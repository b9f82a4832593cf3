/*
 * Extends the feed list page with recommended users, each a UserFeed, and a separate user_pcursor
 * for paging through them. Callers can test which of the two lists a page carries.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MultiListBean extends FeedListBean implements Cloneable {
  @SerializedName("recommend_users")
  private List<UserFeed> userFeeds = new ArrayList<>();//	推荐用户列表
  @SerializedName("user_pcursor")
  private String userPcursor;

  public List<UserFeed> getUserFeeds() {
    return userFeeds;
  }

  /**
   * A null list and an empty list both mean the page has no recommendations; containsFeeds applies
   * the same rule to feeds.
   */
  public boolean containsRecommend() {
    return userFeeds != null && userFeeds.size() > 0;
  }

  public boolean containsFeeds(){
    return feeds != null && feeds.size() > 0;
  }

  public String getUserPcursor() {
    return userPcursor;
  }

  @Override
  public MultiListBean clone(){
    String json = new Gson().toJson(this);
    return new Gson().fromJson(json,getClass());
  }
}
