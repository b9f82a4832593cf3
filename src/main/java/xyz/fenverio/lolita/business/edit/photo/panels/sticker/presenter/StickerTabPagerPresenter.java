/*
 * Drives the sticker category tabs and pager. onCreate loads the tab list from JSON cached in the
 * sticker preferences, shows the stored default tab and announces it. On each real page change,
 * onPageSelected publishes an unselected event for the previous page, logs a tab-click analytics
 * event that differs for video and photo sources, and publishes a selected event for the new page.
 * Page events carry the page index as a suffix of the event name.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;

import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerTabPagerViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;

public class StickerTabPagerPresenter extends BasePresenter<StickerTabPagerViewProxy>
        implements ViewPager.OnPageChangeListener, KwaiTabLayout.OnItemTabClickListener,
        KwaiTabLayout.OnScrollChangeListener {
    private int mCurrentPosition = 0;
    /**
     * Integer.MIN_VALUE means no page has been recorded yet, so no unselected event is published;
     * onCreate replaces it with the starting page.
     */
    private int mLastPosition = Integer.MIN_VALUE;

    public StickerTabPagerPresenter(StickerTabPagerViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String configJson = SharedStorage.getApplyPrefs("sticker").getStringOrDefault("sticker_sliding_tab_cache", "");
        int defaultIndex = getDefaultIndex();
        // With no cached tabs the activity is finished, mCurrentPosition stays 0, and the selected
        // event below still names page 0.
        if (TextUtils.isEmpty(configJson)) {
            getAttachActivity().finish();
        } else {
            this.mView.mPagerViewAdapter.tabs.clear();
            // Gson builds a new list that replaces the adapter's tabs, so notifyDataSetChanged
            // must follow before the pager is moved to the default index.
            this.mView.mPagerViewAdapter.tabs = new Gson().fromJson(configJson,
                    new TypeToken<List<StickerTab>>() {
                    }.getType());
            this.mView.mPagerViewAdapter.notifyDataSetChanged();
            this.mView.mKwaiViewPager.setCurrentItem(defaultIndex);
            this.mCurrentPosition = getDefaultIndex();
        }
        EventPublish.publishStick("EVENT_ON_STICKER_PAGER_SELECTED" + this.mCurrentPosition);
        this.mLastPosition = this.mCurrentPosition;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions past the adapter's count are ignored and no state changes.
        if (position >= this.mView.mPagerViewAdapter.getCount()) {
            return;
        }
        this.mCurrentPosition = position;
        // For example, moving from page 0 to page 2 publishes EVENT_ON_STICKER_PAGER_UNSELECTED0,
        // logs the click and publishes EVENT_ON_STICKER_PAGER_SELECTED2; selecting page 2 again
        // publishes and logs nothing.
        if (!(this.mLastPosition == Integer.MIN_VALUE || this.mLastPosition == position)) {
            EventPublish.publish("EVENT_ON_STICKER_PAGER_UNSELECTED" + this.mLastPosition);
        }
        if (this.mLastPosition != position) {
            MemoryStorage.getInstance();
            // The cache must hold a PreviewController under CACHE_EDIT_SDK_CONTROLLER; its
            // isVideoSource decides which page the analytics event is logged against.
            if (((PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER")).isVideoSource()) {
                KwaiEvent.getIns().legacy().clickEvent()
                        .type(1)
                        .urlPackagePage2("STICKER_SEARCH_VIDEO")
                        .elementPackageType(1)
                        .elementPackageAction2("CLICK_STICKER_TAB")
                        .log();
            } else {
                KwaiEvent.getIns().legacy().clickEvent()
                        .type(1)
                        .urlPackagePage(30395)
                        .elementPackageType(1)
                        .elementPackageAction2("CLICK_STICKER_TAB")
                        .log();
            }
            EventPublish.publishStick("EVENT_ON_STICKER_PAGER_SELECTED" + position);
        }
        this.mLastPosition = position;
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onItemTabClick(int position, ITab iTab) {
        // Only records the position; selection events come from onPageSelected.
        this.mCurrentPosition = position;
    }

    @Override
    public void onScrollStateChanged(int orientation) {
    }

    @Override
    public void onScrollChange(View view, int i, int i2, int i3, int i4) {
    }

    /**
     * Falls back to tab 0 when no default index is stored.
     */
    public static int getDefaultIndex() {
        return SharedStorage.getApplyPrefs("sticker").getIntOrDefault("sticker_tab_default_index", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
