/*
 * Runs the detail page's comment list: initObjects creates a slowed-down vertical layout manager
 * and the adapter, initData attaches them, and a scroll listener asks for the next comments page
 * near the list's end. Paging state lives on the presenter, which this class reads and writes
 * directly. scrollAppBarBy scrolls the list so the app bar collapses or expands first.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewParent;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.detail.adapter.DetailAdapter;
import xyz.fenverio.lolita.business.detail.presenter.DetailRecyclerPresenter;
import xyz.fenverio.lolita.business.detail.presenter.LoadMoreCommentsCallback;

public class DetailRecyclerViewProxy extends ViewProxy<DetailRecyclerPresenter,
        KwaiRecyclerView> {

    public KwaiLinearLayoutManager mLinearLayoutManager;
    public DetailAdapter mAdapter;

    public DetailRecyclerViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    // <editor-fold desc="override methods">
    @Override
    public void initObjects() {
        Context context = getContext();
        // Created here rather than in initData, which only attaches these objects, so initObjects
        // must run first.
        mLinearLayoutManager = new KwaiLinearLayoutManager(context,
                RecyclerView.VERTICAL, false);
        // 滑动速度降低
        mLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
        // 快速滑动速度降低
        mView.setFlingVectorSpeedRate(0.9f);

        mAdapter = new DetailAdapter(mPresenter);
    }

    @Override
    public void initData() {
        // With change animations off, notifyItemChanged rebinds rows in place instead of
        // cross-fading an old and new copy.
        RecyclerView.ItemAnimator animator = mView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) animator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        mView.setLayoutManager(mLinearLayoutManager);
        mView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        mView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mView.removeOnScrollListener(mOnScrollListener);
    }

    // </editor-fold>

    private RecyclerView.OnScrollListener mOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (mPresenter.mRecyclerListener != null) {
                        mPresenter.mRecyclerListener.onScrolled(recyclerView, dx, dy);
                    }
                    // Positive dy means the content moved toward the end; zero or negative dy
                    // clears the flag, so paging only starts while scrolling down.
                    if (dy > 0) {
                        mPresenter.isSlidingToLast = true;
                    } else {
                        mPresenter.isSlidingToLast = false;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (mPresenter.mRecyclerListener != null) {
                        mPresenter.mRecyclerListener.onScrollStateChanged(recyclerView, newState);
                    }
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // These are all three scroll states RecyclerView defines, so the end check
                    // runs on every state change.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                            || newState == RecyclerView.SCROLL_STATE_SETTLING
                            || newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 监听拉到底部

                        int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                        int itemCount = linearLayoutManager.getItemCount();
                        // 还有3个元素的时候
                        final int mNumberBeforeRequestMore = 3;
                        // Example: with 10 items the offset is 3, so loading starts once item 6
                        // (10 - 1 - 3) is fully visible; with 3 or fewer items the offset is 0 and
                        // the last item must be visible. With no items the threshold is -1, which
                        // matches the -1 returned when nothing is completely visible.
                        int preloadOffset = mNumberBeforeRequestMore < itemCount ? mNumberBeforeRequestMore : 0;
                        if (lastVisibleItemPosition
                                >= itemCount - 1 - preloadOffset) {
                            // isFetching keeps a second request from starting while one is
                            // pending.
                            if (mPresenter.isSlidingToLast && !mPresenter.isFetching) {
                                // A pcursor of "no_more" marks the last page, and no request is
                                // made before a first page exists.
                                if (mPresenter.mLastCommentsBean != null && !"no_more".equals(mPresenter.mLastCommentsBean.getPcursor())) {
                                    // 加载更多

                                    Map<String, String> map = new HashMap();
                                    map.put("photo_id", mPresenter.mFeed.getPhoto().photoId);
                                    map.put("count", "20");
                                    if (mPresenter.mLastCommentsBean != null) {
                                        String pcursor = mPresenter.mLastCommentsBean.getPcursor();
                                        map.put("pcursor", pcursor);
                                    }

                                    // The flag is set before the request is issued, so scroll
                                    // events during the request are stopped by the check above.
                                    mPresenter.isFetching = true;
                                    mPresenter.showFooterLoading();

                                    // The returned handle is kept on the presenter, and the
                                    // callback receives the presenter to handle the result.
                                    mPresenter.mICancelFeature = mPresenter.mCommentServices.fetchComments(map,
                                            new LoadMoreCommentsCallback(mPresenter));
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Scrolls by goalDy pixels the way a nested scroll would: the CoordinatorLayout first lets the
     * AppBarLayout consume what it can, and the list scrolls only the rest. Example: for goalDy
     * 300, if the app bar consumes 120, the list scrolls 180. It does nothing without a
     * CoordinatorLayout ancestor holding an AppBarLayout.
     */
    public final void scrollAppBarBy(int goalDy) {
        CoordinatorLayout coordinatorLayout = findCoordinatorLayout();
        if (coordinatorLayout == null) {
            return;
        }

        // Find appBarLayout.
        AppBarLayout appBarLayout = findAppBarLayout(coordinatorLayout);
        if (appBarLayout == null) {
            return;
        }

        // Scroll it.
        mView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
        // consumed[0] and consumed[1] receive the horizontal and vertical pixels taken by the app
        // bar.
        int[] consumed = new int[2];
        coordinatorLayout.onNestedPreScroll(appBarLayout, 0, goalDy, consumed, ViewCompat.TYPE_NON_TOUCH);
        int realDx = 0 - consumed[0];
        int realDy = goalDy - consumed[1];
        mView.scrollBy(realDx, realDy);
        mView.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
    }

    /**
     * Walks up to the nearest CoordinatorLayout ancestor; returns null once the parents run out.
     */
    private CoordinatorLayout findCoordinatorLayout() {
        ViewParent parent = mView.getParent();

        while (parent != null) {
            if (parent instanceof CoordinatorLayout) {
                break;
            }

            parent = parent.getParent();
        }

        return (CoordinatorLayout) parent;
    }

    /**
     * Checks only direct children and returns the first AppBarLayout found, or null.
     */
    private static AppBarLayout findAppBarLayout(CoordinatorLayout coordinatorLayout) {
        final int count = coordinatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = coordinatorLayout.getChildAt(i);
            if (child instanceof AppBarLayout) {
                return (AppBarLayout) child;
            }
        }

        return null;
    }
}
