/*
 * Gson-mapped page of comments, holding a count kept as a string, the pcursor value and the
 * comment list. Comment has three notions of sameness. equals and hashCode use commentId alone,
 * compareTo orders by timestamp, and contentEquals compares the fields a diff checks to decide
 * whether an item with the same identity changed.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.framework.base.beans.AvatarBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class CommentsBean extends BizBaseBean {
  @SerializedName("commentCount")
  private String commentCount;

  @SerializedName("pcursor")
  private String pcursor;

  /**
   * Starts as an empty list, so a bean built without parsing has a non-null list.
   */
  @SerializedName("comments")
  private List<Comment> comments = new ArrayList<>();

  public List<Comment> getComments() {
    return comments;
  }

  public String getPcursor() {
    return pcursor;
  }

  public String getCommentCount() {
    return commentCount;
  }

  public static final class Comment implements KwaiDiffUtil.ContentComparable, Comparable {
    // 图片ID
    @SerializedName("photo_id")
    public String photoId;

    @SerializedName("type")
    public int type;

    // 作者id
    @SerializedName("author_id")
    public String authorId;

    // 评论内容
    @SerializedName("content")
    public String content;

    // 评论内容的缀符
    @SerializedName("contentPrefix")
    public String contentPrefix;

    // 评论ID
    @SerializedName("comment_id")
    public String commentId;

    // 发评论的时间戳
    @SerializedName("timestamp")
    public long timestamp;

    // 发评论的用户ID
    @SerializedName("user_id")
    public String userId;

    // 发评论的用户名
    @SerializedName("author_name")
    public String authorName;

    // 作者性别
    @SerializedName("author_gender")
    public String authorGender;

    // 头像信息
    @SerializedName("headurls")
    public List<AvatarBean> headUrls = new ArrayList<>();

    // 点赞
    @SerializedName("is_liked")
    public boolean isLiked;

    // 被赞数目
    @SerializedName("like_count")
    public int likeCount;

    /**
     * Orders comments by ascending timestamp; for example, 100 before 200. Two different comments
     * with the same timestamp compare as 0 even though equals is false. An argument that is not a
     * Comment throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
      Comment comment = (Comment) o;
      return Long.compare(timestamp, comment.timestamp);
    }

    /**
     * Identity rests on commentId alone and expects the receiver's id to be non-null. hashCode
     * below uses the same field, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Comment comment = (Comment) o;
      return commentId.equals(comment.commentId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(commentId);
    }

    /**
     * The cast runs first, so a non-Comment argument throws, while null passes the cast and
     * returns false. photoId, userId, authorGender and headUrls are not compared, so a change only
     * in those fields is not reported.
     */
    @Override
    public boolean contentEquals(Object o) {
      Comment comment = (Comment) o;
      if (this == comment) return true;
      if (comment == null || getClass() != comment.getClass()) return false;

      return timestamp == comment.timestamp &&
          type == comment.type &&
          isLiked == comment.isLiked &&
          likeCount == comment.likeCount &&
          Objects.equals(content, comment.content) &&
          Objects.equals(contentPrefix, comment.contentPrefix) &&
          Objects.equals(authorName, comment.authorName) &&
          Objects.equals(authorId, comment.authorId) &&
          Objects.equals(commentId, comment.commentId);
    }
  }
}
