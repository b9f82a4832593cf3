package xyz.fenverio.lolita.business.main.im.presenter.conversation;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.main.im.message.ImMessageItem;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationListViewProxy;

public class ImConversationListPresenter extends BasePresenter<ImConversationListViewProxy> {
  /**
   * Public and assigned from outside the presenter. It must be set before onResume or any update
   * call, since every method here dereferences it.
   */
  public ImConversationRefreshPresenter mImConversationRefreshPresenter;

  public ImConversationListPresenter(ImConversationListViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onResume() {
    super.onResume();
    mImConversationRefreshPresenter.refreshConversations(false);
  }

  public final void updateConversations(List<ImMessageItem> data) {
    KwaiDiffUtil.Instance.newIns()
        .calculateDiffInnerItemAndUpdate(mView.mImConversationListAdapter, data)
        .dispatchUpdatesToAdapter();
    // Scrolls back to position 0 only when the refresh presenter's view reports its app bar
    // visible.
    if (mImConversationRefreshPresenter.getView().isAppBarVisible) {
      mView.getAndroidView().scrollToPosition(0);
    }
  }

  public final void setRefreshing(boolean enable) {
    mImConversationRefreshPresenter.setRefreshEnabled(enable);
  }
}
