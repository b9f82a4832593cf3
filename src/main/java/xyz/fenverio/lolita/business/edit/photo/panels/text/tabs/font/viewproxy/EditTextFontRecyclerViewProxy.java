/*
 * Sets up the font list's RecyclerView and drives paging from scroll events. initObjects builds
 * the adapter around the presenter and a vertical layout manager with tuned scroll and fling
 * rates. setListener attaches one scroll listener and onDestroy detaches it. The listener records
 * on the presenter whether the last scroll moved downward. When the list nears its end during a
 * downward scroll, it appends a load-more footer and asks the load-data presenter for the next
 * page, unless a load is running or no pages remain.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.adapter.EditTextFontAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontLoadMoreBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontRecyclerPresenter;

public class EditTextFontRecyclerViewProxy extends ViewProxy<EditTextFontRecyclerPresenter,
    KwaiRecyclerView> {

  /**
   * Read by the scroll listener through mPresenter.mView; it is null until initObjects runs.
   */
  public EditTextFontAdapter mFontAdapter;

  public EditTextFontRecyclerViewProxy(BaseFragment baseFragment, int layout) {
    super(baseFragment, layout);
  }

  @Override public void initObjects() {
    mFontAdapter = new EditTextFontAdapter(mPresenter);
    mView.setAdapter(mFontAdapter);

    KwaiLinearLayoutManager layoutManager =
        new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    layoutManager.setScrollVectorSpeedRate(0.85F);
    mView.setFlingVectorSpeedRate(0.9F);
    mView.setLayoutManager(layoutManager);
  }

  @Override public void setListener() {
    mView.addOnScrollListener(mOnScrollListener);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    mView.removeOnScrollListener(mOnScrollListener);
  }

  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override public final void onScrolled(final RecyclerView recyclerView, final int dx,
        final int dy) {
      // Positive dy means the content moved toward its end; the check below requires this flag, so
      // scrolling upward does not start a page load.
      if (dy > 0) {
        mPresenter.isSlidingToLast = true;
      } else {
        mPresenter.isSlidingToLast = false;
      }
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
      LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
      // These are RecyclerView's three scroll states, so the end check runs on every state change.
      if (newState == RecyclerView.SCROLL_STATE_IDLE
          || newState == RecyclerView.SCROLL_STATE_DRAGGING
          || newState == RecyclerView.SCROLL_STATE_SETTLING) {
        int lastPosition = llm.findLastCompletelyVisibleItemPosition();
        int totalCount = llm.getItemCount();
        int threshold = 1;
        // With more than one item the load fires one item early. For 10 items it fires at last
        // fully visible position 8. With 0 or 1 item the threshold drops to 0, so a single item
        // needs position 0.
        if (threshold < totalCount) {
          threshold = 1;
        } else {
          threshold = 0;
        }
        if (lastPosition >= totalCount - 1 - threshold && mPresenter.isSlidingToLast) {
          if (!mPresenter.mLoadDataPresenter.isLoading
              && !mPresenter.mLoadDataPresenter.isNoMorePages()) {
            // Adds a footer row holding FontLoadMoreBean(true) to the adapter before the next page
            // is requested.
            if (mPresenter.mView.mFontAdapter != null) {
              List loadMoreList = new ArrayList<>();
              loadMoreList.add(new FontLoadMoreBean(true));
              KwaiDiffUtil.Instance.newIns()
                  .calculateDiffFooterAndUpdate(mPresenter.mView.mFontAdapter, loadMoreList)
                  .dispatchUpdatesToAdapter();
            }
            mPresenter.mLoadDataPresenter.loadFontListMore();
          }
        }
      }
    }
  };
}
