/*
 * Binds photo items into recycler cells and turns a tap on a cell into a request to open the photo
 * editor. Each bound cell loads its image from the item's path with full caching and center
 * cropping. A tap shows a modal progress dialog on the presenter's activity. It then asks
 * EncodeConfigLoader to load the encode config, passing a PhotoFetchCallback that carries the
 * presenter, the tapped bean and the dialog.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.main.pick.encodeconfig.EncodeConfigLoader;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.PhotoFetchCallback;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class LibraryRecyclerAdapter extends KwaiRecyclerAdapter {

    LibraryRecyclerPresenter presenter;

    public LibraryRecyclerAdapter(LibraryRecyclerPresenter recyclerPresenter) {
        this.presenter = recyclerPresenter;
    }

    public boolean isRtl = false;

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup viewGroup, int i) {
        return new ImageViewHolder(viewGroup, R.layout.library_recycler_item_layout);
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder u, int index, final int position, Object object) {
        ImageViewHolder holder = (ImageViewHolder) u;
        final PickPhotoItemBean bean = (PickPhotoItemBean) object;

        // A placeholder shows while the image loads and retry is enabled; a recycled holder just
        // starts a new load into the same view.
        KwaiImg.with(holder.imageView)
            .setCacheType(IConfig.CacheType.FULL_CACHE)
            .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
            .setPlaceHolderImage(R.drawable.shape_image_place_holder)
            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setRetryEnable(true)
            .load(bean.getImagePath())
            .into(holder.imageView);
        holder.imageView.postInvalidate();

        // The listener is replaced on every bind, so a recycled cell always captures the bean for
        // its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only open the editor when it is not already on the activity stack
                if (ActivityStack.indexOf(EditPhotoActivity.class) == -1) {
                    final ProgressDialogFragment loadingDiaLog = new ProgressDialogFragment();
                    loadingDiaLog.setCanceledOnTouchOutside(false);
                    // The presenter's context must be a BaseActivity, because the dialog is shown
                    // on its support fragment manager; touches outside the dialog do not dismiss
                    // it.
                    loadingDiaLog.show(((BaseActivity) presenter.getContext()).getSupportFragmentManager(), "library_download_dialog");

                   // The dialog is passed on rather than dismissed here, so nothing in this method
                   // closes it.
                   EncodeConfigLoader.loadEncodeConfig(presenter.getContext(),
                    new PhotoFetchCallback(presenter, bean, loadingDiaLog));
                }
            }
        });
    }

    /**
     * Holds one inflated item view and its image view, taking the layout id from the caller.
     */
    public static final class ImageViewHolder extends KwaiViewHolder {
        private KwaiImageView imageView;

        public ImageViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            super(LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, false));
            this.imageView = (KwaiImageView) this.itemView.findViewById(R.id.library_recycler_img_item);
        }
    }

}
