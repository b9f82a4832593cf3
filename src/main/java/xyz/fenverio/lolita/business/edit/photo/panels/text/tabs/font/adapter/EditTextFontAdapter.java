/*
 * Renders the font list: a default font row, downloadable font rows shown as preview images, and a
 * footer with a spinner while more fonts load. Row layouts are chosen through a custom view type
 * encoded with KwaiViewType. Every tap on a row forwards its FontBean to
 * EditTextFontRecyclerPresenter.onFontClick. The adapter itself only reflects each bean's selected
 * flag and download status at bind time.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontLoadMoreBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontRecyclerPresenter;

public final class EditTextFontAdapter extends KwaiRecyclerAdapter {

  /**
   * This is the origin view type for the default font row. It is combined with
   * KwaiViewType.SYMBOL_ITEM when returned, and recovered with getOriginViewType when holders are
   * created and bound.
   */
  private static final int VIEW_TYPE_DEFAULT_TYPEFACE = 1001;

  private EditTextFontRecyclerPresenter presenter;

  public EditTextFontAdapter(
      EditTextFontRecyclerPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final int getInnerItemViewType(int position) {
    // Every inner item is cast to FontBean, so the inner list must hold only FontBean objects.
    // Fonts that are not the default use the base adapter's view type.
    final FontBean fontBean = (FontBean) getInnerItemDataList().get(position);
    if (fontBean.isDefault()) {
      return KwaiViewType.makeKwaiViewType(VIEW_TYPE_DEFAULT_TYPEFACE, KwaiViewType.SYMBOL_ITEM);
    } else {
      return super.getInnerItemViewType(position);
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    // The footer always uses the loading layout, and onBindFooterViewHolder expects its data to be
    // a FontLoadMoreBean.
    return new FooterViewHolder(parent, R.layout.edit_text_font_typeface_loading_item_layout);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent,
      int viewType) {
    if (KwaiViewType.getOriginViewType(viewType) == VIEW_TYPE_DEFAULT_TYPEFACE) {
      return new DefaultFontViewHolder(parent,
          R.layout.edit_text_font_typeface_item_default_layout);
    }
    return new FontItemViewHolder(parent, R.layout.edit_text_font_typeface_item_layout);
  }

  @Override
  public final void onBindFooterViewHolder(RecyclerView.ViewHolder rhi, int absoluteInnerPosition,
      int groupPosition, Object data) {
    KwaiViewHolder holder = (KwaiViewHolder) rhi;
    FontLoadMoreBean bean = (FontLoadMoreBean) data;

    // VISIBLE shows the spinner while more fonts are loading. GONE otherwise takes the spinner out
    // of the layout entirely.
    if (bean.isLoading()) {
      ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
    } else {
      ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder rhi,
      int absoluteInnerPosition, int groupPosition, Object data) {
    KwaiViewHolder holder = (KwaiViewHolder) rhi;
    final FontBean item = (FontBean) data;
    // The holder's own view type decides the branch, matching how onCreateInnerItemViewHolder
    // created it, so the cast below fits the holder class.
    if (KwaiViewType.getOriginViewType(holder.getItemViewType())
        == VIEW_TYPE_DEFAULT_TYPEFACE) {
      DefaultFontViewHolder defaultFontHolder = (DefaultFontViewHolder) holder;
      // The default row has no download states. Its check icon uses INVISIBLE when unselected, so
      // the row keeps its size.
      if (item.isSelected()) {
        defaultFontHolder.stateIcon.setVisibility(View.VISIBLE);
      } else {
        defaultFontHolder.stateIcon.setVisibility(View.INVISIBLE);
      }
      defaultFontHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EditTextFontAdapter.this
              .onDefaultFontClick(groupPosition, item, v);
        }
      });
    } else {
      final FontItemViewHolder itemHolder = (FontItemViewHolder) holder;
      // The width is reset to 100dp on every bind, for example 200 px at density 2.0, because a
      // recycled holder can still carry the previous preview's width.
      itemHolder.image.getLayoutParams().width = ((int) TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
              presenter.getContext().getResources()
                  .getDisplayMetrics()));
      itemHolder.image.requestLayout();
      // Once the final image is set, the controller listener replaces that fixed width with the
      // image's own pixel width, so each row fits its preview. The placeholder drawable shows
      // until then.
      IConfig imgConfig = KwaiImg.with(itemHolder.image).setLocalThumbnailPreviewsEnabled(true)
          .setProgressiveRenderingEnabled(true)
          .setRetryEnable(true)
          .setCacheType(IConfig.CacheType.FULL_CACHE)
          .setControllerListener(new BaseControllerListener() {
            @Override
            public final void onFinalImageSet(String id, Object imageInfo,
                Animatable animatable) {
              // Resize the item to the loaded image's width
              ImageInfo info = ((ImageInfo) imageInfo);
              itemHolder.image.getLayoutParams().width = info.getWidth();
              itemHolder.image.requestLayout();
            }
          }).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).setPlaceHolderImage(
              R.drawable.ic_edit_text_font_typeface_loading);
      // Previews align to the end edge under a right-to-left locale and to the start edge
      // otherwise.
      if (RtlUtil.isRtlByLocale()) {
        imgConfig.setScaleType(ScalingUtils.ScaleType.FIT_END);
      } else {
        imgConfig.setScaleType(ScalingUtils.ScaleType.FIT_START);
      }
      imgConfig.load(
          item.getImgUrl()).into(itemHolder.image);

      // Not downloaded shows the download icon. Downloaded shows the selected icon only when the
      // bean is selected. Any other status shows the progress bar instead of the icon.
      if (item.getDownloadStatus() == FontBean.DownloadStatus.NoDownload) {
        itemHolder.progressBar.setVisibility(View.INVISIBLE);
        itemHolder.stateIcon.setVisibility(View.VISIBLE);
        itemHolder.stateIcon
            .setImageResource(R.drawable.ic_edit_text_font_no_download);
      } else if (item.getDownloadStatus() == FontBean.DownloadStatus.Downloaded) {
        if (item.isSelected()) {
          itemHolder.stateIcon
              .setImageResource(R.drawable.ic_edit_text_font_selected);
          itemHolder.stateIcon.setVisibility(View.VISIBLE);
          itemHolder.progressBar.setVisibility(View.INVISIBLE);
        } else {
          itemHolder.stateIcon.setVisibility(View.INVISIBLE);
          itemHolder.progressBar.setVisibility(View.INVISIBLE);
        }
      } else {
        itemHolder.stateIcon.setVisibility(View.INVISIBLE);
        itemHolder.progressBar.setVisibility(View.VISIBLE);
      }

      // The listener is set again on every bind, so a tap always passes the bean of the latest
      // bind, even for a recycled holder.
      itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EditTextFontAdapter.this
              .onFontItemClick(groupPosition, item, v);
        }
      });
    }
  }

  private void onDefaultFontClick(int position, FontBean fontBean, View v) {
    presenter.onFontClick(fontBean);
  }

  private void onFontItemClick(int position, FontBean item, View v) {
    presenter.onFontClick(item);
  }

  public static final class DefaultFontViewHolder extends KwaiViewHolder {

    /**
     * Field initializers run after the KwaiViewHolder constructor returns, so these lookups happen
     * once per holder on the view built from layoutId.
     */
    private ImageView stateIcon = (ImageView) findViewById(
        R.id.edit_text_font_item_state_icon);

    public DefaultFontViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
    }
  }

  public static final class FooterViewHolder extends KwaiViewHolder {

    private KwaiProgressBar progressBar = (KwaiProgressBar) findViewById(
        R.id.edit_text_font_loading_progressbar);

    public FooterViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
    }
  }

  public static final class FontItemViewHolder extends KwaiViewHolder {

    KwaiImageView image = (KwaiImageView) findViewById(R.id.edit_text_font_item_image);
    private ImageView stateIcon = (ImageView) findViewById(
        R.id.edit_text_font_item_state_icon);
    private KwaiProgressBar progressBar = (KwaiProgressBar) findViewById(
        R.id.edit_text_font_item_state_progress_bar);

    public FontItemViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
    }
  }
}
