/*
 * Gson-mapped result of adding a comment, holding the server timestamp, the new comment id, its
 * content and its content prefix. @Keep preserves the fields that the reflective mapping needs.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class AddResponseBean extends BizBaseBean {
  @SerializedName("timestamp")
  private long timestamp;

  @SerializedName("comment_id")
  private String commentId;

  @SerializedName("content")
  private String content;

  @SerializedName("contentPrefix")
  private String contentPrefix;

  public String getContent() {
    return content;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getCommentId() {
    return commentId;
  }

  public String getContentPrefix() {
    return contentPrefix;
  }
}
