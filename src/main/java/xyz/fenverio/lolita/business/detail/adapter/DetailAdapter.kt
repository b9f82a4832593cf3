/*
 * Drives the feed detail list. A header row shows the feed's title, counts, like state and top
 * comment. Inner rows show comments, and a footer shows loading or an empty notice. View holders
 * are built with lambdas that call back into this adapter, which forwards likes, replies and
 * comment input to DetailRecyclerPresenter. Download and share clicks log a click event and then
 * ask the hosting BaseActivity for storage permissions, which hands the outcome to a permission
 * callback. firstComment reads the first header feed's comment list, so header and inner binding
 * depend on headerDataList.
 */
package xyz.fenverio.lolita.business.detail.adapter

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.elnenia.android.lib.activity.BaseActivity
import cn.elnenia.android.lib.utils.NetworkUtil

import com.android.kwai.event.KwaiEvent
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage
import com.kuaishou.proto.log.event.message.nano.EventProto.ClickEvent
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage
import com.kwai.android.widget.support.progressbar.KwaiProgressBar
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType
import com.kwai.android.widget.support.toast.KwaiToast
import com.velbeno.gifshow.log.LogManager
import com.velbeno.gifshow.log.utils.StringUtils

import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean
import xyz.fenverio.lolita.business.detail.apis.bean.BooleanPair
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger
import xyz.fenverio.lolita.business.detail.presenter.DetailRecyclerPresenter
import xyz.fenverio.lolita.business.detail.presenter.DownloadPermissionCallback
import xyz.fenverio.lolita.business.detail.presenter.SharePermissionCallback
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.framework.data.CountFormatter

/**
 * The presenter's context must be a BaseActivity, because download and share cast it without a
 * check. Header data is Feed and footer data is BooleanPair. Inner data arrives as Any and is cast
 * to CommentsBean.Comment when bound.
 */
class DetailAdapter(private val presenter: DetailRecyclerPresenter) : KwaiRecyclerAdapter<RecyclerView.ViewHolder, Feed, Any, BooleanPair>() {

  override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // The two lambdas send a like to onHotCommentLikeClick and send a tap or long press, with the
    // position the holder passes, to onReplyClick.
    return HotCommentViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.detail_header_dashboard_item_layout, parent, false),
        { onHotCommentLikeClick(it) },
        { position, comment, isLongClick -> onReplyClick(position, comment, isLongClick) }
    )
  }

  override fun getHeaderViewType(position: Int): Int {
    // Every header position gets this one type. onBindHeaderViewHolder recovers its original part
    // with getOriginViewType before binding.
    return KwaiViewType.makeKwaiViewType(1003, 32768)
  }

  override fun onCreateInnerItemViewHolder(
      parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater
        .from(parent.context)
        .inflate(R.layout.detail_comment_item_layout, parent, false)
    // Like and reply callbacks reach the same presenter methods as the header's, so inner comments
    // and the hot comment react alike.
    return CommentViewHolder(view,
        { onCommentLikeClick(it) },
        { position, comment, isLongClick -> onInnerReplyClick(position, comment, isLongClick) })

  }

  override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return FooterViewHolder(parent, R.layout.detail_footer_loading_item_layout)
  }

  /**
   * Both like handlers forward the comment unchanged to presenter.onCommentLikeClick. One is wired
   * to the header holder and the other to inner comment holders.
   */
  private fun onHotCommentLikeClick(comment: CommentsBean.Comment) {
    presenter.onCommentLikeClick(comment)
  }

  private fun onCommentLikeClick(comment: CommentsBean.Comment) {
    presenter.onCommentLikeClick(comment)
  }

  private fun onLikeClick(holder: HotCommentViewHolder,
                          data: Feed, groupPosition: Int, inGroupPosition: Int, view: View) {
    // Hands the holder's likeCount and likeIcon views, together with the feed, to the presenter's
    // feed like handler.
    presenter.onFeedLikeClick(holder.likeCount, holder.likeIcon, data)
  }

  private fun onFeedClick(data: Feed, groupPosition: Int, inGroupPosition: Int, view: View) {
    presenter.showFeedCommentInput(data)
  }

  /**
   * newPosition is the index among comments, not the adapter position. For example, with one
   * header, position 3 gives 2. isLongClick set goes to the long-click handling, otherwise the reply
   * input opens.
   */
  private fun onReplyClick(
      position: Int, comment: CommentsBean.Comment, isLongClick: Boolean) {
    val outerSize = headerDataList.size
    val newPosition = position - outerSize
    if (isLongClick) {
      presenter.onCommentLongClick(comment, position, newPosition)
    } else {
      presenter.showReplyInput(comment, position)
    }
  }

  /**
   * Uses the same position arithmetic and the same long-click or reply branching as onReplyClick,
   * but is wired to inner comment rows.
   */
  private fun onInnerReplyClick(
      position: Int, comment: CommentsBean.Comment, isLongClick: Boolean) {
    val outerSize = headerDataList.size
    val newPosition = position - outerSize
    if (isLongClick) {
      presenter.onCommentLongClick(comment, position, newPosition)
    } else {
      presenter.showReplyInput(comment, position)
    }
  }

  private fun onDownloadClick(data: Feed, groupPosition: Int, inGroupPosition: Int, view: View) {
    // The click is logged before the network check, so an offline tap is still recorded. A photoId
    // that does not parse as a number logs 0.0, so "abc" gives 0.0.
    val eventLogger = (KwaiEvent.getIns().legacy().clickEvent()
        .type(1)
        .elementPackageAction(2)
        .elementPackageName("detail_download_click")
        .elementPackageValue(data.photo.photoId.toDoubleOrNull() ?: 0.0)
        .contentPackage(FeedEventLogger.buildContentPackage(data)) as ClickEventLogger)
        .urlPackage(FeedEventLogger.createUrlPackage(presenter.mTabId)) as ClickEventLogger

    eventLogger.log()
    // When offline, an error toast is shown and the method returns without requesting any
    // permission.
    if (!NetworkUtil.isNetworkConnected(presenter.context)) {
      KwaiToast.error(presenter.context, R.string.toast_net_error).show()
      return
    }
    // Both storage permissions are requested. DownloadPermissionCallback is built with the
    // presenter, the activity and the feed, and it receives the outcome of the request.
    val requestPermissionCallback =
        DownloadPermissionCallback(presenter, presenter.context as BaseActivity, data)
    (presenter.context as BaseActivity).requestPermission(
        requestPermissionCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
  }

  /**
   * Share has no network check, unlike download: it always logs the click and then requests the
   * same two storage permissions.
   */
  private fun onShareClick(data: Feed, groupPosition: Int, inGroupPosition: Int, view: View) {
    val tabId = presenter.mTabId
    val urlPackage = UrlPackage()
    urlPackage.page = 286
    urlPackage.params = FeedEventLogger.buildUrlParams(data, tabId)
    val elementPackage = ElementPackage()
    elementPackage.name = "single_feed_detail_share_click"
    elementPackage.action = 33
    val photoPackage = PhotoPackage()
    // nullToEmpty keeps the photo identity non-null when the feed has no photoId.
    photoPackage.identity = StringUtils.nullToEmpty(data.photo.photoId)
    val contentPackage = ContentPackage()
    contentPackage.photoPackage = photoPackage
    val isCached = !TextUtils.isEmpty("")
    val clickEvent = ClickEvent()
    clickEvent.type = 1
    clickEvent.urlPackage = urlPackage
    clickEvent.elementPackage = elementPackage
    clickEvent.contentPackage = contentPackage
    // Both refer packages are read from LogManager's current secondary log state at click time.
    clickEvent.referUrlPackage = LogManager.getInstance().secondaryLogType
    clickEvent.referElementPackage = LogManager.getInstance().secondaryLogDetail
    // extraMessage is a JSON string whose duration fields are fixed at zero and whose is_stalled
    // is false.
    clickEvent.extraMessage = String.format(
        "{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\",\"cached_duration\":\"%s\"}",
        0L, 0L, false, isCached, 0)
    LogManager.getInstance().logClickEvent(clickEvent)
    val requestPermissionCallback =
        SharePermissionCallback(presenter, presenter.context as BaseActivity, data)
    (presenter.context as BaseActivity).requestPermission(requestPermissionCallback,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
  }

  override fun onBindHeaderViewHolder(
      kwaiViewHolder: RecyclerView.ViewHolder, groupPosition: Int,
      inGroupPosition: Int, data: Feed?) {
    // These casts throw if the holder is not a KwaiViewHolder or if data is null.
    kwaiViewHolder as KwaiViewHolder
    data as Feed
    // Only holders whose original view type is 1003 are bound; any other header type is left as
    // inflated.
    if (KwaiViewType.getOriginViewType(kwaiViewHolder.kwaiItemViewType)
        == 1003) {
      val holder = kwaiViewHolder as HotCommentViewHolder
      // A null or empty title hides the text view instead of leaving a blank line.
      if (TextUtils.isEmpty(data.photo.title)) {
        holder.commentText.visibility = View.GONE
      } else {
        holder.commentText.visibility = View.VISIBLE
        holder.commentText.text = data.photo.title
      }
      // Each count is widened to Long and formatted by CountFormatter before display.
      holder.shareCount.text = CountFormatter.format(data.count.forwardCount.toLong())
      holder.commentCount.text = CountFormatter.format(data.count.commentCount.toLong())
      holder.likeCount.text = CountFormatter.format(data.count.likeCount.toLong())
      if (data.photo.isLiked) {
        holder.likeIcon.setImageResource(R.drawable.ic_article_like)
      } else {
        holder.likeIcon.setImageResource(R.drawable.ic_article_unlike)
      }
      val comment = firstComment
      // isDownloadForbidden disables both download and share, each on its button and on its icon.
      holder.downloadButton.isEnabled = !data.isDownloadForbidden
      holder.downloadIcon.isEnabled = !data.isDownloadForbidden
      holder.shareButton.isEnabled = !data.isDownloadForbidden
      holder.shareIcon.isEnabled = !data.isDownloadForbidden
      // The hot comment area shows only when the first header feed has at least one comment.
      if (comment != null) {
        holder.hotCommentLayout.visibility = View.VISIBLE
        holder.bind(comment)
      } else {
        holder.hotCommentLayout.visibility = View.GONE
      }

      // 下载
      holder.downloadButton.setOnClickListener { view -> onDownloadClick(data, groupPosition, inGroupPosition, view) }
      // 分享
      holder.shareButton.setOnClickListener { view -> onShareClick(data, groupPosition, inGroupPosition, view) }
      // 评论
      holder.commentButton.setOnClickListener { view -> onFeedClick(data, groupPosition, inGroupPosition, view) }
      // 点赞
      holder.likeButton.setOnClickListener { view -> onLikeClick(holder, data, groupPosition, inGroupPosition, view) }
    }
  }

  override fun onBindInnerItemItemViewHolder(
      kwaiViewHolder: RecyclerView.ViewHolder, groupPosition: Int,
      inGroupPosition: Int, data: Any?) {
    // The cast here throws if data is not a Comment. A holder that is not a CommentViewHolder
    // raises a RuntimeException naming its class.
    kwaiViewHolder as KwaiViewHolder
    data as CommentsBean.Comment
    if (kwaiViewHolder is CommentViewHolder) {
      val holder = kwaiViewHolder
      val firstComment = firstComment
      if (data == firstComment) {
        holder.bind(firstComment)
      } else {
        holder.bind(data)
      }
    } else {
      throw RuntimeException("require CommentViewHolder, "
          + "but is " + kwaiViewHolder.javaClass.name)
    }
  }

  override fun onBindFooterViewHolder(kwaiViewHolder: RecyclerView.ViewHolder, groupPosition: Int,
                                      inGroupPosition: Int, data: BooleanPair?) {
    // Footer states: first=true shows the loading bar and hides the notice. first=false with
    // second=true shows only the no-comment notice. Both false hide both.
    kwaiViewHolder as KwaiViewHolder
    data as BooleanPair
    val holder = kwaiViewHolder as FooterViewHolder
    holder.loadingBar.setColor(R.color.colorAccent)
    holder.loadingBar.visibility = if (data.first) View.VISIBLE else View.GONE
    if (!data.first) {
      if (data.second) {
        holder.noCommentView.visibility = View.VISIBLE
      } else {
        holder.noCommentView.visibility = View.GONE
      }
    } else {
      holder.noCommentView.visibility = View.GONE
    }
  }

  /**
   * Returns headerDataList[0].comments[0]. It gives null when there is no header feed or when that
   * feed's comment list is null or empty. It is recomputed on each access, so it follows changes
   * to the header data.
   */
  val firstComment: CommentsBean.Comment?
    get() {
      val feeds = headerDataList
      if (feeds.isEmpty()) {
        return null
      }
      val data = feeds[0]
      if (data.comments != null && data.comments!!.isNotEmpty()) {
        return data.comments!![0]
      }
      return null
    }

  /**
   * Both views are looked up once, at construction, in the layout that onCreateFooterViewHolder
   * passes in.
   */
  class FooterViewHolder(parent: ViewGroup, layoutId: Int) :
      KwaiViewHolder(parent, layoutId) {

    val loadingBar: KwaiProgressBar = findViewById(R.id.detail_comment_loading_progressbar)
    val noCommentView: LinearLayout = findViewById(R.id.detail_comment_no_comment)
  }
}
