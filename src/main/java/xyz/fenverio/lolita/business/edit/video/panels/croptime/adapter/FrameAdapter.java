/*
 * Binds each video frame to a fixed-height thumbnail cell in a horizontal strip. The bind method
 * reads the cell width and height from dimension resources, lets a frame's customWidth replace the
 * width, writes that width into the item's layout params, and decodes the frame's image file at
 * that size. Holders come only from onCreateInnerItemViewHolder, which is why the bind method can
 * cast them straight to FrameViewHolder.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;

public final class FrameAdapter extends KwaiRecyclerAdapter<RecyclerView.ViewHolder, Object, FrameBean, Object> {
  @Override
  public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder iHolder, int position, int dataPosition,
      FrameBean frameBean) {
    final KwaiViewHolder holder = (KwaiViewHolder) iHolder;
    // This cast holds only because onCreateInnerItemViewHolder is the one place this adapter
    // creates holders.
    final FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
    Context context = frameViewHolder.imageView.getContext();
    // getDimension returns pixels as a float, and the int cast truncates them, so 60.7 px becomes
    // 60.
    final int width = (int) context.getResources().getDimension(R.dimen.edit_video_crop_time_line_frame_width);
    final int height = (int) context.getResources().getDimension(R.dimen.edit_video_crop_time_line_frame_height);

    int frameWidth = width;
    if (frameBean.hasCustomWidth) {
      // 当item的width被标记了时
      frameWidth = frameBean.customWidth;
    }

    // 强制设置
    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
    // The width is written on every bind, not only for custom widths. A recycled cell that last
    // showed a 25 px custom frame would otherwise keep that width for a default 60 px frame.
    layoutParams.width = frameWidth;
    holder.itemView.setLayoutParams(layoutParams);

    KwaiImg.with(frameViewHolder.imageView)
        .setResizeOptions(new ResizeOptions(frameWidth, height))
        .setErrorImage(R.drawable.shape_image_place_holder_dark)
        .setPlaceHolderImage(R.drawable.shape_image_place_holder_dark)
        .load(new File(frameBean.framePath))
        .into(frameViewHolder.imageView);
  }

  @Override
  public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    return new FrameViewHolder(parent, R.layout.video_frame_item_layout);
  }

  final static class FrameViewHolder extends KwaiViewHolder {
    private KwaiImageView imageView;

    public FrameViewHolder(ViewGroup parent, int layoutResId) {
      super(parent, layoutResId);

      // The image view is looked up once per holder, so binding a recycled holder does no view
      // search.
      imageView = (KwaiImageView) findViewById(R.id.video_frame_item_im);
    }
  }
}
