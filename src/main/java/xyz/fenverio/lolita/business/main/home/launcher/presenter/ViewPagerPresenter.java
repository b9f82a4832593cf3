/*
 * Turns pager page changes into app-wide events, show logging and tab enter/leave tracing, with
 * tab data read from TabLayoutPresenter. onPageSelected compares the new position with
 * mLastPosition. It publishes an unselected event for the old page and a selected event for the
 * new one, each named by appending the position. mCurrentPosition follows the selected page and is
 * what scroll-idle and hidden-change logging report. A listener registered for the presenter's
 * lifetime switches the pager by index on request.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import android.support.v4.view.ViewPager;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ShowEventLogger;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.ViewPagerViewProxy;

/**
 * 专门管理 ViewPager 的类
 */
public class ViewPagerPresenter extends BasePresenter<ViewPagerViewProxy>
    implements ViewPager.OnPageChangeListener {

    /**
     * MIN_VALUE marks that no page has been selected yet, so the first selection publishes no
     * unselected event and traces no leave.
     */
    private int mLastPosition = Integer.MIN_VALUE;
    public TabLayoutPresenter mTabLayoutPresenter;
    /**
     * Starts at the stored default tab index, before any page is selected.
     */
    public int mCurrentPosition = 0;
    /**
     * Assigned from outside; -1 means none. It is reset to -1 each time scrolling settles.
     */
    public int mClickPosition = -1;


    public ViewPagerPresenter(ViewPagerViewProxy proxy, TabLayoutPresenter tabLayoutPresenter) {
        super(proxy);
        mTabLayoutPresenter = tabLayoutPresenter;
        mCurrentPosition = mTabLayoutPresenter.getDefaultTabIndex();
    }

    private IEventListener<Integer> mTabSwitchListener = (s, integer) -> {
        // Jumps the pager to the requested index without a smooth scroll.
        mView.mView.setCurrentItem(integer, false);
        return false;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_REQUEST_SWITCH_CHILD_TAB", mTabSwitchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same listener instance registered in onCreate.
        EventPublish.unRegister("EVENT_REQUEST_SWITCH_CHILD_TAB",mTabSwitchListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position >= mTabLayoutPresenter.getTabCount()) {
            // 防止 FeedTab 更新后, position 越界
            return;
        }
        mCurrentPosition = position;

        // Example: moving from page 1 to page 3 publishes EVENT_ON_FEED_PAGER_UNSELECTED1, traces
        // leave for tab 1's id, then publishes EVENT_ON_FEED_PAGER_SELECTED3.
        if (mLastPosition != Integer.MIN_VALUE && mLastPosition != position) {
            // 之前有选中过, 并且和上一次不同, 需要消除上一次的界面
            EventPublish.publish("EVENT_ON_FEED_PAGER_UNSELECTED" + mLastPosition);
            int tabId = getTabId(mLastPosition);
            FeedEventLogger.traceTabLeave(tabId);
        }

        // Reselecting the same position only updates mCurrentPosition and mLastPosition.
        if (mLastPosition != position) {
            // 新选中的item, 需要更新新UI
            EventPublish.publishStick("EVENT_ON_FEED_PAGER_SELECTED" + position);
            FeedTab tab = mTabLayoutPresenter.mTabList.get(position);
            ((ShowEventLogger) KwaiEvent.getIns().legacy().showEvent()
                    .urlPackagePage(285)
                    .elementPackageAction(1281)
                    .elementPackageName(tab.getName().toLowerCase())
                    .elementPackageValue(0.0)).log();
            MemoryStorage.getInstance();
            // Records the selected tab's id in memory storage under CACHE_CURRENT_TAB_ID.
            MemoryStorage.put("CACHE_CURRENT_TAB_ID",
                    Integer.valueOf(mTabLayoutPresenter.mTabList.get(position).getId()));
            int tabId = getTabId(position);
            FeedEventLogger.traceTabEnter(tabId);
        }

        mLastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With mClickPosition 2 and the pager settled on 2, nothing is logged; settling while
        // mClickPosition is -1 logs the current tab with code 5.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // 滚动结束且滚动到当前tab
            if (mCurrentPosition != mClickPosition) {
                String tabName = getTabName(mCurrentPosition);
                FeedEventLogger
                        .logElementClick(tabName, getTabId(mCurrentPosition), 5);
            }
            mClickPosition = -1;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing count as leaving and re-entering the current tab; an out-of-range
        // position passes -1 as the id.
        if (hidden) {
            FeedEventLogger.traceTabLeave(getTabId(mCurrentPosition));
        } else {
            FeedEventLogger.traceTabEnter(getTabId(mCurrentPosition));
        }

        // Published after the tracing, carrying the hidden flag.
        EventPublish.publish("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", hidden);
    }

    final void refreshView() {
        mView.refresh();
    }


    public final String getTabName(int position) {
        return mTabLayoutPresenter.getTabName(position);
    }

    public final int getTabId(int position) {
        return mTabLayoutPresenter.getTabId(position);
    }


}
