/*
 * Sets up the profile feed list with a vertical layout manager, the feed adapter and an 8dp item
 * spacing, and requests further pages as the user scrolls down. A scroll listener records the
 * scroll direction in the presenter's isSlidingDown flag. On each scroll-state change after
 * downward motion, it checks whether the last visible row is near the end. If so, it either asks
 * the refresh presenter to load more, then updates the footer and logs an event, or resets the
 * footer. initData installs the layout manager that initObjects creates, so initObjects has to run
 * first.
 */
package xyz.fenverio.lolita.business.main.profile.feed.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.profile.feed.adapter.ProfileFeedAdapter;
import xyz.fenverio.lolita.business.main.profile.feed.decoration.ProfileFeedSpacingDecoration;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRecyclerPresenter;

public class ProfileFeedRecyclerViewProxy extends
    ViewProxy<ProfileFeedRecyclerPresenter, KwaiRecyclerView> {

  private LinearLayoutManager mLinearLayoutManager;
  public ProfileFeedAdapter mProfileFeedRecycleAdapter;


  public ProfileFeedRecyclerViewProxy(BaseFragment fragment, int resId) {
    super(fragment, resId);
  }

  @Override
  public void initObjects() {
    mLinearLayoutManager = new KwaiLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    ((KwaiLinearLayoutManager) mLinearLayoutManager).setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);

    // The adapter is built from the presenter and its tab id, so mPresenter must already be set
    // when initObjects runs.
    mProfileFeedRecycleAdapter = new ProfileFeedAdapter(getContext(), mPresenter,
        mPresenter.mTabId);
    mView.setAdapter(mProfileFeedRecycleAdapter);
  }

  @Override
  public void initData() {
    mView.setLayoutManager(mLinearLayoutManager);
    // Converting 8dp to pixels keeps the gap the same physical size on every density; at a density
    // of 2.0 it becomes 16 px.
    mView.addItemDecoration(new ProfileFeedSpacingDecoration(getContext(),
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
            .getDisplayMetrics())));
    mView.setShadowShouldBeShownWhenScrolling(false);
  }

  @Override
  public void setListener() {
    super.setListener();
    mView.addOnScrollListener(mOnScrollListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mView.removeOnScrollListener(mOnScrollListener);
  }

  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

      // A dy of zero also clears the flag, so only a scroll step with positive vertical movement
      // counts as sliding down.
      if (dy > 0) {
        mPresenter.isSlidingDown = true;
      } else {
        mPresenter.isSlidingDown = false;
      }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      // Skips paging unless the latest scroll step moved down, so scrolling back up near the end
      // requests nothing.
      if (!mPresenter.isSlidingDown) {
        return;
      }
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
          .getLayoutManager();
      // These three are all the scroll states RecyclerView defines, so the check passes on every
      // state change.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
          newState == RecyclerView.SCROLL_STATE_SETTLING ||
          newState == RecyclerView.SCROLL_STATE_IDLE) {
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // 判断是否滚动到底部
        if (lastItem >= totalItemCount - 1 - (2 < totalItemCount ? 2 : 0)) {
          // The boolean from loadMore picks the branch: true updates the footer through a diff
          // with the one-element payload true and logs the pull-up event, false resets the footer.
          if (mPresenter.mRefreshPresenter.loadMore()) {
            List payload = new ArrayList();
            payload.add(true);
            KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mPresenter.mAdapter, payload)
                .dispatchUpdatesToAdapter();
            KwaiEvent.getIns().legacy().clickEvent().type(9)
                .urlPackagePage(30210).elementPackageName("pull_up")
                .elementPackageAction(801).log();
          } else {
            mPresenter.resetFooter();
          }
        }
      }
    }
  };

}
