/*
 * Sets up the download list's RecyclerView as a three-column grid with tuned scroll and fling
 * speeds, 2dp item spacing and no change animations. initObjects builds the layout manager and the
 * presenter-bound adapter, and initData later installs the layout manager, decoration and animator
 * settings, so initData depends on initObjects having run first.
 */
package xyz.fenverio.lolita.business.main.profile.download.viewproxy;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.profile.download.adapter.DownloadRecycleAdapter;
import xyz.fenverio.lolita.business.main.profile.download.decoration.GridSpacingItemDecoration;
import xyz.fenverio.lolita.business.main.profile.download.presenter.ProfileDownloadRecyclerPresenter;

public class ProfileDownloadRecyclerViewProxy
    extends ViewProxy<ProfileDownloadRecyclerPresenter, KwaiRecyclerView> {

  public DownloadRecycleAdapter mProfileDownloadRecycleAdapter;

  private GridLayoutManager mGridLayoutManager;

  public ProfileDownloadRecyclerViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void initObjects() {
    L.d("DownloadRecyclerViewProxy", "initObjects() called");

    // Three columns per row; the layout manager is kept in a field because initData, not this
    // method, attaches it to the view.
    mGridLayoutManager = new KwaiGridLayoutManager(getContext(), 3);
    ((KwaiGridLayoutManager) mGridLayoutManager).setScrollVectorSpeedRate(0.85F);

    mView.setFlingVectorSpeedRate(0.9F);
    // The adapter is only created here; setAdapterIfNotSet attaches it once there are items.
    mProfileDownloadRecycleAdapter = new DownloadRecycleAdapter(getContext(), mPresenter);
  }

  public final DownloadRecycleAdapter getDownloadRecycleAdapter() {
    return mProfileDownloadRecycleAdapter;
  }

  /**
   * Attaching happens at most once: later calls see a non-null adapter and leave the existing one
   * in place.
   */
  public final void setAdapterIfNotSet() {
    if (mView.getAdapter() == null) {
      mView.setAdapter(mProfileDownloadRecycleAdapter);
    }
  }

  @Override
  public void initData() {
    L.d("DownloadRecyclerViewProxy", "initData() called");

    mView.setLayoutManager(mGridLayoutManager);
    // 2dp converted to pixels for the current screen density, e.g. 6 at density 3.0; the int cast
    // drops any fraction.
    int spacing = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    // The RTL flag is read once here, so the decoration keeps the direction the view had at setup.
    mView.addItemDecoration(new GridSpacingItemDecoration(spacing, RtlUtil.isRtl(mView)));

    mView.setShadowShouldBeShownWhenScrolling(false);

    // Turn off change animations on the item animator
    final RecyclerView.ItemAnimator itemAnimator = mView.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }

  }
}
