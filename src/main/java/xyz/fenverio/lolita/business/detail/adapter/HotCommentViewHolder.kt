/*
 * A row for highlighted comments that reuses CommentViewHolder binding but puts an icon before the
 * text and shows the author name without contentPrefix. It also looks up the download, share, like
 * and comment action views once, at construction. It tints the download and share icons at that
 * point too, so the tinting is not repeated on each bind.
 */
package xyz.fenverio.lolita.business.detail.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean.Comment
import xyz.fenverio.lolita.framework.color.DrawableTint

class HotCommentViewHolder(
    itemView: View,
    onLikeClick: (Comment) -> Unit,
    onCommentClick: (position: Int, comment: Comment, isLongClick: Boolean) -> Unit
) : CommentViewHolder(
    itemView, onLikeClick, onCommentClick
) {

    val commentText: TextView = findViewById(R.id.detail_title_tv)

    val downloadButton: LinearLayout = findViewById(R.id.detail_download_btn)

    val downloadIcon: ImageView = findViewById(R.id.detail_download_iv)

    val shareButton: LinearLayout = findViewById(R.id.detail_share_btn)

    val shareIcon: ImageView = findViewById(R.id.detail_share_iv)

    val shareCount: TextView = findViewById(R.id.detail_share_num)

    val likeButton: LinearLayout = findViewById(R.id.detail_like_btn)

    val likeIcon: ImageView = findViewById(R.id.detail_like_iv)

    val likeCount: TextView = findViewById(R.id.detail_like_num)

    val commentButton: LinearLayout = findViewById(R.id.detail_comment_btn)

    val commentCount: TextView = findViewById(R.id.detail_comment_num)

    internal val hotCommentLayout: View = findViewById(R.id.detail_hot_comment_layout)

    init {
        DrawableTint.tintImage(downloadIcon, R.color.selector_gray_color_button)
        DrawableTint.tintImage(shareIcon, R.color.selector_gray_color_button)
    }

    override fun bindText(textComment: TextView, comment: Comment) {
        // 添加Comment. 前面的ico
        val imageSpan = ImageSpan(itemView.context, R.drawable.ic_great_comment_hot)
        // The three leading spaces reserve room: the span replaces the first character with the
        // icon and the other two act as a gap, so the range 0..1 is valid even for empty content.
        val sb = SpannableString("   " + comment.content)
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textComment.text = sb
    }

    override fun bindName(textName: TextView, comment: Comment) {
        // Unlike the base version, contentPrefix is never shown here.
        textName.text = comment.authorName
    }
}
