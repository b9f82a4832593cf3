/*
 * Keeps the stickers placed on the photo. From onCreate to onDestroy it listens for
 * EVENT_STICKER_NEW_STICKER_ADD, and each accepted StickerViewState is appended to
 * mStickerModelList while an image view loading its url is centered in the proxy's layout. New
 * stickers are refused once the list size plus the cached preview texture count reaches five. As a
 * ScalableView listener it drops deleted stickers from the list and from mFrameLayout, and clears
 * focus on the other stickers when one gains it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerSelectedViewProxy;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class StickerSelectedPresenter extends BasePresenter<StickerSelectedViewProxy> implements IEventListener,
        ScalableView.DeleteListener, ScalableView.FocusedListener {
    /**
     * Kept in insertion order; onFocused uses its size as the number of frame children to scan.
     */
    public List<StickerViewState> mStickerModelList = new ArrayList<>();

    @Override
    public boolean onEvent(String eventName, Object data) {
        StickerViewState model = (StickerViewState) data;
        if (eventName.equals("EVENT_STICKER_NEW_STICKER_ADD")) {
            int size = this.mStickerModelList.size();
            MemoryStorage.getInstance();
            // stickers on screen plus those already in the preview texture are capped
            if (size + ((Integer) MemoryStorage.get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT")) >= 5) {
                KwaiToast.error(getContext(), R.string.toast_sticker_reached_limit).show();
                return true;
            }
            this.mStickerModelList.add(model);
            StickerSelectedViewProxy proxy = this.mView;
            KwaiImageView kwaiImageView = new KwaiImageView(proxy.getContext());
            // Both minimum sides are a third of the first value from ScreenSize.getSize(), so 1080
            // gives 360.
            int itemWidth = ScreenSize.getSize()[0] / 3;
            kwaiImageView.setMinimumWidth(itemWidth);
            kwaiImageView.setMinimumHeight(itemWidth);
            KwaiImg.with(kwaiImageView)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setAutoPlayAnimations(true)
                    .load(model.url)
                    .into(kwaiImageView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            proxy.getAndroidView().addView(kwaiImageView, params);
        }
        return false;
    }

    public StickerSelectedPresenter(StickerSelectedViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_STICKER_NEW_STICKER_ADD", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_STICKER_NEW_STICKER_ADD", this);
    }

    @Override
    public void onDelete(ScalableView scalableHolder) {
        // An iterator is used so that removing during the loop does not throw
        // ConcurrentModificationException; every model with the deleted view's id is removed,
        // duplicates included.
        Iterator<StickerViewState> iterator = this.mStickerModelList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == ((StickerViewState) scalableHolder.getScalableModelInterface()).id) {
                iterator.remove();
            }
        }
        this.mView.mFrameLayout.removeView(scalableHolder);
    }

    @Override
    public final void onFocused(ScalableView scalableHolder) {
        // Only the first mStickerModelList.size() children are checked, so with three stickers
        // children 0 to 2 are checked; each ScalableView among them other than the focused one has
        // its focus cleared.
        for (int i = 0; i < this.mStickerModelList.size(); i++) {
            View childAt = this.mView.mFrameLayout.getChildAt(i);
            if ((childAt instanceof ScalableView) && !childAt.equals(scalableHolder)) {
                ((ScalableView) childAt).setFocus(false);
            }
        }
    }
}
