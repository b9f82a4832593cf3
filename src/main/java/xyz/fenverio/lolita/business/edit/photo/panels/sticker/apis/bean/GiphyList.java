/*
 * Holds the stickers of a response, read by Gson from the JSON field stickerLists. @Keep keeps the
 * class and its members through code shrinking so they can still be filled by name.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class GiphyList extends BizBaseBean {
  @SerializedName("stickerLists")
  private List<Giphy> stickerLists;

  public List<Giphy> getStickerLists() {
    return stickerLists;
  }

  public void setStickerLists(List<Giphy> stickerLists) {
    this.stickerLists = stickerLists;
  }
}
