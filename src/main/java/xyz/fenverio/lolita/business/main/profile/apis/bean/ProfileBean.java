/*
 * Holds the profile response, which Gson fills from JSON via the SerializedName keys. The outer
 * bean only wraps a ProfileInfo, and its equality and hash delegate to that object. ProfileInfo
 * uses two notions of sameness, one for identity and one for displayed content. Keep stops code
 * shrinking from removing or renaming the fields Gson maps by reflection.
 */
package xyz.fenverio.lolita.business.main.profile.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class ProfileBean extends BizBaseBean {

  @SerializedName("profileInfo")
  private ProfileInfo profileInfo;

  public ProfileInfo getProfileInfo() {
    return profileInfo;
  }

  @Override
  public String toString() {
    return "ProfileBean{" + "profileInfo=" + profileInfo + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    ProfileBean that = (ProfileBean) o;
    // Two beans are equal when their ProfileInfo objects are equal, which means when both carry
    // the same userId.
    return Objects.equals(profileInfo, that.profileInfo);
  }

  @Override
  public int hashCode() {
    return Objects.hash(profileInfo);
  }

  @Keep
  public static class ProfileInfo implements KwaiDiffUtil.ContentComparable<ProfileInfo> {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    /**
     * Starts as an empty list, so a reply without this key still yields a non-null list. setHead
     * can put null back.
     */
    @SerializedName("headurls")
    private List<AvatarBean> head = new ArrayList<>();

    @SerializedName("bigHeadurls")
    private List<AvatarBean> bigHead = new ArrayList<>();

    @SerializedName("gender")
    private String gender;

    @SerializedName("birthday")
    private long birthday;

    @SerializedName("description")
    private String description;

    @SerializedName("isFollowing")
    private boolean isFollowing;

    @SerializedName("isBlocked")
    private boolean isBlocked;

    @SerializedName("followingCount")
    private int followingCount;

    @SerializedName("fansCount")
    private int fansCount;

    @SerializedName("postsCount")
    private int postsCount;

    @SerializedName("likeCount")
    private int likeCount;

    /**
     * This is client-side state with no SerializedName, marking an info object that holds
     * placeholder data rather than a real profile.
     */
    private boolean isPlaceHoldInfo = false;

    public String getUserId() {
      return userId;
    }

    public String getName() {
      return name;
    }

    public List<AvatarBean> getHead() {
      return head;
    }

    public List<AvatarBean> getBigHead() {
      return bigHead;
    }

    public String getGender() {
      return gender;
    }

    public long getBirthday() {
      return birthday;
    }

    public String getDescription() {
      return description;
    }

    public boolean isFollowing() {
      return isFollowing;
    }

    public boolean isPlaceHoldInfo() {
      return isPlaceHoldInfo;
    }

    public void setPlaceHoldInfo(boolean placeHoldInfo) {
      isPlaceHoldInfo = placeHoldInfo;
    }

    public boolean isBlocked() {
      return isBlocked;
    }

    public int getFollowingCount() {
      return followingCount;
    }

    public int getFansCount() {
      return fansCount;
    }

    public int getPostsCount() {
      return postsCount;
    }

    public int getLikeCount() {
      return likeCount;
    }

    public void setLikeCount(int likeCount) {
      this.likeCount = likeCount;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      ProfileInfo that = (ProfileInfo) o;
      // Identity rests on userId alone. Two infos for the same user are equal even if their names
      // or counts differ, and two infos with null userIds are also equal.
      return Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(userId);
    }

    @Override
    public boolean contentEquals(ProfileInfo other) {
      // Compares the displayed fields; the primitives are autoboxed for Objects.equals. userId,
      // the avatar lists, isBlocked and the placeholder flag are left out. For example, a new
      // reply that changes only fansCount from 10 to 11 returns false, so that row is redrawn. A
      // change to the avatar lists alone returns true.
      return Objects.equals(name, other.name) && Objects.equals(gender, other.gender)
          && Objects.equals(birthday, other.birthday) && Objects.equals(description,
          other.description) && Objects.equals(isFollowing, other.isFollowing) && Objects.equals(
          followingCount, other.followingCount) && Objects.equals(fansCount, other.fansCount)
          && Objects.equals(postsCount, other.postsCount) && Objects.equals(likeCount,
          other.likeCount);
    }

    public void setUserId(String userId) {
      this.userId = userId;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setHead(List<AvatarBean> head) {
      this.head = head;
    }

    public void setBigHead(List<AvatarBean> bigHead) {
      this.bigHead = bigHead;
    }

    public void setGender(String gender) {
      this.gender = gender;
    }

    public void setBirthday(long birthday) {
      this.birthday = birthday;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setFollowing(boolean following) {
      isFollowing = following;
    }

    public void setBlocked(boolean blocked) {
      isBlocked = blocked;
    }

    public void setFollowingCount(int followingCount) {
      this.followingCount = followingCount;
    }

    public void setFansCount(int fansCount) {
      this.fansCount = fansCount;
    }

    public void setPostsCount(int postsCount) {
      this.postsCount = postsCount;
    }

    @Override
    public String toString() {
      // The embedded newlines put each field on its own line when logged.
      return "ProfileInfo{ \n"
          +
          "userId='"
          + userId
          + '\''
          + ", \nname='"
          + name
          + '\''
          + ", \nhead="
          + head
          + ", \nbigHead="
          + bigHead
          + ", \ngender='"
          + gender
          + '\''
          + ", \nbirthday="
          + birthday
          + ", \ndescription='"
          + description
          + '\''
          + ", \nisFollowing="
          + isFollowing
          + ", \nisBlocked="
          + isBlocked
          + ", \nfollowingCount="
          + followingCount
          + ", \nfansCount="
          + fansCount
          + ", \npostsCount="
          + postsCount
          + ", \nlikeCount="
          + likeCount
          + "\n}";
    }
  }
}
