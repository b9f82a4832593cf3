/*
 * Represents one navigation folder, filled by Gson or built by the two parse methods, which both
 * mark the item as a folder. equals and hashCode use the id alone, while contentEquals compares
 * count, name, type and image URL. A diff therefore treats items with the same id as one entry and
 * refreshes it when that content changes.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Keep
public class PickNavItemBean implements KwaiDiffUtil.ContentComparable<PickNavItemBean> {

  @SerializedName("id")
  int id;

  @SerializedName("type")
  String type;

  @SerializedName("name")
  String name;

  @SerializedName("count")
  int count;

  @SerializedName("image_url")
  String imageUrl;

  @SerializedName("children")
  List<PickNavItemBean> children = new ArrayList<>();

  public static PickNavItemBean parse(PickPhotosBean bean) {
    PickNavItemBean itemBean = new PickNavItemBean();
    // A null bean yields an empty item with id 0 and a null type, so isFolder returns false for
    // it.
    if (bean == null) {
      return itemBean;
    }
    itemBean.id = bean.id;
    itemBean.name = bean.name;
    // The count is the number of photos in the bean's list, so getList must not return null here.
    itemBean.count = bean.getList().size();
    itemBean.type = "folder";
    // The first photo's image becomes the cover; an empty list gives an empty string rather than
    // null.
    itemBean.imageUrl = bean.getList().isEmpty() ? "" : bean.getList().get(0).imagePath;
    return itemBean;
  }

  public static PickNavItemBean parse(String name, int id, int count, String imagePath) {
    PickNavItemBean itemBean = new PickNavItemBean();
    itemBean.id = id;
    itemBean.name = name;
    itemBean.count = count;
    itemBean.type = "folder";
    itemBean.imageUrl = imagePath;
    return itemBean;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PickNavItemBean that = (PickNavItemBean) o;
    return id == that.id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  public boolean isFolder() {
    return "folder".equals(type);
  }

  public boolean isEmptyChildren() {
    return children == null || children.isEmpty();
  }

  public int getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public int getCount() {
    return count;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public List<PickNavItemBean> getChildren() {
    return children;
  }

  @Override
  public boolean contentEquals(PickNavItemBean another) {
    // Leaves out id, which equals already compares, and leaves out children.
    return count == another.count
        && Objects.equals(name, another.name)
        && Objects.equals(type, another.type)
        && Objects.equals(imageUrl, another.imageUrl);
  }
}
