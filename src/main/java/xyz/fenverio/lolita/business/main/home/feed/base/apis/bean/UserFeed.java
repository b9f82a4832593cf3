/*
 * Pairs a recommended user with that user's feeds, read from the photos key. equals matches on the
 * user alone, contentEquals compares the user's content and the feeds in order, and clone copies
 * through a Gson round trip.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Keep
public class UserFeed implements KwaiDiffUtil.ContentComparable<UserFeed> ,Cloneable{
  @SerializedName("user")
  private User user;
  @SerializedName("photos")
  private List<Feed> feeds = new ArrayList<>();

  public List<Feed> getFeeds() {
    return feeds;
  }

  public User getUser() {
    return user;
  }

  public void setFeeds(List<Feed> feeds) {
    this.feeds = feeds;
  }

  public void setUser(User user) {
    this.user = user;
  }

  @Override
  public UserFeed clone(){
    String json = new Gson().toJson(this);
    return new Gson().fromJson(json,UserFeed.class);
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UserFeed userFeed = (UserFeed) o;
    return Objects.equals(user, userFeed.getUser());
  }

  /**
   * Feed lists of different lengths, or with fewer than three entries, are never content-equal.
   * Example: equal users each with two identical feeds give false, so the item counts as changed;
   * with three identical feeds, each pair is compared by Feed.contentEquals.
   */
  @Override
  public boolean contentEquals(UserFeed item) {
    if (user.contentEquals(item.user)
        && feeds.size() == item.feeds.size()
            && feeds.size() >= 3) {
      for (int i = 0; i < feeds.size(); i++) {
        if (!feeds.get(i).contentEquals(item.getFeeds().get(i))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
