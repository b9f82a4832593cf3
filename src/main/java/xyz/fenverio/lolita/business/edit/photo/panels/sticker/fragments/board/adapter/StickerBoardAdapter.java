/*
 * Binds the sticker grid. It has one header cell that shows a search logo and opens the search
 * screen for the current tab. Every other cell loads one Giphy entry's image through the image
 * loader, and loading views show its progress. A sticker cell becomes clickable only once its
 * final image is set. A click hands the loaded animation to the presenter, which saves the GIF and
 * announces it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.drawable.StickerLoadingDrawable;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.SearchActivity;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.view.StickerLoadingView;

public final class StickerBoardAdapter extends KwaiRecyclerAdapter {

    /**
     * Supplies the tab id, name and keywords for search and does the saving of picked stickers.
     */
    StickerRecyclerPresenter presenter;

    public StickerBoardAdapter(StickerRecyclerPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reads the presenter's tab fields at click time, so it uses whatever values they hold when
     * the logo is tapped.
     */
    private void openSearch(View v) {
        SearchActivity.start(presenter.getAttachFragment(), presenter.mTabId, presenter.mTabName,
                presenter.mTabKeywords);
    }

    /**
     * The header cell and the sticker cells share one layout; only binding tells them apart.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new StickerItemViewHolder(parent, R.layout.edit_sticker_board_fragment_item_layout);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        return new StickerItemViewHolder(parent, R.layout.edit_sticker_board_fragment_item_layout);
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerItemRealPosition,
                                             int headerPosition, Object headerObject) {

        StickerItemViewHolder viewHolder = (StickerItemViewHolder) holder;

        String obje = (String) headerObject;

        KwaiImageView imageView = viewHolder.image;

        // Loads a local drawable scaled to fit inside the cell rather than a remote image.
        KwaiImg.with(imageView)
                .setScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .load(R.drawable.ic_edit_sticker_search_logo)
                .into(imageView);
        imageView.setOnClickListener(v -> openSearch(v));
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int innerItemPosition,
                                                    int innerItemRealPosition, Object innerItemObject) {

        StickerItemViewHolder myHolder = (StickerItemViewHolder) holder;
        Giphy giphy = (Giphy) innerItemObject;
        KwaiImageView imageView = myHolder.image;
        // A rebound holder cannot be picked until this item's image has loaded.
        imageView.setOnClickListener(null);
        StickerLoadingView loadingView = myHolder.loadingView;
        StickerLoadingView placeholderView = myHolder.placeholderView;
        // Passed below as the progress listener; on failure its hideViews removes the loading and
        // placeholder views.
        StickerLoadingDrawable loadingDrawable = new StickerLoadingDrawable(placeholderView, loadingView, giphy);

        KwaiImg.with(imageView)
                .setControllerListener(new BaseControllerListener() {

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        // Only a loaded sticker can be picked.
                        imageView.setOnClickListener(v -> prefetchGif(imageView, giphy, animatable, v));

                    }

                    private void prefetchGif(KwaiImageView imageView, Giphy giphy, Animatable animatable, View view) {

                        // If the final image had no animation, animatable is null; the cast passes
                        // null through and the presenter writes nothing.
                        presenter.prefetchGif((AnimatedDrawable2) animatable, giphy, imageView);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        loadingDrawable.hideViews();
                        imageView.setOnClickListener(null);
                    }
                })
                .setErrorImage(R.drawable.ic_edit_sticker_load_failure)
                .setImageLoadProgressListener(loadingDrawable)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .setAutoPlayAnimations(true)
                .load(giphy.getUrl())
                .into(imageView);
    }

    /**
     * The field initialisers run after the super constructor returns, so itemView is already set
     * when the three child views are looked up.
     */
    public final class StickerItemViewHolder extends KwaiViewHolder {

        private KwaiImageView image = (KwaiImageView) itemView.findViewById(
                R.id.sticker_fragment_item_image_view);

        private StickerLoadingView loadingView = (StickerLoadingView) itemView.findViewById(
                R.id.sticker_fragment_item_image_view_loading);
        private StickerLoadingView placeholderView = (StickerLoadingView) itemView.findViewById(
                R.id.sticker_fragment_item_image_view_loading_placeholder);

        public StickerItemViewHolder(ViewGroup parent, int layoutResource) {
            super(parent, layoutResource);
        }
    }
}
