/*
 * Binds local photo beans to grid cells and handles taps on them. In multiple-select mode a tap
 * changes selection states across the adapter's inner item list, adjusts the presenter's selected
 * count and redraws the list. In single-select mode a tap shows a blocking progress dialog, loads
 * an encode config and then opens the photo editor. The presenter passed in supplies the mode
 * flag, the view proxy and the context. Its selected count is also read by
 * AlbumRecyclerPresenter's load listener, which shadows items based on it.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.main.pick.encodeconfig.EncodeConfigLoader;
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.view.SelectItemView;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class AlbumRecyclerAdapter extends KwaiRecyclerAdapter {

    private AlbumRecyclerPresenter presenter;
    private boolean showSelectBox;

    public boolean multipleSelect;

    public boolean isRtl;

    /**
     * The constructor replaces this array with ScreenSize.getSize(), and only its first value is
     * read, to size thumbnails.
     */
    private int[] imageSize = new int[2];

    public AlbumRecyclerAdapter(AlbumRecyclerPresenter presenter, boolean showSelectBox) {
        this.presenter = presenter;
        imageSize = ScreenSize.getSize();
        this.showSelectBox = showSelectBox;
    }

    @Override
    public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition,
            int position, Object object) {
        PhotoViewHolder mHolder = (PhotoViewHolder) holder;
        PickPhotoItemBean mediaBean = (PickPhotoItemBean) object;

        IConfig mConfig = KwaiImg.with(mHolder.imageView)
                .setPlaceHolderImage(R.drawable.shape_image_place_holder)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        float modelSize = (float) mediaBean.getSize() / (float) 1024;
        L.i("AlbumRecyclerAdapter", "mediaBean.getModelSize() / 1024 :" + modelSize);
        // Each thumbnail is decoded as a square a quarter of imageSize[0] on each side, so 1080
        // gives 270 by 270 and a full-size photo is never decoded for one grid cell.
        mConfig.setResizeOptions(new ResizeOptions(imageSize[0] / 4, imageSize[0] / 4));
        mConfig.load(new File(mediaBean.getImagePath())).into(mHolder.imageView);

        // The listener is set again on every bind, so a recycled holder acts on the bean and
        // position it shows now, not on those from an earlier bind.
        mHolder.itemView.setOnClickListener((v) -> {
            onItemClicked(position, mediaBean, v);
        });

        // With no select box the view is hidden and its state is never set, so bean states are not
        // drawn.
        if (!showSelectBox) {
            mHolder.selectView.setVisibility(View.GONE);
            return;
        }

        mHolder.selectView.setState(mediaBean.getState());

    }

    private void onItemClicked(int position, PickPhotoItemBean mediaBean, View itemView) {

        // The mode is read from the presenter at click time, not from this adapter's own fields.
        if (presenter.isMultipleSelect) {

            AlbumRecyclerViewProxy viewProxy = presenter.mView;

            // Shadowed items ignore taps until the selected item is deselected.
            if (SelectItemView.STATE.UNSELECTED_WITH_SHADOW.equals(mediaBean.getState())) {
                return;
            }

            // On deselect, every bean whose path matches the tapped one goes back to UNSELECTED
            // and gets an unselect event. Every other bean that is not SELECTED also goes back to
            // UNSELECTED, which removes the shadows.
            if (SelectItemView.STATE.SELECTED.equals(mediaBean.getState())) {

                List<PickPhotoItemBean> mediaBeans = viewProxy.mRecyclerAdapter
                        .getInnerItemDataList();

                for (int i = 0; i < mediaBeans.size(); i++) {

                    PickPhotoItemBean bean = mediaBeans.get(i);

                    if (mediaBean.getImagePath().equals(bean.getImagePath())) {

                        EventPublish.publish("EVENT_UNSELECT_CHAT_PHOTO",
                                bean.getImagePath());

                        bean.setState(SelectItemView.STATE.UNSELECTED);

                        continue;
                    }

                    if (!SelectItemView.STATE.SELECTED.equals(bean.getState())) {
                        bean.setState(SelectItemView.STATE.UNSELECTED);
                    }

                }

                viewProxy.mPresenter.mSelectedCount =
                        viewProxy.mPresenter.mSelectedCount - 1;
            } else {

                // On select, the count is raised before the loop, so the check below passes for
                // any count that started at zero or more. Tapping an unselected A with a count of
                // 0 gives a count of 1, turns A SELECTED and publishes a select event, and shadows
                // every other non-selected bean, so no other item can be tapped while A stays
                // selected.
                viewProxy.mPresenter.mSelectedCount =
                        viewProxy.mPresenter.mSelectedCount + 1;

                List<PickPhotoItemBean> mediaBeans = viewProxy.mRecyclerAdapter
                        .getInnerItemDataList();

                if (SelectItemView.STATE.UNSELECTED == mediaBean.getState()) {

                    for (int i = 0; i < mediaBeans.size(); i++) {

                        PickPhotoItemBean bean = mediaBeans.get(i);

                        if (mediaBean.getImagePath().equals(bean.getImagePath())) {
                            EventPublish.publish("EVENT_SELECT_CHAT_PHOTO",
                                    bean.getImagePath());
                            bean.setState(SelectItemView.STATE.SELECTED);
                            continue;
                        }

                        if (!(viewProxy.mPresenter.mSelectedCount > 0)) {
                            continue;
                        }

                        if (SelectItemView.STATE.SELECTED.equals(bean.getState())) {
                            continue;
                        }

                        bean.setState(SelectItemView.STATE.UNSELECTED_WITH_SHADOW);
                    }
                }

            }

            // The whole list is refreshed because a single tap can change the state of every item.
            viewProxy.mRecyclerAdapter.notifyDataSetChanged();

        } else {
            // A tap is dropped while an EditPhotoActivity is already on the activity stack, so a
            // second editor is not started on top of it.
            if (ActivityStack.indexOf(EditPhotoActivity.class) != -1) {
                return;
            }

            PickStatsLogger.logPhotoAreaClick("album", "");
            // An outside touch cannot dismiss the dialog, so it stays up until the encode config
            // request completes.
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(((BaseActivity) presenter.getContext())
                    .getSupportFragmentManager(), "album");

            EncodeConfigLoader.loadEncodeConfig(presenter.getContext(),
                    new IRpcService.CallbackAdapter<EncodeConfig>() {
                        @Override
                        public void onSuccess(EncodeConfig encodeConfig) {
                            Context mContext = presenter.getContext();
                            // The request ends asynchronously, so the context is checked again
                            // because the presenter may no longer have one.
                            if (mContext == null) {
                                return;
                            }

                            // The aspect ratio is width over height. 4000 by 1000 gives 4.0 and
                            // opens the editor with a crop panel built from the path, while 1000
                            // by 1500 gives about 0.67 and opens it plain. AlbumLoadingPresenter
                            // drops photos with zero height, so the beans it builds never divide
                            // by zero here.
                            float widthHeightScale = (float) mediaBean.getWidth() / (float) mediaBean
                                    .getHeight();
                            // very wide or very tall photos open with the crop panel
                            if (widthHeightScale > 2.0F
                                    || widthHeightScale < 0.5F) {
                                EditPhotoActivity.start(mContext,
                                        mediaBean.getImagePath(),
                                        BottomParamWrapper
                                                .createCrop(mediaBean.getImagePath()));
                            } else {
                                EditPhotoActivity.start(mContext, mediaBean.getImagePath());
                            }
                        }

                        @Override
                        public void onComplete(boolean success) {
                            // The dialog is dismissed here rather than in onSuccess, so it closes
                            // whatever the success flag is. The state-loss variant avoids an
                            // exception if the activity has already saved its state.
                            dialog.dismissAllowingStateLoss();
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int position) {
        return new PhotoViewHolder(parent, R.layout.album_recycler_item_layout);
    }

    public static final class PhotoViewHolder extends KwaiViewHolder {

        private KwaiImageView imageView;
        private SelectItemView selectView;

        public PhotoViewHolder(ViewGroup parentView, int layoutId) {
            // The view is inflated without attaching it to the parent, because RecyclerView adds
            // item views itself.
            super(LayoutInflater.from(parentView.getContext()).inflate(layoutId, parentView, false));

            imageView = itemView.findViewById(R.id.album_recycler_img_item);
            selectView = itemView.findViewById(R.id.album_recycler_img_item_select);
        }
    }
}
