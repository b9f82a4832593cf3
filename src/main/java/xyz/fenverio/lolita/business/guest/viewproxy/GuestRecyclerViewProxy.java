/*
 * Drives a vertically scrolling feed list and its scroll behaviour for a presenter. initObjects
 * sets up a linear layout manager with slowed scroll and fling rates, 8dp item spacing and a
 * GuestFeedAdapter. setListener attaches one shared scroll listener, and onDestroy removes that
 * same instance. During onScrolled the listener records the scroll direction in the presenter's
 * isSlidingDown flag and switches the published title between empty and the user name.
 * onScrollStateChanged reads that flag and, near the end of the list, asks the presenter's refresh
 * presenter for the next page and updates the adapter's footer.
 */
package xyz.fenverio.lolita.business.guest.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.guest.adapter.GuestFeedAdapter;
import xyz.fenverio.lolita.business.guest.decoration.GuestItemDecoration;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter$3;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;

public class GuestRecyclerViewProxy extends ViewProxy<GuestRecyclerPresenter, KwaiRecyclerView> {
    public GuestFeedAdapter mAdapter;
    /**
     * Kept in a field so that onDestroy can remove the exact instance that setListener added.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            GuestRecyclerPresenter guestRecyclerPresenter = GuestRecyclerViewProxy.this.mPresenter;
            // Paging is only considered after the last onScrolled call moved with a positive dy; a
            // zero or negative dy clears this flag.
            if (guestRecyclerPresenter.isSlidingDown) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Every known scroll state is checked.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Worked threshold: with 10 items it is 9 - 2 = 7, so last positions 7 to 9
                    // trigger; with 2 or fewer items the margin drops to 0, so 2 items give 1. On
                    // an empty list both sides are -1, since findLastVisibleItemPosition returns
                    // NO_POSITION, so only the cursor checks below decide.
                    int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    int itemCount = linearLayoutManager.getItemCount();
                    boolean loadMoreStarted = false;
                    // Load more once the last visible item is within two items of the end
                    if (findLastVisibleItemPosition >= (itemCount - 1) - (2 >= itemCount ? 0 : 2)) {
                        GuestRefreshPresenter refreshPresenter = guestRecyclerPresenter.mRefreshPresenter;
                        // A request goes out only when a cursor exists, it is not the no_more
                        // marker, and neither a refresh nor a load-more is running.
                        if (!TextUtils.isEmpty(refreshPresenter.mPcursor) && !refreshPresenter.isFeedLoading
                                && !"no_more".equals(refreshPresenter.mPcursor) && !refreshPresenter.isFeedLoadMore) {
                            // Set before the request, so repeated scroll-state callbacks skip this
                            // branch while the flag stays true.
                            refreshPresenter.isFeedLoadMore = true;
                            KwaiEvent.getIns().legacy().clickEvent().type(9).urlPackagePage(4)
                                    .elementPackageName("pull_up").elementPackageAction(801).log();
                            // Asks for 20 posts after the current cursor for mUserId; the result
                            // is handed to a GuestRefreshPresenter$3 built on this refresh
                            // presenter.
                            refreshPresenter.mFeedService.fetchUserPosts(refreshPresenter.mUserId,
                                    refreshPresenter.mPcursor, 20, new GuestRefreshPresenter$3(refreshPresenter));
                            loadMoreStarted = true;
                        }
                        // The footer update and pull-up logging happen only when a request was
                        // actually sent in this callback.
                        if (loadMoreStarted) {
                            List arrayList = new ArrayList();
                            arrayList.add(Boolean.TRUE);
                            KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(guestRecyclerPresenter.mAdapter, arrayList)
                                    .dispatchUpdatesToAdapter();
                            FeedEventLogger.logPullUp(-9999);
                        }
                    }
                }
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            GuestRecyclerPresenter guestRecyclerPresenter = GuestRecyclerViewProxy.this.mPresenter;
            boolean showName = true;
            if (dy > 0) {
                guestRecyclerPresenter.isSlidingDown = true;
            } else {
                guestRecyclerPresenter.isSlidingDown = false;
            }
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                showName = false;
            }
            // With item 0 at the top, the title is cleared on every scroll event; otherwise the
            // user name is published only on the change from hidden to shown, so steady scrolling
            // does not republish it.
            if (!showName) {
                EventPublish.publish("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", "");
                guestRecyclerPresenter.isShowName = false;
                return;
            }
            if (!guestRecyclerPresenter.isShowName) {
                EventPublish.publish("EVENT_GUEST_PROFILE_CHANGE_TITLE_CONTENT", guestRecyclerPresenter.mUserName);
            }
            guestRecyclerPresenter.isShowName = true;
        }
    };

    public GuestRecyclerViewProxy(BaseActivity baseActivity, int viewId) {
        super(baseActivity, viewId);
    }

    public void initObjects() {
        super.initObjects();
        // Vertical, not reversed.
        KwaiLinearLayoutManager kwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        kwaiLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
        this.mView.setFlingVectorSpeedRate(0.9f);
        this.mView.setLayoutManager(kwaiLinearLayoutManager);
        // The 8dp item spacing is converted to pixels for the screen density.
        this.mView.addItemDecoration(new GuestItemDecoration(getContext(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics())));
        // The adapter is built with whatever mPresenter holds at this point.
        this.mAdapter = new GuestFeedAdapter(this.mPresenter);
        this.mView.setAdapter(this.mAdapter);
    }

    public void setListener() {
        super.setListener();
        this.mView.addOnScrollListener(this.mOnScrollListener);
    }

    public void onDestroy() {
        super.onDestroy();
        this.mView.removeOnScrollListener(this.mOnScrollListener);
    }
}
