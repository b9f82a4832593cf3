/*
 * Loads the sticker list for one tab. When the pager selects this tab's position, it shows a
 * cached list and fetches from the network unless memory already holds one. It keeps every list in
 * memory under a key ending in the tab id and also stores it as JSON in the "sticker" prefs. It
 * then publishes that memory key on a sticky event that StickerRecyclerPresenter turns into
 * adapter data. The isRefreshing flag and the cancel handle keep at most one fetch running and
 * stop it on unselect or destroy.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.StickerService;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRefreshViewProxy;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class StickerRefreshPresenter extends BasePresenter<StickerRefreshViewProxy> implements IEventListener {

    /**
     * True from requestRefresh until onComplete; while it is set, further refresh requests are
     * ignored.
     */
    protected boolean isRefreshing = false;
    protected StickerService mStickerService;
    public StickerRecyclerPresenter mStickerRecyclerPresenter;

    /**
     * Handle to the request in flight; onComplete resets it to null.
     */
    protected ICancelFeature mRefreshCancel;
    /**
     * Pager events are keyed by position, while cache entries and data events are keyed by tab id.
     */
    private int mTabPosition;
    int mTabId;

    public StickerRefreshPresenter(StickerRefreshViewProxy view, Bundle bundle) {
        super(view);
        mStickerService = RpcServiceHelper.createService(getContext(), StickerService.class);
        if (bundle != null) {
            mTabId = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_TAB_ID", 0);
            mTabPosition = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_POSITION", 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers by position because the pager announces selection by page index.
        EventPublish.register("EVENT_ON_STICKER_PAGER_SELECTED" + mTabPosition, this);
        EventPublish.register("EVENT_ON_STICKER_PAGER_UNSELECTED" + mTabPosition, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_STICKER_PAGER_SELECTED" + mTabPosition, this);
        EventPublish.unRegister("EVENT_ON_STICKER_PAGER_UNSELECTED" + mTabPosition, this);
        // Cancelling here means a cancelled request does not fall back to the cache or show a
        // toast.
        if (mRefreshCancel != null) {
            mRefreshCancel.cancel();
        }

    }

    private void requestRefresh() {
        if (isRefreshing) {
            return;
        }

        mView.setRefreshing(true);
        isRefreshing = true;

        mRefreshCancel = mStickerService.fetchStickerList(mTabId, new IRpcService.Callback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onFailure(Exception e, Object obj) {
                e.printStackTrace();
                // Cancellations, from unselect or destroy, skip the fallback and the toast.
                if (!NetExceptionUtils.isCancelOrClosed(e)) {

                    // Without a list in memory, fall back to the stored JSON copy.
                    List<Giphy> objects = (List<Giphy>) MemoryStorage.getInstance().get("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId);
                    // If memory already holds a list, the failure changes nothing on screen and
                    // shows no toast.
                    if (objects == null) {
                        String value = SharedStorage.getApplyPrefs("sticker").getStringOrDefault("sticker_cache_key" + mTabId, null);
                        // With nothing stored, a null key is published and the method returns
                        // before the toast, so the user sees an empty list without an error
                        // message.
                        if (TextUtils.isEmpty(value)) {
                            publishCacheKey(null);
                            return;
                        }
                        try {
                            objects = new Gson().fromJson(value, new TypeToken<List<Giphy>>() {

                            }.getType());
                            MemoryStorage.getInstance().put("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId, objects);
                            publishCacheKey("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId);
                        } catch (JsonSyntaxException exception) {
                            exception.printStackTrace();
                            SharedStorage.getApplyPrefs("sticker").remove2("sticker_cache_key" + mTabId);
                            publishCacheKey(null);
                        }

                        // Reached whether the stored copy parsed or not, so the network error is
                        // still reported alongside stale data.
                        KwaiToast.error(getContext(), R.string.toast_net_error).show();

                    }
                }
            }

            @Override
            public void onSuccess(Object obj) {
                // A fresh list replaces both the memory copy and the stored JSON, and then the
                // list presenter is told to reload.
                List<Giphy> giphyList = ((GiphyList) obj).getStickerLists();
                MemoryStorage.getInstance().put("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId, giphyList);
                SharedStorage.getApplyPrefs("sticker").putString2("sticker_cache_key" + mTabId, new Gson().toJson(giphyList));
                publishCacheKey("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId);
            }

            @Override
            public void onComplete(boolean success) {
                // Clears the busy state so a later select or refresh can fetch again.
                mView.setRefreshing(false);
                mRefreshCancel = null;
                isRefreshing = false;

                // The done event is sent only when success is true.
                if (success) {
                    // The done event is keyed by tab id, not by pager position.
                    EventPublish.publish("EVENT_ON_STICKER_REFRESH_DONE" + mTabId);
                }
            }

        });
    }

    // Tells the list presenter which memory cache key holds the data; null clears it.
    protected final void publishCacheKey(String value) {
        // StickerRecyclerPresenter removes this sticky value when it handles the event.
        EventPublish.publishStick("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, value);

    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onEvent(String key, Object data) {
        if (key.equals("EVENT_ON_STICKER_PAGER_SELECTED" + mTabPosition)) {
            // Clears the sticky select event for this position once it has been handled.
            EventPublish.removeStick(key);
            // A list in memory is shown as it is; otherwise the stored copy is shown and a fetch starts.
            if (MemoryStorage.getInstance().contains("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId)) {
                publishCacheKey("CACHE_REFRESH_STICKER_DATA_LIST" + mTabId);
            } else {
                // A stored copy is shown first, and a fetch still follows. An empty stored string
                // publishes nothing but also leads to the fetch.
                if (SharedStorage.getApplyPrefs("sticker")
                        .contains("sticker_cache_key" + mTabId)) {
                    try {
                        String value = SharedStorage.getApplyPrefs("sticker")
                                .getStringOrDefault("sticker_cache_key" + mTabId, null);

                        if (!TextUtils.isEmpty(value)) {
                            List<Giphy> gphList = new Gson().fromJson(value,
                                    new TypeToken<List<Giphy>>() {

                                    }.getType());
                            MemoryStorage.getInstance().put("CACHE_REFRESH_STICKER_DATA_LIST"
                                    + mTabId, gphList);
                            publishCacheKey("CACHE_REFRESH_STICKER_DATA_LIST"
                                    + mTabId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SharedStorage.getApplyPrefs("sticker").remove2("sticker_cache_key" + mTabId);
                        publishCacheKey(null);
                    }
                    requestRefresh();
                } else {
                    requestRefresh();
                }
            }
            if (mStickerRecyclerPresenter != null) {
                mStickerRecyclerPresenter.isPageSelected = true;
            }
        } else if (key.equals("EVENT_ON_STICKER_PAGER_UNSELECTED" + mTabPosition)) {

            // The cancelled request reaches onFailure as a cancellation and then onComplete, which
            // resets isRefreshing.
            if (mRefreshCancel != null) {
                mRefreshCancel.cancel();
            }

            if (mStickerRecyclerPresenter != null) {
                mStickerRecyclerPresenter.isPageSelected = false;
            }
        }

        return false;
    }

    /**
     * Public entry point with the same guard, so it does nothing while a fetch is in flight.
     */
    public final void refresh() {
        requestRefresh();
    }
}
