/*
 * Sets up the vertical recommended photo list with an adapter from the presenter, a vertical
 * layout manager and a bottom spacing decoration. A scroll listener hands scroll state changes to
 * the presenter and records on it whether the last scroll step moved down.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.main.im.decoration.BottomSpacingDecoration;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendListPresenter;
import xyz.fenverio.lolita.business.main.im.topbar.RecommendPhotoListAdapter;

/**
 * 推荐列表Proxy
 */
public class ImRecommendListViewProxy extends ViewProxy<ImRecommendListPresenter,
    KwaiRecyclerView> {

  public RecommendPhotoListAdapter mImRecommendListAdapter; // Adapter
  private KwaiLinearLayoutManager mKwaiLinearLayoutManager; // LayoutManager

  /**
   * <br>初始化
   *
   * @param fragment fragment
   */
  public ImRecommendListViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  /**
   * 初始化数据逻辑
   */
  @Override
  public void initData() {
    super.initData();

    // 初始化 adapter
    mImRecommendListAdapter = new RecommendPhotoListAdapter(mPresenter);

    // 初始化 layoutManager
    mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext());
    // 设置滚动速度比率
    mKwaiLinearLayoutManager.setScrollHorizontalSpeedRate(0.85f);
    // 设置方向（纵向）
    mKwaiLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);

    // 添加 Decoration
    mView.addItemDecoration(new BottomSpacingDecoration(getContext()));

    // 设置layoutManager
    mView.setLayoutManager(mKwaiLinearLayoutManager);
    // 设置adapter
    mView.setAdapter(mImRecommendListAdapter);
  }

  /**
   * 设置事件监听
   */
  @Override
  public void setListener() {
    mView.addOnScrollListener(mOnScrollListener);
  }

  private RecyclerView.OnScrollListener mOnScrollListener =
      new RecyclerView.OnScrollListener() {
        // Each state change is passed straight to the presenter together with the view.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          // 滑动状态变化交给Presenter处理
          mPresenter.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          // 记录是否向下滑动
          if (dy > 0) {
            // Only a positive dy counts as down. A zero step, such as the one sent after a layout
            // pass, clears the flag, and so does an upward step. For example, dy 0 following dy 12
            // leaves isSlidingDown false.
            mPresenter.isSlidingDown = true;
          } else {
            mPresenter.isSlidingDown = false;
          }
        }
      };
}
