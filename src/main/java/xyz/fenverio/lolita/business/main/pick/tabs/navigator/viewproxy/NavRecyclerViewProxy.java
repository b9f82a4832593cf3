/*
 * Sets up the navigator's vertical list. initObjects builds the adapter, wired to the presenter,
 * and a layout manager with slowed scroll and fling speeds. initData then attaches both to the
 * recycler view.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator.viewproxy;

import android.support.v7.widget.LinearLayoutManager;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.pick.tabs.navigator.adapter.NavigatorAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter.NavRecyclerPresenter;

public class NavRecyclerViewProxy extends ViewProxy<NavRecyclerPresenter, KwaiRecyclerView> {

  /**
   * Public, so other code can reach the adapter after initObjects has created it.
   */
  public NavigatorAdapter mNavigatorAdapter;
  private KwaiLinearLayoutManager mKwaiLinearLayoutManager;

  public NavRecyclerViewProxy(BaseFragment fragment, int id) {
    super(fragment, id);
  }

  @Override
  public void initObjects() {
    mNavigatorAdapter = new NavigatorAdapter(mPresenter);
    // The adapter's RTL flag comes from the current locale, read once at setup.
    mNavigatorAdapter.isRtl = RtlUtil.isRtlByLocale();
    mKwaiLinearLayoutManager = new KwaiLinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false);
    // Scroll speed is scaled to 0.85 and fling speed to 0.9, so list motion runs slower than the
    // widget's base rate.
    mKwaiLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
  }

  @Override
  public void initData() {
    // This uses the layout manager and adapter that initObjects creates, so initObjects must run
    // before initData.
    mView.setLayoutManager(mKwaiLinearLayoutManager);
    mView.setAdapter(mNavigatorAdapter);
  }
}
