/*
 * Hosts the sticker search grid and exposes visibility setters that the presenter calls. Setup
 * proceeds in stages: findViews locates the recycler, progress bar and two message views,
 * initObjects builds a 4-column grid manager, spacing decoration and adapter, and initData
 * attaches them. The scroll listener implements paging: onScrolled records the scroll direction in
 * the presenter, and onScrollStateChanged requests the next page when the user is moving down, the
 * last item is visible and no load is running. Each page is sized so the total never exceeds
 * MAX_NUM, and results are appended through a diff.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.GiphyList;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.decoration.StickerGridSpacingDecoration;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.SearchRecyclerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchRecyclerPresenter;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;

/**
 * 动态贴纸搜索框列表View.
 */
public class StickerSearchRecyclerViewProxy extends
    ViewProxy<StickerSearchRecyclerPresenter, FrameLayout> {

  /**
   * Number of grid columns passed to the layout manager.
   */
  private static final int COLUMN_COUNT = 4;

  /**
   * Public so the presenter can copy it in onCreate and write search results into it.
   */
  public SearchRecyclerAdapter mStickerSearchViewAdapter;

  private TextView mNoContentTextView;
  private TextView mNoNetworkTextView;
  private KwaiRecyclerView mKwaiRecyclerView;
  private KwaiGridLayoutManager mKwaiGridLayoutManager;
  private KwaiProgressBar mKwaiProgressBar;

  /**
   * 构造函数.
   */
  public StickerSearchRecyclerViewProxy(BaseActivity context, int layoutResId) {
    super(context, layoutResId);
  }

  @Override
  public void findViews() {
    super.findViews();
    mKwaiRecyclerView = (KwaiRecyclerView) findViewById(R.id.ic_edit_sticker_search_recycler_view);
    mKwaiProgressBar = (KwaiProgressBar) findViewById(R.id.ic_edit_sticker_search_progress_bar);
    mNoContentTextView = (TextView) findViewById(R.id.ic_edit_sticker_search_no_content);
    mNoNetworkTextView = (TextView) findViewById(R.id.ic_edit_sticker_search_no_network);
  }

  @Override
  public void initObjects() {
    Context context = getContext();
    mKwaiGridLayoutManager = new KwaiGridLayoutManager(context, COLUMN_COUNT);
    // 1.7f / 2 evaluates to 0.85.
    mKwaiGridLayoutManager.setScrollVectorSpeedRate(1.7f / 2);
    mKwaiRecyclerView.setFlingVectorSpeedRate(0.9f);
    mKwaiRecyclerView.addItemDecoration(new StickerGridSpacingDecoration(getContext()));
    // Built with mPresenter, so the presenter must already be attached when initObjects runs.
    mStickerSearchViewAdapter = new SearchRecyclerAdapter(mPresenter);
  }

  @Override
  public void initData() {
    mKwaiRecyclerView.setLayoutManager(mKwaiGridLayoutManager);
    mKwaiRecyclerView.setAdapter(mStickerSearchViewAdapter);
  }



  @Override
  public void setListener() {
    mKwaiRecyclerView.addOnScrollListener(mOnScrollListener);
  }


  /**
   * Set list visible.
   *
   * @param visible the visible
   */
  public final void setListVisible(boolean visible) {
    // INVISIBLE keeps the view's layout space, so toggling the states does not reflow the frame.
    mKwaiRecyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Sets progress visible.
   *
   * @param visible the visible
   */
  public final void setProgressVisible(boolean visible) {
    mKwaiProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Sets no content visible.
   *
   * @param visible the visible
   */
  public final void setNoContentVisible(boolean visible) {
    mNoContentTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Sets no network visible.
   *
   * @param visible the visible
   */
  public final void setNoNetworkVisible(boolean visible) {
    mNoNetworkTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Detached here so no load-more request starts after destroy.
    mKwaiRecyclerView.removeOnScrollListener(mOnScrollListener);

  }

  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      StickerSearchRecyclerPresenter presenter = mPresenter;
      // Paging happens only after the last onScrolled reported a downward move.
      if (!presenter.isSlidingDown) {
        return;
      }
      GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      // These are the three scroll states RecyclerView defines, so every state change passes this
      // check.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING
          || newState == RecyclerView.SCROLL_STATE_SETTLING
          || newState == RecyclerView.SCROLL_STATE_IDLE) {
        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        // The last item must be visible, and isFetchingMore limits paging to one load-more request
        // at a time.
        if (lastVisibleItemPosition >= gridLayoutManager.getItemCount() - 1
            && !presenter.isFetchingMore) {
          if (presenter.mLoadMoreCancel != null) {
            presenter.mLoadMoreCancel.cancel();
          }
          // Example: a count of 0 requests 40, 40 requests 40, 80 requests 102 − 80 = 22, and 102
          // stops paging.
          int adapterCount = mStickerSearchViewAdapter.getItemCount();
          if (adapterCount < StickerSearchRecyclerPresenter.MAX_NUM) {
            int pageNum = adapterCount + StickerSearchRecyclerPresenter.PAGE_NUM
                >= StickerSearchRecyclerPresenter.MAX_NUM
                ? StickerSearchRecyclerPresenter.MAX_NUM - adapterCount
                : StickerSearchRecyclerPresenter.PAGE_NUM;
            presenter.isFetchingMore = true;
            // The offset is the number of items already held, so each page continues where the
            // last one ended.
            presenter.mLoadMoreCancel = presenter.mStickerService
                .searchStickerList(presenter.mKeyword, pageNum,
                    presenter.mStickerSearchViewAdapter.getInnerItemDataList().size(),
                    new IRpcService.Callback<GiphyList>() {
                      @Override
                      public void onSuccess(GiphyList result) {
                        // Results are appended to the list from getInnerItemDataListBeNewone; the
                        // diff then dispatches only changed positions to the adapter.
                        List<Giphy> newList = presenter.mStickerSearchViewAdapter
                            .getInnerItemDataListBeNewone();
                        newList.addAll(result.getStickerLists());
                        KwaiDiffUtil.Instance.newIns()
                            .calculateDiffInnerItemAndUpdate(presenter.mStickerSearchViewAdapter,
                                newList)
                            .dispatchUpdatesToAdapter();
                      }

                      @Override
                      public void onFailure(Exception e, GiphyList result) {
                        e.printStackTrace();
                        if (!NetExceptionUtils.isCancelOrClosed(e)) {
                          KwaiToast
                              .error(presenter.getContext(), R.string.toast_net_error)
                              .show();
                        }
                      }

                      @Override
                      public void onComplete(boolean success) {
                        // Clearing both lets the next scroll to the end start another page.
                        presenter.mLoadMoreCancel = null;
                        presenter.isFetchingMore = false;
                      }
                    });
          }
        }
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      StickerSearchRecyclerPresenter presenter = mPresenter;
      // A positive dy means the content moved toward the list end; zero or negative clears the
      // flag.
      if (dy > 0) {
        presenter.isSlidingDown = true;
      } else {
        presenter.isSlidingDown = false;
      }
    }
  };
}
