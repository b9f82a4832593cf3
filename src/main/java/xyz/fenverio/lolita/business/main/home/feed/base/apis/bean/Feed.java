/*
 * Models one home-feed item as Gson parses it from the server JSON: a photo, its author,
 * engagement counts, pass-back tracking data and highlighted comments, plus local-only shown,
 * download-forbidden and deleted flags. Two levels of comparison serve list diffing through
 * KwaiDiffUtil.ContentComparable. equals and hashCode match the same item by photo id and user id.
 * contentEquals then decides whether a matched item's visible data changed. clone makes a deep
 * copy through a Gson round trip, so nested objects and lists are rebuilt too.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.main.home.feed.base.utils.ContentLists;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;

@Keep
public class Feed implements KwaiDiffUtil.ContentComparable<Feed> ,Cloneable{
  @SerializedName("photo")
  private Photo photo;
  @SerializedName("user")
  private User user;
  @SerializedName("count")
  private Count count;
  @SerializedName("pass_back")
  private PassBack passBack;
  @SerializedName("great_comments")
  private List<CommentsBean.Comment> comments = new ArrayList<>();
  private boolean hasShown;
  private boolean downloadForbidden;
  private boolean delete;


  @Override
  public Feed clone() {
    // Serializing and parsing back yields new Photo, User, Count and list instances, so edits to
    // the copy do not reach the original.
    String json = new Gson().toJson(this);
    return new Gson().fromJson(json,Feed.class);
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Identity only: counts, comments and flags are ignored, so a feed whose like count changed is
    // still the same list item.
    Feed feed = (Feed) o;
    return Objects.equals(photo, feed.photo) &&
        user.equals(feed.user);
  }


  /**
   * Meant for items that are already equal; photo fields, hasShown and delete are not checked.
   * Example: likeCount 10 against 11 with everything else equal gives false, so the item counts as
   * changed.
   */
  @Override
  public boolean contentEquals(Feed item) {
    return count.commentCount == item.count.commentCount
        && count.likeCount == item.count.likeCount
        && downloadForbidden == item.downloadForbidden
        && count.forwardCount == item.count.forwardCount
        && getUser().contentEquals(item.getUser())
        && ContentLists.equalContents(getComments(), item.getComments());
  }

  @Override
  public int hashCode() {

    // Hashes the same two fields that equals compares, so equal feeds get equal hash codes.
    return Objects.hash(photo, user);
  }

  public Photo getPhoto() {
    return photo;
  }

  public User getUser() {
    return user;
  }

  public Count getCount() {
    return count;
  }

  public void setCount(Count count) {
    this.count = count;
  }

  public PassBack getPassBack() {
    return passBack;
  }

  /**
   * True only when the response carried a pass_back object; getPassBack returns null otherwise.
   */
  public boolean hasPassBack() {
    return passBack != null;
  }

  public boolean isHasShown() {
    return hasShown;
  }

  public void setHasShown(boolean hasShown) {
    this.hasShown = hasShown;
  }

  public boolean isDownloadForbidden() {
    return downloadForbidden;
  }

  public void setDownloadForbidden(boolean downloadForbidden) {
    this.downloadForbidden = downloadForbidden;
  }

  public boolean isDelete() {
    return delete;
  }

  public void setDelete(boolean delete) {
    this.delete = delete;
  }

  public List<CommentsBean.Comment> getComments() {
    return comments;
  }

  public void setComments(List<CommentsBean.Comment> comments) {
    this.comments = comments;
  }

  public static final class PassBack {
    public int expLevel;
    public String expInfo;
    @SerializedName("exp_tag")
    public String expTag;
    /** The llsid and type of the list the feed came in, set by the list deserializers. */
    public String llsid;
    public int type;
  }

  public static final class PhotoSize {
    @SerializedName("size")
    private String size;
    @SerializedName("isDefault")
    private boolean isDefault;
    @SerializedName("urls")
    public List<AvatarBean> urls = new ArrayList<>();

    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PhotoSize photoSize = (PhotoSize) o;
      // Two renditions match only when the size label, the default flag and the URL list all
      // match; the lists are compared element by element through List.equals.
      return isDefault == photoSize.isDefault &&
          size.equals(photoSize.size) &&
          Objects.equals(urls, photoSize.urls);
    }

    @Override
    public final int hashCode() {
      return Objects.hash(size, urls, isDefault);
    }
  }

  public static final class MultipleRate {
    @SerializedName("high")
    public PhotoSize high;
    @SerializedName("mid")
    private PhotoSize mid;
    @SerializedName("low")
    private PhotoSize low;
    @SerializedName("gif")
    public PhotoSize gif;

    /**
     * Objects.equals treats two missing renditions as equal, so photos that both lack a gif
     * rendition can still match.
     */
    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MultipleRate multipleRate = (MultipleRate) o;
      return Objects.equals(high, multipleRate.high) &&
          Objects.equals(mid, multipleRate.mid) &&
          Objects.equals(low, multipleRate.low) &&
          Objects.equals(gif, multipleRate.gif);
    }

    @Override
    public final int hashCode() {
      return Objects.hash(high, mid, low, gif);
    }
  }

  /**
   * Plain counters read directly by Feed.contentEquals; setCount replaces the whole object at
   * once.
   */
  public static final class Count {
    @SerializedName("like")
    public int likeCount;
    @SerializedName("comment")
    public int commentCount;
    @SerializedName("forward")
    public int forwardCount;
  }

  public static final class Photo {
    @SerializedName("id")
    public String photoId;
    @SerializedName("title")
    public String title;
    @SerializedName("duration")
    public String duration;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("type")
    public int type;
    @SerializedName("multiple_rate")
    public MultipleRate multipleRate;
    @SerializedName("watermark_multi")
    public MultipleRate watermarkMulti;
    @SerializedName("isLiked")
    public boolean isLiked;
    @SerializedName("thumbnail")
    public List<AvatarBean> thumbnail = new ArrayList<>();

    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Photo photo = (Photo) o;
      // Photo identity rests only on photoId; title, dimensions and rate data may differ between
      // equal photos.
      return photoId.equals(photo.photoId);
    }

    @Override
    public final int hashCode() {
      return Objects.hash(photoId);
    }

    public enum Type {
      NONE,
      VIDEO,
      IMAGE,
      GIF,
      TEXT
    }
  }
}
