/*
 * Gson-mapped page of photos for one classification. id and name identify it, list holds the
 * items, and pcursor is the cursor matching the pcursor parameter of fetchPhotos.
 * PickNavItemBean.parse turns it into a folder entry.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class PickPhotosBean extends BizBaseBean {

  @SerializedName("id")
  int id;

  @SerializedName("name")
  String name;

  /**
   * Starts as an empty list, which PickNavItemBean.parse relies on when it calls getList.
   */
  @SerializedName("list")
  private List<PickPhotoItemBean> list = new ArrayList<>();

  @SerializedName("pcursor")
  private String pcursor;

  public String getPcursor() {
    return pcursor;
  }

  public List<PickPhotoItemBean> getList() {
    return list;
  }

  public void setList(List<PickPhotoItemBean> list) {
    this.list = list;
  }

  public void setPcursor(String pcursor) {
    this.pcursor = pcursor;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
