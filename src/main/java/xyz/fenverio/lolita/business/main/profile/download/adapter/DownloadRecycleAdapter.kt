/*
 * Binds a list of downloaded and still-downloading media as square cells, using a
 * CompletedViewHolder or a DownloadingViewHolder according to each item's MediaType subtype.
 * getInnerItemViewType wraps a type constant with makeKwaiViewType, and both
 * onCreateInnerItemViewHolder and onBindInnerItemItemViewHolder unwrap it with getOriginViewType
 * to pick a layout and a binding branch. Binding a downloading cell stores its item in the view
 * tag. onViewAttachedToWindow and onViewDetachedFromWindow read that tag to add and remove the
 * holder as a DownloadManager listener, so binding must come before attaching. Taps and long
 * presses go to the presenter or open a preview screen.
 */
package xyz.fenverio.lolita.business.main.profile.download.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.elnenia.android.lib.utils.L

import com.android.kwai.event.KwaiEvent
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.kwai.android.image.KwaiImageView
import com.kwai.android.image.KwaiImg
import com.kwai.android.image.interfaces.IConfig
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType

import java.io.File

import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.business.main.profile.download.model.MediaType
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadRecyclerPresenter
import xyz.fenverio.lolita.business.preview.PreviewActivity
import xyz.fenverio.lolita.business.preview.VideoPreviewActivity
import xyz.fenverio.lolita.framework.data.device.ScreenSize
import xyz.fenverio.lolita.framework.image.download.DownloadManager

class DownloadRecycleAdapter(context: Context, private val presenter: ProfileDownloadRecyclerPresenter) :
        KwaiRecyclerAdapter<RecyclerView.ViewHolder, Any, Any, Any>() {
    
    companion object {
        /**
         * These two values are the only origin types the bind branch accepts; any other type there
         * throws IllegalStateException.
         */
        private const val VIEW_TYPE_DOWNLOADING = 1001
        private const val VIEW_TYPE_COMPLETED = 1002
        /**
         * Passed with each origin type to makeKwaiViewType in getInnerItemViewType.
         */
        private const val TYPE_SINGLE_ITEM = 8192
    }
    
    /**
     * Subtracts 4dp in pixels from the first value of ScreenSize.getScreenSize(), divides by 3 in
     * float, then truncates. For example, 1080 at density 2.75 gives 4dp = 11px, and (1080 - 11) /
     * 3 = 356.33, so each cell is 356px square.
     */
    private val itemSize =
        ((ScreenSize.getScreenSize()[0] - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            context.resources.displayMetrics
        ).toInt()) / 3f)
            .toInt()
    
    init {
        // Stable ids come from getItemId, which hashes the url or the path, so a row keeps its id
        // across data refreshes.
        setHasStableIds(true)
    }

    /**
     * data must be a MediaType whose subtype matches the view type, or the casts throw
     * ClassCastException.
     */
    override fun onBindInnerItemItemViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        innerItemPosition: Int,
        position: Int,
        data: Any?
    ) {
        val holder = viewHolder as KwaiViewHolder
        val item = data as MediaType
        
        val originViewType = KwaiViewType.getOriginViewType(holder.kwaiItemViewType)
        when (originViewType) {
            VIEW_TYPE_COMPLETED -> {
                // The holder class is fixed by onCreateInnerItemViewHolder for the same origin
                // type, so this cast matches.
                holder as CompletedViewHolder
                val completed = item as MediaType.Completed
                // Loads from the local file at completed.path without disk caching, decoded down
                // to itemSize on both sides.
                KwaiImg.with(holder.itemView.findViewById<KwaiImageView>(R.id.imageCover))
                    .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .setCacheType(IConfig.CacheType.NO_DISK_CACHE)
                    .setResizeOptions(ResizeOptions(holder.itemSize, holder.itemSize))
                    .setPriority(Priority.HIGH)
                    .setAutoPlayAnimations(false)
                    .setProgressiveRenderingEnabled(false)
                    .setPlaceHolderImage(R.drawable.shape_image_place_holder)
                    .load(File(completed.path))
                    .into(holder.itemView.findViewById<KwaiImageView>(R.id.imageCover))
                val iconItemType = holder.itemView.findViewById<AppCompatImageView>(R.id.iconItemType)!!
                with(iconItemType) {
                    // The badge is hidden for plain images. GIF and VIDEO get their own play icon.
                    visibility = if (completed.type == Feed.Photo.Type.IMAGE) View.GONE else View.VISIBLE
                    if (completed.type == Feed.Photo.Type.GIF) {
                        iconItemType.setImageResource(R.drawable.ic_article_gif_play_ctl)
                    } else if (completed.type == Feed.Photo.Type.VIDEO) {
                        iconItemType.setImageResource(R.drawable.ic_article_video_play_btn)
                    }
                }
            }
            VIEW_TYPE_DOWNLOADING -> {
                holder as DownloadingViewHolder
                val model = item as MediaType.Downloading
                KwaiImg.with(holder.itemView.findViewById<KwaiImageView>(R.id.imageCover))
                    .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .setResizeOptions(ResizeOptions(holder.itemSize, holder.itemSize))
                    .setPriority(Priority.HIGH)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setAutoPlayAnimations(false)
                    .setProgressiveRenderingEnabled(true)
                    .setPlaceHolderImage(R.drawable.shape_image_place_holder)
                    .let {
                        // With no preview URL, the placeholder drawable itself is loaded as the
                        // cover.
                        if (model.previewUrl != null) it.load(model.previewUrl)
                        else it.load(R.drawable.shape_image_place_holder)
                    }
                    .into(holder.itemView.findViewById<KwaiImageView>(R.id.imageCover))
                
                // Recycled holders keep the previous row's progress and status, so both are reset
                // here from the model.
                holder.onProgress(model.percent)
                holder.showState(model.state)
                L.i("DownloadRecycleAdapter", " bindData  : " + model.url)

                // Only downloading cells set a tag. The attach and detach callbacks depend on it
                // to find the task.
                holder.itemView.tag = item
            }
            else -> throw IllegalStateException("wrong view type : $originViewType, item =  $item")
        }

        // Returning true consumes the long press, so the click listener below does not also fire.
        holder.itemView.setOnLongClickListener {
            presenter.showMoreDialog(item)
            true
        }

        holder.itemView.setOnClickListener {
            val mPresenter = presenter
            when (item) {
                is MediaType.Downloading -> {
                    // For an in-progress item, a tap goes to toggleDownload on the presenter's
                    // companion and opens nothing.
                    ProfileDownloadRecyclerPresenter.toggleDownload(item)
                }
                is MediaType.Completed -> {
                    KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210)
                        .elementPackageAction2("CLICK_PHOTO_AREA").log()
                    val type = item.type
                    val path = item.path
                    // If the file no longer exists, the tap does nothing after the click event has
                    // been logged.
                    if (File(path).exists()) {
                        // IMAGE and GIF both open PreviewActivity. VIDEO opens
                        // VideoPreviewActivity, and any other type is ignored.
                        if (type == Feed.Photo.Type.IMAGE || type == Feed.Photo.Type.GIF) {
                            PreviewActivity.start(mPresenter.context, path)
                        } else if (type == Feed.Photo.Type.VIDEO) {
                            VideoPreviewActivity.start(mPresenter.context, path)
                        }
                    }
                }
            }
            
        }
    }

    override fun onCreateInnerItemViewHolder(
        parent: ViewGroup,
        kwaiViewType: Int
    ): RecyclerView.ViewHolder {
        L.d(
                "DownloadRecycleAdapter",
                "onCreateInnerItemViewHolder() called with: parent = [$parent], kwaiViewType = [$kwaiViewType]"
        )
        val originViewType = KwaiViewType.getOriginViewType(kwaiViewType)
        val inflater = LayoutInflater.from(parent.context)
        // Every origin type other than COMPLETED gets a downloading cell. Unknown types are only
        // rejected later, at bind time.
        return when (originViewType) {
            VIEW_TYPE_COMPLETED -> {
                // Inflating with the parent but without attaching gives the view non-null layout
                // params, which are then forced to an itemSize square.
                inflater.inflate(R.layout.profile_download_item_completed, parent, false).run {
                    layoutParams.apply {
                        height = itemSize
                        width = itemSize
                    }
                    CompletedViewHolder(this, itemSize)
                }
            }
            else -> {
                inflater.inflate(R.layout.profile_download_item, parent, false).run {
                    layoutParams.apply {
                        height = itemSize
                        width = itemSize
                    }
                    DownloadingViewHolder(this, itemSize)
                }
            }
        }
    }

    /**
     * Attaching again after a scroll re-registers the holder for the task stored in the tag by the
     * last bind, so progress callbacks reach the visible cell.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        
        val view = holder.itemView
        val obj = view.tag
        
        if (holder is DownloadingViewHolder && obj is MediaType.Downloading) {
            //重新添加回调
            L.i("DownloadRecycleAdapter", "onViewAttachedToWindow add callback ${obj.url}")
            DownloadManager.addListener(obj.task, holder)
            
        }
    }

    /**
     * Unregisters when the cell leaves the window, so the DownloadManager stops updating an
     * off-screen holder that may be rebound to another item.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val view = holder.itemView
        val obj = view.tag
        if (holder is DownloadingViewHolder && obj is MediaType.Downloading) {
            L.i("DownloadRecycleAdapter", "onViewDetachedFromWindow remove callback ${obj.url}")
            DownloadManager.removeListener(obj.task, holder)
        }
    }

    /**
     * The when has no else, so Completed and Downloading cover every MediaType. Both are tagged
     * TYPE_SINGLE_ITEM.
     */
    override fun getInnerItemViewType(innerItemPosition: Int): Int {
        L.d(
                "DownloadRecycleAdapter",
                "getInnerItemViewType() called with: innerItemPosition = [$innerItemPosition]"
        )
        val item = getInnerItemDataList()[innerItemPosition] as MediaType
        return when (item) {
            is MediaType.Completed -> {
                KwaiViewType.makeKwaiViewType(VIEW_TYPE_COMPLETED, TYPE_SINGLE_ITEM)
            }
            is MediaType.Downloading -> {
                KwaiViewType.makeKwaiViewType(VIEW_TYPE_DOWNLOADING, TYPE_SINGLE_ITEM)
            }
        }
    }
    
    /**
     * The id switches from a url hash to a path hash when an item changes from downloading to
     * completed, so the completed row counts as a new item.
     */
    override fun getItemId(position: Int): Long {
        val item = getItemData(position) as MediaType
        return when (item) {
            is MediaType.Downloading -> {
                item.url.hashCode().toLong()
            }
            is MediaType.Completed -> {
                item.path.hashCode().toLong()
            }
        }
    }
    
}
