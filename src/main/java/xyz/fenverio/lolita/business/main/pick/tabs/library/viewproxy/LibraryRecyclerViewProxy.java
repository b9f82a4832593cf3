/*
 * Sets up the three-column library photo grid and requests further pages from its scroll listener.
 * onScrolled records the scroll direction in the presenter. onScrollStateChanged requests the next
 * 30 photos when four things hold: the last fully visible item is near the end, the last scroll
 * step went down, the loading presenter is idle with a nav item, and more remain. isLoading is set
 * before the request, so later scroll events do not send a second one.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.pick.tabs.library.adapter.LibraryRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter$2;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryRecyclerPresenter;

public class LibraryRecyclerViewProxy extends ViewProxy<LibraryRecyclerPresenter, KwaiRecyclerView> {

  public LibraryRecyclerAdapter mRecyclerAdapter;
  private KwaiGridLayoutManager mGridLayoutManager;
  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      LibraryRecyclerPresenter presenter = mPresenter;
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // These three states are all the states RecyclerView reports, so the check runs on every
      // scroll state change.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
        int lastVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        final int at = 7;
        // Near-end test: with 30 items the last fully visible position must be at least 30 - 1 - 7
        // = 22; with 7 or fewer items the margin drops to 0, so 5 items need position 4.
        if (lastVisiblePos >= (totalItemCount - 1 - ((at < totalItemCount) ? at : 0))) {
          if (presenter.isSlidingToLast &&
              presenter.mLoadingPresenter != null && !presenter.mLoadingPresenter.isLoading
              && !presenter.mLoadingPresenter.hasNoMore()) {
            // Request the next page of photos
            LibraryLoadingPresenter loadingPresenter = presenter.mLoadingPresenter;
            // The nav item is checked here as well, since getId is called on it below.
            if (!loadingPresenter.isLoading && loadingPresenter.mCurrentNavItemBean != null
                && !loadingPresenter.hasNoMore()) {
              // Set before the request, so scroll events while it is in flight fail the isLoading
              // test.
              loadingPresenter.isLoading = true;
              // Asks for 30 photos from the stored cursor for the current nav item; the
              // LibraryLoadingPresenter$2 built on the loading presenter receives the result.
              loadingPresenter.mPickService.fetchPhotos(30, loadingPresenter.mCurrentPCursor,
                  loadingPresenter.mCurrentNavItemBean.getId(),
                  new LibraryLoadingPresenter$2(loadingPresenter));
            }
          }
        }
      }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      LibraryRecyclerPresenter presenter = mPresenter;
      // A step of zero or upward clears the flag, so reaching the end only pages after a downward
      // step.
      if (dy > 0) {
        presenter.isSlidingToLast = true;
      } else {
        presenter.isSlidingToLast = false;
      }
    }
  };

  public LibraryRecyclerViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void initObjects() {
    mRecyclerAdapter = new LibraryRecyclerAdapter(mPresenter);
    // The adapter's isRtl flag takes the view's RTL direction.
    mRecyclerAdapter.isRtl = RtlUtil.isRtl(mView);
    // 3 is the span count, giving three columns.
    mGridLayoutManager = new KwaiGridLayoutManager(getContext(), 3);
  }

  @Override
  public void initData() {
    mView.setAdapter(mRecyclerAdapter);
    mGridLayoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    mView.setLayoutManager(mGridLayoutManager);
  }

  @Override
  public void setListener() {
    mView.addOnScrollListener(mOnScrollListener);
  }
}
