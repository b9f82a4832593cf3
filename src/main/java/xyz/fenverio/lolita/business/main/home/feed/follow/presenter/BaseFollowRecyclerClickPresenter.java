/*
 * Base for click presenters of the follow list. It keeps the tab id given at construction and an
 * adapter supplied later through setAdapter; mAdapter stays null until that call.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

public abstract class BaseFollowRecyclerClickPresenter<Adapter extends KwaiRecyclerAdapter> extends BasePresenter<FollowRecyclerViewProxy> {

  public Adapter        mAdapter;
  public int mTabId = -1;

  public BaseFollowRecyclerClickPresenter(BasePresenter<FollowRecyclerViewProxy> parent, int tabId) {
    super(parent);
    mTabId = tabId;
  }

  public void setAdapter(Adapter adapter) {
    mAdapter = adapter;
  }
}
