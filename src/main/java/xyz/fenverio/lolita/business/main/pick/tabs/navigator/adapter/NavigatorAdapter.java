/*
 * Renders one level of the navigation tree as rows of two kinds: items with children become folder
 * rows with a direction arrow, and leaf items become image rows. Both kinds load a rounded
 * thumbnail, either from an http(s) URL or from a local file path, and show a name and a count. A
 * click on a folder asks the owning presenter to show that folder's children and pushes them on
 * the presenter's stack. A click on a leaf publishes events that collapse the navigator and report
 * the chosen item. The presenter fills this adapter through setInnerItemDataList.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter.NavRecyclerPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class NavigatorAdapter extends KwaiRecyclerAdapter {
    /**
     * Raw row codes are wrapped by KwaiViewType.makeKwaiViewType as view types. They are unwrapped
     * with getOriginViewType in create and bind, so those switches compare against these plain
     * values.
     */
    private static final int NAVIGATOR_FOLDER_ITEM_TYPE = 1;
    private static final int NAVIGATOR_IMAGE_ITEM_TYPE = 2;

    /**
     * Field initializers run only after the super constructor returns, so these findViewById
     * lookups happen after the base holder has been built from layoutId.
     */
    public static final class ImageViewHolder extends KwaiViewHolder {
        private KwaiImageView avatar = (KwaiImageView) findViewById(R.id.navigator_image_avatar);
        private TextView name = (TextView) findViewById(R.id.navigator_image_name);
        private TextView count = (TextView) findViewById(R.id.navigator_image_count);

        public ImageViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    public static final class FolderViewHolder extends KwaiViewHolder {
        private KwaiImageView avatar = (KwaiImageView) findViewById(R.id.navigator_folder_avatar);
        private TextView name = (TextView) findViewById(R.id.navigator_folder_name);
        private TextView count = (TextView) findViewById(R.id.navigator_folder_count);
        private android.widget.ImageView arrow = (ImageView) findViewById(R.id.navigator_folder_arrow);

        public FolderViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    private NavRecyclerPresenter presenter;
    /**
     * Replaced in the constructor by the screen size; only index 0 is read, as the width for
     * local-file resizing. For example, a width of 1080 decodes local thumbnails at 270 by 270.
     */
    private int[] imageSize = new int[2];
    /**
     * Set from outside and read only at bind time to choose the arrow image. Changing it affects
     * rows bound later, not rows already on screen.
     */
    public boolean isRtl;

    public NavigatorAdapter(NavRecyclerPresenter presenter) {
        this.presenter = presenter;
        imageSize = ScreenSize.getScreenSize();
    }


    /**
     * The row kind depends only on whether the item has children, so a leaf always gets the image
     * layout. The cast assumes every inner item is a PickNavItemBean.
     */
    @Override
    public final int getInnerItemViewType(int position) {
        final Object item = getInnerItemDataList().get(position);
        if (!((PickNavItemBean) item).isEmptyChildren()) {
            return KwaiViewType.makeKwaiViewType(NAVIGATOR_FOLDER_ITEM_TYPE, KwaiViewType.SYMBOL_ITEM);
        } else {
            return KwaiViewType.makeKwaiViewType(NAVIGATOR_IMAGE_ITEM_TYPE, KwaiViewType.SYMBOL_ITEM);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        final int originViewType = KwaiViewType.getOriginViewType(viewType);
        switch (originViewType) {
            case NAVIGATOR_FOLDER_ITEM_TYPE:
                return new FolderViewHolder(parent, R.layout.navigator_folder_item_layout);
            case NAVIGATOR_IMAGE_ITEM_TYPE:
                return new ImageViewHolder(parent, R.layout.navigator_image_item_layout);
            default:
                break;
        }

        // An unknown type falls back to the image row, so this method never returns null.
        return new ImageViewHolder(parent, R.layout.navigator_image_item_layout);
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder viewHolder, int
            adapterPosition, int relativePosition, Object item) {

        final KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) viewHolder;
        final PickNavItemBean bean = (PickNavItemBean) item;
        final int originViewType = KwaiViewType.getOriginViewType(kwaiViewHolder.getItemViewType());
        switch (originViewType) {
            case NAVIGATOR_FOLDER_ITEM_TYPE: {
                final FolderViewHolder folderViewHolder = (FolderViewHolder) kwaiViewHolder;
                RoundingParams roundingParams = new RoundingParams();
                // A 2dp corner radius is converted to pixels with the display density; at density
                // 3.0 this gives 6px.
                roundingParams.setCornersRadius(TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 2, folderViewHolder.itemView.getContext()
                        .getResources().getDisplayMetrics()));

                final Uri uri = Uri.parse(bean.getImageUrl());
                // Only http and https schemes are loaded by URL. Any other value, including a
                // plain path with no scheme, is treated as a local file and gets resize options,
                // which network loads do not.
                if ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) {
                    KwaiImg.with(folderViewHolder.avatar)
                            .setRoundParams(roundingParams)
                            .setCacheType(com.kwai.android.image.interfaces.IConfig.CacheType
                                    .FULL_CACHE)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .load(bean.getImageUrl()).into(folderViewHolder.avatar);
                } else {
                    // Local file: decode at a quarter of the screen width
                    KwaiImg.with(folderViewHolder.avatar)
                            .setRoundParams(roundingParams)
                            .setCacheType(com.kwai.android.image.interfaces.IConfig.CacheType
                                    .FULL_CACHE)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setResizeOptions(new ResizeOptions(imageSize[0] / 4,
                                    imageSize[0] / 4))
                            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .load(new File(bean.getImageUrl())).into(folderViewHolder.avatar);
                }

                folderViewHolder.name.setText(bean.getName());
                folderViewHolder.name.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());

                // String.valueOf makes the count display as digits.
                folderViewHolder.count.setText(String.valueOf(bean.getCount()));
                folderViewHolder.count.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
                // The arrow points the reading direction: the RTL drawable is used when isRtl is
                // set.
                if (isRtl) {
                    folderViewHolder.arrow.setImageResource(R.drawable.ic_article_arrow_rtl_grey);
                } else {
                    folderViewHolder.arrow.setImageResource(R.drawable.ic_article_arrow_ltr_grey);
                }
            }
            break;
            // Image rows bind like folder rows but have no arrow to set.
            case NAVIGATOR_IMAGE_ITEM_TYPE: {
                final ImageViewHolder imageViewHolder = (ImageViewHolder) kwaiViewHolder;
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(TypedValue.applyDimension(TypedValue
                                .COMPLEX_UNIT_DIP, 2, imageViewHolder.itemView.getContext()
                        .getResources().getDisplayMetrics()));

                final Uri uri = Uri.parse(bean.getImageUrl());
                if ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) {
                    KwaiImg.with(imageViewHolder.avatar)
                            .setRoundParams(roundingParams)
                            .setCacheType(com.kwai.android.image.interfaces.IConfig.CacheType
                                    .FULL_CACHE)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .load(bean.getImageUrl()).into(imageViewHolder.avatar);
                } else {
                    // Local file: decode at a quarter of the screen width
                    KwaiImg.with(imageViewHolder.avatar)
                            .setRoundParams(roundingParams)
                            .setCacheType(com.kwai.android.image.interfaces.IConfig.CacheType
                                    .FULL_CACHE)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setResizeOptions(new ResizeOptions(imageSize[0] / 4,
                                    imageSize[0] / 4))
                            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .load(new File(bean.getImageUrl())).into(imageViewHolder.avatar);
                }

                imageViewHolder.name.setText(bean.getName());
                imageViewHolder.name.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());

                imageViewHolder.count.setText(String.valueOf(bean.getCount()));
                imageViewHolder.count.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
            }
            break;

            default:
                break;
        }
        // This runs after the switch, so every row, including one with an unknown type, gets its
        // background tinted.
        DrawableTint.tintBackground(kwaiViewHolder.itemView);
        // The listener is set again on every bind, so a recycled view always captures the bean it
        // currently shows.
        kwaiViewHolder.itemView.setOnClickListener(v -> onItemClicked(relativePosition, bean, v));
    }

    private void onItemClicked(final int position, final PickNavItemBean navItemBean, final View
            view) {

        NavRecyclerPresenter mPresenter = this.presenter;
        // A leaf ends navigation: the first event carries false to collapse the navigator, and the
        // second hands the chosen bean to listeners.
        if (navItemBean.isEmptyChildren()) {
            EventPublish.publish("EVENT_REQUEST_NAVIGATOR_EXPAND_SWITCH", false);
            EventPublish.publish("EVENT_PICK_NAV_ITEM_SELECTED", navItemBean);
        } else {
            // A folder drills down. Its children are shown, then pushed, so the stack top matches
            // the list on screen and a back press pops it to reveal the previous level. For
            // example, the stack [root] becomes [root, children] after one folder click, and a
            // back press shows root again.
            mPresenter.showItems(navItemBean.getChildren());
            mPresenter.mDataStack.push(navItemBean.getChildren());
        }
    }
}
