/*
 * Gson-mapped result of a delete request, listing the comment ids the server reports as deleted.
 * It starts as an empty list.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class DeleteResponseBean extends BizBaseBean {
  @SerializedName("deletedCommentIds")
  private List<String> deletedCommentIds = new ArrayList<>();

  public List<String> getDeletedCommentIds() {
    return deletedCommentIds;
  }
}
