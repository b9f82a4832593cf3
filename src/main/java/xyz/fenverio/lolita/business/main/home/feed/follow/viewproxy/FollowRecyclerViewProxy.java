/*
 * Sets up the follow feed's vertical list and turns scrolling near its end into load-more
 * requests. The methods must run in order. initObjects builds the layout manager and takes the
 * view pool. initData attaches the manager and builds the 8dp spacing decoration, which
 * setRecyclerAdapter later adds or removes. The scroll listener shares presenter.isSlidingDown:
 * onScrolled writes it and onScrollStateChanged reads it, so load-more is only considered after a
 * scroll toward the end.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.decoration.SpaceItemDecoration;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FollowRecycledViewPoolHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;

public class FollowRecyclerViewProxy extends ViewProxy<FollowRecyclerPresenter, KwaiRecyclerView> {

  /**
   * Kept so ensureAdapter can reattach it once the view has lost its adapter.
   */
  private KwaiRecyclerAdapter mBaseRecycleAdapter;
  private LinearLayoutManager mLinearLayoutManager;
  private SpaceItemDecoration mFeedItemDecoration;


  public FollowRecyclerViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void initObjects() {
    mLinearLayoutManager = new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    ((KwaiLinearLayoutManager) mLinearLayoutManager).setScrollVectorSpeedRate(0.85f);
    // Returns children to the view pool when the list detaches from its window, so the pool taken
    // below can reuse them.
    mLinearLayoutManager.setRecycleChildrenOnDetach(true);
    mView.setFlingVectorSpeedRate(0.9f);
    RecyclerView.RecycledViewPool recycledViewPool = FollowRecycledViewPoolHelper.getPool();
    mView.setRecycledViewPool(recycledViewPool);
  }

  @Override
  public void initData() {
    mView.setLayoutManager(mLinearLayoutManager);
    mView.setShadowShouldBeShownWhenScrolling(true);

    // 8dp converted to pixels for the current screen density. The decoration is only attached
    // later, and only for follow feed adapters.
    mFeedItemDecoration = new SpaceItemDecoration(getContext(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
  }

  public final void setRecyclerAdapter(KwaiRecyclerAdapter feedAdapter) {
    mBaseRecycleAdapter = feedAdapter;
    // Only a FollowFeedAdapter gets the spacing; switching to any other adapter removes it.
    if (mBaseRecycleAdapter instanceof FollowFeedAdapter) {
      mView.addItemDecoration(mFeedItemDecoration);
    } else {
      mView.removeItemDecoration(mFeedItemDecoration);
    }
    if (mView != null) {
      mView.setAdapter(mBaseRecycleAdapter);
    }
  }

  /**
   * Returns true only when the view had no adapter and the stored one was reattached.
   */
  public final boolean ensureAdapter() {
    if (mView.getAdapter() == null) {
      mView.setAdapter(mBaseRecycleAdapter);
      return true;
    }
    return false;
  }

  @Override
  public void setListener() {
    super.setListener();
    mView.addOnScrollListener(mOnScrollListener);
  }

  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      FollowRecyclerPresenter presenter = mPresenter;
      // Nothing happens unless the last scroll moved toward the end, per the flag kept by
      // onScrolled.
      if (!presenter.isSlidingDown) {
        return;
      }

      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // These three are every scroll state RecyclerView defines, so the check runs on each state
      // change.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING
              || newState == RecyclerView.SCROLL_STATE_SETTLING
              || newState == RecyclerView.SCROLL_STATE_IDLE
              ) {
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int numItems = layoutManager.getItemCount();
        // start loading more once the last visible item is within two of the end
        int totalItems = numItems - 1 - (numItems <= 2 ? 0 : 2);
        // For example, 10 items give 7, so loading starts once index 7 is visible. With 2 or fewer
        // items the margin is dropped, so 2 items give 1, the last index.
        if (lastItem >= totalItems) {
          // If there is no refresh presenter or loadMore returns false, it stops here and skips
          // both the footer update and the pull-up log.
          if (presenter.mFollowRefreshPresenter == null
                  || !presenter.mFollowRefreshPresenter.loadMore()) {
            return;
          }
          if (presenter.mAdapter != null) {
            // A single true payload goes to the diff helper, which computes the footer change and
            // dispatches it to the adapter.
            List<Object> payloadList = new ArrayList<>();
            payloadList.add(true);
            KwaiDiffUtil.Instance.newIns()
                    .calculateDiffFooterAndUpdate(presenter.mAdapter, payloadList)
                    .dispatchUpdatesToAdapter();
          }
          FeedEventLogger.logPullUp(presenter.mTabID);
        }
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      FollowRecyclerPresenter presenter = mPresenter;
      // A positive dy means the content moved toward its end; zero or a negative value clears the
      // flag.
      if (dy > 0) {
        presenter.isSlidingDown = true;
      } else {
        presenter.isSlidingDown = false;
      }
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    mView.removeOnScrollListener(mOnScrollListener);
  }

}
