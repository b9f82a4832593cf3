/*
 * Describes one photo entry, either mapped by Gson or built from a LocalPhoto, together with its
 * selection state in the picker. contentEquals and hashCode both cover every field, including the
 * selection state. So changing the state makes a diff see changed content, even when the photo
 * itself is the same.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.Objects;

import xyz.fenverio.lolita.business.main.pick.view.SelectItemView;

@Keep
public class PickPhotoItemBean implements KwaiDiffUtil.ContentComparable<PickPhotoItemBean>, Cloneable {

  @SerializedName("id")
  int id;

  @SerializedName("type")
  String type;

  @SerializedName("name")
  String name;

  @SerializedName("width")
  int width;

  @SerializedName("height")
  int height;

  @SerializedName("size")
  int size;

  @SerializedName("modifyMills")
  long modifyMills;

  @SerializedName("duration")
  int duration;

  @SerializedName("image_url")
  String imagePath;

  /**
   * Selection state; parse(LocalPhoto) starts it at UNSELECTED, and setState changes it.
   */
  SelectItemView.STATE mState;

  @Override
  public boolean contentEquals(PickPhotoItemBean another) {
    // Rejects null and any other runtime class, so subclasses never match.
    if (another == null || getClass() != another.getClass()) {
      return false;
    }
    return id == another.id
        && width == another.width
        && height == another.height
        && size == another.size
        && modifyMills == another.modifyMills
        && duration == another.duration
        && Objects.equals(type, another.type)
        && Objects.equals(name, another.name)
        && Objects.equals(imagePath, another.imagePath)
        && mState == another.mState;
  }

  public static PickPhotoItemBean parse(LocalPhoto localPhoto) {
    PickPhotoItemBean itemBean = new PickPhotoItemBean();
    // Every local item gets id -1, so the id alone cannot tell local items apart; path, size and
    // the other fields still do.
    itemBean.id = -1;
    itemBean.imagePath = localPhoto.path;
    itemBean.name = localPhoto.name;
    itemBean.type = "photo";
    // Already divided by 1024 in LocalPhoto, e.g. a local size of 2048 arrives here as 2.
    itemBean.size = localPhoto.size;
    itemBean.height = localPhoto.height;
    itemBean.width = localPhoto.width;
    itemBean.modifyMills = localPhoto.modifyMills;
    itemBean.duration = localPhoto.duration;
    itemBean.mState = SelectItemView.STATE.UNSELECTED;
    return itemBean;
  }

  /**
   * Hashes the same fields that contentEquals compares, so items with equal content hash alike.
   */
  @Override
  public int hashCode() {
    return Objects
        .hash(id, type, name, imagePath, width, height, size, modifyMills, duration, mState);
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public String getImagePath() {
    return imagePath;
  }

  public long getModifyMills() {
    return modifyMills;
  }

  public void setModifyMills(long modifyMills) {
    this.modifyMills = modifyMills;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public SelectItemView.STATE getState() {
    return mState;
  }

  public void setState(SelectItemView.STATE mState) {
    this.mState = mState;
  }
}
