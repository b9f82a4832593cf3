/*
 * Binds search results to list cells, where each item is a Giphy bean whose URL is loaded into an
 * image view while a loading drawable reports progress. A cell becomes clickable only once its
 * final image is set. A click then prefetches the same URL into a byte buffer and subscribes a
 * StickerImageSubscriber, built from the presenter, the running animation and the item, on the UI
 * thread executor. On a load failure the loading views are hidden and the click handler is
 * removed.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerImageSubscriber;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.view.StickerLoadingView;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.drawable.StickerLoadingDrawable;

public final class SearchRecyclerAdapter extends KwaiRecyclerAdapter {

  /**
   * The adapter never calls this itself; it only passes it to each StickerImageSubscriber created
   * on a click.
   */
  StickerSearchRecyclerPresenter presenter;

  public SearchRecyclerAdapter(
      StickerSearchRecyclerPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    // The view type is ignored, so every cell uses the same item layout.
    return new SearchItemViewHolder(parent, R.layout.edit_sticker_search_item_layout);
  }

  /**
   * Caches the image view and the two loading views so that binding does not search the layout
   * each time.
   */
  public final class SearchItemViewHolder extends KwaiViewHolder {

    private KwaiImageView imageView;
    private StickerLoadingView loadingView;
    private StickerLoadingView placeholderView;

    public SearchItemViewHolder(ViewGroup parent, int resId) {
      super(parent, resId);
      imageView = itemView
          .findViewById(R.id.sticker_search_fragment_item_image_view);
      loadingView = itemView
          .findViewById(R.id.sticker_search_fragment_item_image_view_loading);
      placeholderView = itemView
          .findViewById(R.id.sticker_search_fragment_item_image_view_loading_placeholder);
    }
  }

  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int absPosition, int realPosition, Object obj) {
  // The item must be a Giphy and the holder one made by onCreateInnerItemViewHolder; anything else
  // fails these casts.
  KwaiViewHolder kwaiViewHolder = (KwaiViewHolder)holder;
    final Giphy giphy = (Giphy) obj;
    SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder) kwaiViewHolder;
    KwaiImageView imageView = searchItemViewHolder.imageView;
    StickerLoadingView loadingView = searchItemViewHolder.loadingView;
    StickerLoadingView placeholderView = searchItemViewHolder.placeholderView;

    final Uri uri = Uri.parse(giphy.getUrl());
    // A new drawable is made on each bind, acting as the progress listener for the placeholder and
    // loading views and hiding them again on failure.
    final StickerLoadingDrawable drawable = new StickerLoadingDrawable(
        placeholderView, loadingView, giphy);
    // Holders are recycled, so the previous item's click handler is cleared until this item's
    // image finishes. Without this, a tap on a cell that is still loading would act on the old
    // sticker.
    imageView.setOnClickListener(null);
    KwaiImg.with(imageView).setControllerListener(new BaseControllerListener() {
      @Override
      public void onFinalImageSet(String id, Object imageInfo,
          Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        final KwaiImageView view = imageView;
        view.setOnClickListener(v -> prefetchOnClick(view, giphy, animatable, v));
      }

      private void prefetchOnClick(KwaiImageView imageView, Giphy giphy,
          Animatable animatable, View v) {
        StickerSearchRecyclerPresenter presenter = SearchRecyclerAdapter.this.presenter;
        // The animatable handed to onFinalImageSet reaches the subscriber cast to Fresco's
        // AnimatedDrawable2.
        AnimatedDrawable2 animationBackend =
            (AnimatedDrawable2) animatable;
        KwaiImg.with(imageView)
            .prefetchToByteBuffer(Uri.parse(giphy.getUrl()))
            .subscribe(new StickerImageSubscriber(presenter,
                animationBackend, giphy), UiThreadImmediateExecutorService.getInstance());
      }

      @Override
      public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        drawable.hideViews();
        imageView.setOnClickListener(null);
      }
    }).setErrorImage(R.drawable.ic_edit_sticker_load_failure)
        .setImageLoadProgressListener(drawable)
        .setScaleType(ScalingUtils.ScaleType.FIT_XY).setCacheChoice(ImageRequest.CacheChoice.SMALL)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setAutoPlayAnimations(true)
        .load(uri).into(imageView);
  }
}
