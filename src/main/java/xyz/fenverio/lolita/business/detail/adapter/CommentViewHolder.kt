/*
 * Binds one comment row in a list: avatar, text, author name, a relative age label and like state,
 * then hooks up the click, long-click and like callbacks supplied by the adapter. bindText and
 * bindName are open hooks, so subclasses can restyle the text and name while bind still handles
 * everything else. Like taps go through LikeClickListener, which skips the callback when there is
 * no network.
 */
package xyz.fenverio.lolita.business.detail.adapter

import android.support.v7.widget.AppCompatCheckedTextView
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.generic.RoundingParams
import com.kwai.android.image.KwaiImageView
import com.kwai.android.image.KwaiImg
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder
import cn.elnenia.android.lib.utils.NetworkUtil
import com.kwai.android.widget.support.toast.KwaiToast
import kotlin.math.abs
import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean.Comment
import xyz.fenverio.lolita.framework.color.DrawableTint
import xyz.fenverio.lolita.framework.data.CountFormatter
import xyz.fenverio.lolita.framework.data.ImageUrls

open class CommentViewHolder(
    itemView: View,
    private val onLikeClick: (Comment) -> Unit,
    private val onCommentClick: (position: Int, comment: Comment, isLongClick: Boolean) -> Unit
) : KwaiViewHolder(itemView) {

    fun bind(comment: Comment) {
        KwaiImg.with(itemView.findViewById<KwaiImageView>(R.id.imageAvatar))
            .setPlaceHolderImage(itemView.context.getDrawable(R.drawable.shape_avatar_place_holder))
            .setRoundParams(RoundingParams().apply { setRoundAsCircle(true) })
            .load(ImageUrls.getUrl(comment.headUrls))
            .into(itemView.findViewById<KwaiImageView>(R.id.imageAvatar))

        val textComment: TextView = itemView.findViewById<TextView>(R.id.textComment)!!
        bindText(textComment, comment)

        val textName: TextView = itemView.findViewById<TextView>(R.id.textName)!!
        bindName(textName, comment)


        itemView.findViewById<TextView>(R.id.textTime)!!.text =
            itemView.context.run {
                // elapsed is signed, and the first test uses it unsigned-free, so a timestamp in
                // the future of any size gives a negative value that lands in the just-now branch.
                val elapsed = System.currentTimeMillis() - comment.timestamp
                val absElapsed = abs(elapsed)
                if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
                    CountFormatter.format(this, R.string.just_now)
                } else if (absElapsed < DateUtils.HOUR_IN_MILLIS) {//几分钟之内
                    val minute =
                        (absElapsed / DateUtils.MINUTE_IN_MILLIS).toInt()
                    CountFormatter.format(this, R.string.num_minute, minute)//minute
                } else if (absElapsed < DateUtils.DAY_IN_MILLIS) {//几小时之内
                    val hour =
                        (absElapsed / DateUtils.HOUR_IN_MILLIS).toInt()
                    CountFormatter.format(this, R.string.num_hour, hour)//hour
                } else if (absElapsed < DateUtils.DAY_IN_MILLIS * 31) {//几天之内
                    val day =
                        (absElapsed / DateUtils.DAY_IN_MILLIS).toInt()
                    CountFormatter.format(this, R.string.num_day, day)//day
                } else if (absElapsed < DateUtils.WEEK_IN_MILLIS * 52) {//几个月之内
                    val month =
                        (absElapsed / (DateUtils.DAY_IN_MILLIS * 31)).toInt()
                    CountFormatter.format(this, R.string.num_month, month)//month
                } else {
                    val year =
                        (absElapsed / (DateUtils.WEEK_IN_MILLIS * 52)).toInt()
                    CountFormatter.format(this, R.string.num_year, year)//year
                }
            }

        // The count is hidden when it is zero or less, but its text and checked state are still
        // set either way.
        itemView.findViewById<AppCompatCheckedTextView>(R.id.textLikeCount)!!.visibility =
            if (comment.likeCount > 0) View.VISIBLE else View.GONE
        itemView.findViewById<AppCompatCheckedTextView>(R.id.textLikeCount)!!.text = CountFormatter.format(comment.likeCount.toLong())
        itemView.findViewById<AppCompatCheckedTextView>(R.id.textLikeCount)!!.isChecked = comment.isLiked
        if (comment.isLiked) {
            itemView.findViewById<ImageView>(R.id.iconLike)!!.setImageResource(R.drawable.ic_comment_like)
        } else {
            itemView.findViewById<ImageView>(R.id.iconLike)!!.setImageResource(R.drawable.ic_comment_unlike)
        }
        // The listener captures this bind's comment, so it is replaced on every bind to keep a
        // recycled row from liking the wrong item.
        itemView.findViewById<ImageView>(R.id.iconLike)!!.setOnClickListener(LikeClickListener(itemView, this, comment))

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // any moves since binding.
                onCommentClick.invoke(adapterPosition, comment, false)
            }
        })

        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                onCommentClick.invoke(adapterPosition, comment, true)
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true
            }
        })

        DrawableTint.tintBackground(itemView)
    }

    /**
     * The default shows plain content; HotCommentViewHolder overrides it to put an icon in front.
     */
    protected open fun bindText(textComment: TextView, comment: Comment) {
        textComment.text = comment.content
    }

    protected open fun bindName(textName: TextView, comment: Comment) {

        // contentPrefix is appended after a space only when it is neither null nor empty.
        if (comment.contentPrefix.isNullOrEmpty()) {
            textName.text = comment.authorName
        } else {
            textName.text = comment.authorName + " " + comment.contentPrefix
        }

    }

    /**
     * Guards like taps: with no network it shows an error toast and returns, so onLikeClick runs
     * only when connected.
     */
    class LikeClickListener(
        private val view: View,
        private val holder: CommentViewHolder,
        private val comment: Comment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {

            if (false == NetworkUtil.isNetworkConnected(view.context)) {
                KwaiToast.error(
                    view.context, R.string.toast_net_error
                ).show()
                return
            }

            holder.onLikeClick.invoke(comment)

        }
    }
}
