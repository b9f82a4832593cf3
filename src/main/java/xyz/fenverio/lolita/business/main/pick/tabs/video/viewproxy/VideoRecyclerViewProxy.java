/*
 * Sets up the video tab's recycler view as a three-column grid whose adapter is built around the
 * presenter. Objects are created in initObjects and attached in initData, so initObjects must run
 * first or initData would attach null references.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.pick.tabs.video.adapter.VideoRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoRecyclerPresenter;

public class VideoRecyclerViewProxy extends ViewProxy<VideoRecyclerPresenter, KwaiRecyclerView> {

  public VideoRecyclerAdapter mRecyclerAdapter;
  private KwaiGridLayoutManager mGridLayoutManager;

  public VideoRecyclerViewProxy(
      BaseFragment baseFragment,
      int rootViewId) {
    super(baseFragment, rootViewId);
  }

  /** @inheritDoc */
  @Override
  public void initObjects() {
    mRecyclerAdapter = new VideoRecyclerAdapter(mPresenter);
    // The direction is read from the recycler view itself, so the adapter can lay items out
    // right-to-left when that view is RTL.
    mRecyclerAdapter.isRtl = RtlUtil.isRtl(mView);
    mGridLayoutManager = new KwaiGridLayoutManager(getContext(), 3);
  }

  /** @inheritDoc */
  @Override
  public void initData() {
    mView.setAdapter(mRecyclerAdapter);

    // Scroll and fling speed rates are both set below one before the manager is attached.
    mGridLayoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    mView.setLayoutManager(mGridLayoutManager);
  }
}
