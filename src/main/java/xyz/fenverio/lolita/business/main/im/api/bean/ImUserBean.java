/*
 * Identity and content are split for list diffing. equals and hashCode use only target, so a user
 * keeps its row across refreshes. contentEquals also compares name, head and photos, so a changed
 * name, avatar or photo set rebinds that row.
 */
package xyz.fenverio.lolita.business.main.im.api.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;

/**
 * One IM user: id (target), name, avatar mirrors and a few of the user's photos. Also cached as
 * JSON per target id.
 */
@Keep
public class ImUserBean implements KwaiDiffUtil.ContentComparable<ImUserBean> {
  @SerializedName("target")
  private String target;
  @SerializedName("name")
  private String name;
  @SerializedName("head")
  private List<AvatarBean> head;
  @SerializedName("photos")
  private List<Feed> photos;

  public String getTarget() {
    return target;
  }

  public String getName() {
    return name;
  }

  public List<AvatarBean> getHead() {
    return head;
  }

  public List<Feed> getPhotos() {
    return photos;
  }

  @Override
  public boolean equals(Object o) {
    // Two beans that both have a null target compare equal here, and both hash to 0.
    return o instanceof ImUserBean && Objects.equals(target, ((ImUserBean) o).target);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(target);
  }

  @Override
  public boolean contentEquals(ImUserBean other) {
    // head and photos are compared with Objects.equals, which relies on the list elements' own
    // equals.
    return other != null && Objects.equals(target, other.target) && Objects.equals(name, other.name)
        && Objects.equals(head, other.head) && Objects.equals(photos, other.photos);
  }
}
