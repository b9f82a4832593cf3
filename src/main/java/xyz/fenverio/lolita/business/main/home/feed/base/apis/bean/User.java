/*
 * Describes a feed author as Gson parses it: id, name, avatar URLs, sex, and follow, privacy and
 * fan flags. equals and hashCode use only the id, so one user matches across responses.
 * contentEquals also checks the fields a row displays. The setters return this so that calls can
 * be chained.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.business.main.home.feed.base.utils.ContentLists;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;

@Keep
public class User implements KwaiDiffUtil.ContentComparable<User>  {
  @SerializedName("id")
  private String id;
  @SerializedName("name")
  private String name;
  @SerializedName("head")
  private List<AvatarBean> head = new ArrayList<>();
  @SerializedName("following")
  private boolean following;
  @SerializedName("sex")
  private String sex;
  @SerializedName("privacy")
  private boolean privacy;
  @SerializedName("is_fans")
  private boolean isFans;
  @SerializedName("follow_pending")
  private boolean followPending;


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    User user = (User) o;
    return Objects.equals(id, user.id);
  }

  /**
   * After the id match, checks name, sex, following and avatar contents. privacy, isFans and
   * followPending are left out, so changing only followPending keeps the content equal. A null
   * item gives false.
   */
  @Override
  public boolean contentEquals(User item) {
    return item != null && equals(item)
        && Objects.equals(name, item.name)
        && Objects.equals(sex, item.sex)
        && isFollowing() == item.isFollowing()
        && ContentLists.equalContents(head, item.head);
  }

  @Override
  public int hashCode() {

    // Uses the id alone, matching equals.
    return Objects.hash(id);
  }

  public User setFollowing(boolean following) {
    this.following = following;
    return this;
  }

  public User setFollowPending(boolean followPending) {
    this.followPending = followPending;
    return this;
  }

  public User setFans(boolean fans) {
    isFans = fans;
    return this;
  }

  public boolean isFollowing() {
    return following;
  }

  public boolean isPrivacy() {
    return privacy;
  }

  public List<AvatarBean> getHead() {
    return head;
  }
  public boolean isFollowPending() {
    return followPending;
  }

  public String getSex() {
    return sex;
  }

  public boolean isFans() {
    return isFans;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

}
