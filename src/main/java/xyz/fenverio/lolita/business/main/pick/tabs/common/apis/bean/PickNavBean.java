/*
 * Gson-mapped response of the navigation call. folder_list fills the folder list, and
 * default_photos fills an initial PickPhotosBean; @Keep stops code shrinking from removing the
 * class.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class PickNavBean extends BizBaseBean {

  /**
   * PickNavLogicRecognize rejects the whole response when this is null or empty.
   */
  @SerializedName("folder_list")
  private List<PickNavItemBean> list;

  @SerializedName("default_photos")
  private PickPhotosBean defaultPhotos;

  public void setList(List<PickNavItemBean> list) {
    this.list = list;
  }

  public void setDefaultPhotos(PickPhotosBean defaultPhotos) {
    this.defaultPhotos = defaultPhotos;
  }

  public PickPhotosBean getDefaultPhotos() {
    return defaultPhotos;
  }

  public List<PickNavItemBean> getList() {
    return list;
  }
}
