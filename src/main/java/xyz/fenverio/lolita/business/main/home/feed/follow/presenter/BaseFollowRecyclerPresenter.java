/*
 * Base for presenters that drive one tab's follow list. It keeps the parent
 * FollowRecyclerPresenter, which subclasses ask whether the page is selected, along with the tab
 * id and the adapter. onDestroy nulls mAdapter after the parent teardown, so subclasses that check
 * for null stop acting on late events.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

public abstract class BaseFollowRecyclerPresenter<InnerItemData> extends
    BasePresenter<FollowRecyclerViewProxy> {

  public int mTabId = -1;
  protected FollowRecyclerPresenter mFollowRecyclerPresenter;
  public KwaiRecyclerAdapter<KwaiViewHolder, String, InnerItemData, Boolean> mAdapter;

  public BaseFollowRecyclerPresenter(FollowRecyclerPresenter parent, int tabId) {
    super(parent);
    mFollowRecyclerPresenter = parent;
    mTabId = tabId;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mAdapter = null;
  }
}
