/*
 * Sets up the horizontal recommendation strip. It first links the custom list view to the refresh
 * presenter so that touches on the strip can block pull-to-refresh. It then installs a horizontal
 * layout manager, a spacing decoration and the adapter. A scroll listener forwards scroll state
 * changes to the presenter's load-more handling and records on the presenter which way the last
 * scroll step went.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.main.im.decoration.MessageSpacingDecoration;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRecommendPresenter;
import xyz.fenverio.lolita.business.main.im.topbar.ConversationRecommendAdapter;
import xyz.fenverio.lolita.business.main.im.view.ImConversationRecommendRecyclerView;

/**
 * <pre>
 *  功能：Im 推荐Proxy
 * </pre>
 */
public class ImConversationRecommendViewProxy extends
    ViewProxy<ImConversationRecommendPresenter, ImConversationRecommendRecyclerView> {

  public ConversationRecommendAdapter mImConversationRecommendAdapter; // Adapter
  private KwaiLinearLayoutManager mKwaiLinearLayoutManager; // LayoutManager

  public ImConversationRecommendViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  /**
   * 初始化数据逻辑
   */
  @Override
  public void initData() {
    super.initData();
    // 绑定刷新Presenter
    mView.setImConversationRefreshPresenter(mPresenter.mImConversationRefreshPresenter);

    // 初始化 layoutManager
    mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext());
    // 初始化 adapter
    mImConversationRecommendAdapter = new ConversationRecommendAdapter(mPresenter);
    // 设置滚动速度比率
    mKwaiLinearLayoutManager.setScrollHorizontalSpeedRate(0.85f);
    // 设置方向（横向）
    mKwaiLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

    // 添加 Decoration
    mView.addItemDecoration(new MessageSpacingDecoration(getContext()));

    // 设置layoutManager
    mView.setLayoutManager(mKwaiLinearLayoutManager);
    // 设置adapter
    mView.setAdapter(mImConversationRecommendAdapter);
  }

  /**
   * 设置事件监听
   */
  @Override
  public void setListener() {
    // 添加滑动监听事件
    mView.addOnScrollListener(mOnScrollListener);
  }

  private RecyclerView.OnScrollListener mOnScrollListener =
      new RecyclerView.OnScrollListener() {
        // Each state change is passed to the presenter together with the view, unchanged.
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
          // 滑动状态变化交给Presenter处理
          mPresenter.loadMoreOnScroll(rv, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          // 记录横向滑动方向
          if (dx >= 0) {
            // A zero step counts as sliding right, so after any scroll callback exactly one flag
            // is true. For example, dx -5 sets isSlidingLeft and clears isSlidingRight.
            mPresenter.isSlidingRight = true;
            mPresenter.isSlidingLeft = false;
          } else {
            mPresenter.isSlidingLeft = true;
            mPresenter.isSlidingRight = false;
          }
        }
      };
}
