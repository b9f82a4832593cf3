/*
 * Fills the sticker grid for one tab and saves stickers the user picks. On creation it gives the
 * adapter a single header entry and subscribes to its tab's data event. Each event carries the
 * memory cache key of a sticker list, which it loads into the adapter. A pick fetches the GIF
 * bytes, writes them to the sticker folder and publishes a new-sticker event with the size and
 * loop duration taken from the shown animation.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter;

import android.net.Uri;
import android.os.Bundle;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Closeables;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.adapter.StickerBoardAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;

public class StickerRecyclerPresenter extends BasePresenter<StickerRecyclerViewProxy> implements IEventListener {

    /**
     * These are filled from the bundle, defaulting to 0 and null when the bundle or a key is
     * missing. The tab id, name and keywords are public because the adapter reads them to open
     * search.
     */
    public int mTabId;
    private int mTabPosition;
    private StickerBoardAdapter mStickerBoardViewAdapter;

    public String mTabName;
    public List<String> mTabKeywords;

    /**
     * Set by StickerRefreshPresenter when this tab's page is selected or unselected.
     */
    boolean isPageSelected;

    public StickerRecyclerPresenter(StickerRecyclerViewProxy view, Bundle bundle) {
        super(view);
        if (bundle != null) {
            mTabId = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_TAB_ID", 0);
            mTabPosition = bundle.getInt("INITIAL_STICKER_BOARD_FRAGMENT_POSITION", 0);
            mTabName = bundle.getString("INITIAL_STICKER_BOARD_FRAGMENT_TAB_NAME");
            mTabKeywords = bundle.getStringArrayList("INITIAL_STICKER_BOARD_FRAGMENT_TAB_KEYWORDS");
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        List<String> list = new ArrayList<>();
        // A single header entry makes the adapter show exactly one search cell ahead of the
        // stickers.
        list.add("");
        mView.mStickerBoardViewAdapter.setHeaderDataList(list);
        mStickerBoardViewAdapter = mView.mStickerBoardViewAdapter;
        // The event key ends in the tab id, so each tab's presenter receives only its own list.
        EventPublish.register("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onEvent(String key, Object data) {
        if (key.equals("EVENT_REQUEST_STICKER_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
            // Drops the value that publishCacheKey published with publishStick for this key.
            EventPublish.removeStick(key);
            // A null key means nothing could be loaded; the adapter keeps its current list.
            if (data == null) return true;

            // The event carries the memory cache key of the sticker list.
            Object object = MemoryStorage.getInstance().get(String.valueOf(data));

            // Reads whatever the refresh presenter stored under that key and casts it unchecked to
            // a Giphy list.
            mStickerBoardViewAdapter.setInnerItemDataList((List<Giphy>) object);

            mStickerBoardViewAdapter.notifyDataSetChanged();

        }
        return true;
    }

    // Saves the picked GIF into the sticker folder and announces it as a new sticker.
    public void prefetchGif(AnimatedDrawable2 animatedDrawable, Giphy giphy,
                            KwaiImageView imageView) {
        // Fetches the encoded bytes for the sticker's URL, and the subscriber runs on the UI
        // thread through the immediate executor.
        KwaiImg.with(imageView).prefetchToByteBuffer(Uri.parse(giphy.getUrl()))
                .subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

                    @Override
                    public void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        CloseableReference<PooledByteBuffer> ref = null;
                        PooledByteBufferInputStream m = null;
                        try {
                            // The loop duration and size come from this drawable, so without it
                            // nothing is saved or published.
                            if (animatedDrawable != null) {
                                ref = dataSource.getResult();
                                PooledByteBuffer r = ref.get();
                                m = new PooledByteBufferInputStream(r);
                                // The same timestamp goes into the state and the file name, so
                                // picking one sticker twice gives two files: id "x" at 123 ms is
                                // saved as "x123.gif".
                                long currentMs = System.currentTimeMillis();
                                StickerViewState stickState = new StickerViewState(
                                        giphy.getId(),
                                        giphy.getUrl(),
                                        animatedDrawable.getLoopDurationMs(),
                                        animatedDrawable.getIntrinsicWidth(),
                                        animatedDrawable.getIntrinsicHeight(), currentMs);

                                File gifFile = new File(CacheDirs.getStickerDir(), giphy.getId() + currentMs + ".gif");

                                FileUtils2.writeStream(m, gifFile);

                                EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD", stickState);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the stream and then releases the buffer reference on every
                            // path, whether the save succeeded or failed.
                            Closeables.closeQuietly(m);
                            CloseableReference.closeSafely(ref);
                        }

                    }

                    @Override
                    public void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }

}
