/*
 * Gson fills id and url by their JSON keys. progress is transient, so Gson neither reads nor
 * writes it, and it starts at 0 for every parsed item.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One sticker of a GiphyList: its id and the url of its GIF. The load progress (0..10000) is set
 * while the board shows it.
 */
@Keep
public class Giphy {
  @SerializedName("id")
  private String id;
  @SerializedName("url")
  private String url;

  private transient int progress;

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }
}
