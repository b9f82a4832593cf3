/*
 * Binds local video items to a list of grid cells. Each cell loads a cropped, downsized thumbnail
 * from the video's file path and shows its formatted duration. A tap on a cell hands the item to
 * the video presenter.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenia.android.lib.utils.L;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoRecyclerPresenter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class VideoRecyclerAdapter extends KwaiRecyclerAdapter {

  private VideoRecyclerPresenter presenter;
  /**
   * The empty starting array is replaced in the constructor by the size ScreenSize reports.
   */
  private int[] thumbSize = new int[2];
  /**
   * Not read anywhere in this adapter.
   */
  public boolean isRtl;

  public VideoRecyclerAdapter(VideoRecyclerPresenter presenter) {
    this.presenter = presenter;
    thumbSize = ScreenSize.getThumbSize();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    return new VideoItemViewHolder(parent, R.layout.video_recycler_item_layout);
  }

  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition,
                                             int position, Object data) {

    VideoItemViewHolder itemViewHolder = (VideoItemViewHolder) viewHolder;
    // Cells expect each data object to be a PickPhotoItemBean, and the cast fails for any other
    // type.
    PickPhotoItemBean mediaBean = (PickPhotoItemBean) data;

    IConfig config = KwaiImg.with(itemViewHolder.imageView)
      .setPlaceHolderImage(R.drawable.shape_image_place_holder)
      .setCacheType(IConfig.CacheType.FULL_CACHE)
      .setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    // Logs the size in kilobytes. For example, 2048 bytes logs as 2.0.
    L.i("VideoRecyclerAdapter", "mediaBean.getModelSize() / 1024 :" + mediaBean.getSize() / 1024f);

    // The decode is resized to a square of a quarter of the first thumb dimension. For example,
    // 400 becomes a 100x100 decode.
    config.setResizeOptions(new ResizeOptions(thumbSize[0] / 4, thumbSize[0] / 4));

    config.load(new File(mediaBean.getImagePath())).into(itemViewHolder.imageView);

    itemViewHolder.durationView.setText(DurationFormatter.format(mediaBean.getDuration()));
    // The listener captures the position and item as they were at bind time.
    itemViewHolder.itemView.setOnClickListener((view) -> {
      onItemClick(position, mediaBean, view);
    });
  }

  /**
   * Only the item is forwarded; position and view are not used.
   */
  private void onItemClick(int position, PickPhotoItemBean mediaBean, View view) {
    presenter.onVideoClick(mediaBean);
  }

  /**
   * Holds the cell's thumbnail and duration views, found once when the cell is inflated.
   */
  public static final class VideoItemViewHolder extends KwaiViewHolder {

    private KwaiImageView imageView;
    private TextView durationView;

    public VideoItemViewHolder(ViewGroup parent, int resId) {
      super(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
      imageView = (KwaiImageView) itemView.findViewById(R.id.video_recycler_img_item);
      durationView = (TextView) itemView.findViewById(R.id.video_recycler_tv_item);
    }
  }
}
