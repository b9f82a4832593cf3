package xyz.fenverio.lolita.business.main.im.presenter.conversation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.utils.RtlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.analytics.ImEventTracker;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRecommendViewProxy;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public class ImConversationRecommendPresenter
        extends BasePresenter<ImConversationRecommendViewProxy> {
  /**
   * Assigned from outside the presenter, and must be set before onCreate calls it.
   */
  public ImConversationRefreshPresenter mImConversationRefreshPresenter;

  /**
   * Set by the scroll-direction handler. loadMoreOnScroll reads isSlidingLeft under right-to-left
   * locales and isSlidingRight otherwise.
   */
  public boolean isSlidingRight = false;
  public boolean isSlidingLeft = false;

  public ImConversationRecommendPresenter(ImConversationRecommendViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mImConversationRefreshPresenter.refreshRecommendList();
    // Five empty beans fill the row right after the refresh is requested.
    List<ImUserBean> unreadList = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      unreadList.add(new ImUserBean());
    }
    mView.mImConversationRecommendAdapter.setInnerItemDataList(unreadList);
  }

  public final void loadMoreOnScroll(RecyclerView recyclerView, int state) {
    boolean sliding = RtlUtil.isRtlByLocale() ? isSlidingLeft : isSlidingRight;
    if (sliding) {
      LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
      // Accepts idle, dragging and settling, the three RecyclerView scroll states.
      if (state == RecyclerView.SCROLL_STATE_DRAGGING
              || state == RecyclerView.SCROLL_STATE_SETTLING
              || state == RecyclerView.SCROLL_STATE_IDLE) {
        // Fires once the last item is visible. With 10 items, that happens when position 9
        // appears.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
          // A footer is appended only when the load-more request returns true.
          if (mImConversationRefreshPresenter.loadMoreRecommendList()) {
            appendFooter();
          }
        }
      }
    }
  }

  protected final void appendFooter() {
    List<Object> list = new ArrayList<>();
    list.add(true);
    KwaiDiffUtil.Instance.newIns()
            .calculateDiffFooterAndUpdate(mView.mImConversationRecommendAdapter, list)
            .dispatchUpdatesToAdapter();
  }

  public final void onUserClick(ImUserBean imUserBean) {
    Map<String, String> map = new HashMap<>();
    // Users without a target are ignored, and no click is reported.
    if (imUserBean.getTarget() != null) {
      ImEventTracker.reportTopRecoClick(imUserBean.getTarget());
      map.put("targetId", imUserBean.getTarget());
      map.put("targetUserName", imUserBean.getName());
      // The avatar comes from the first head entry and is left out when that list is empty.
      if (!imUserBean.getHead().isEmpty()) {
        map.put("targetUserAvatar", imUserBean.getHead().get(0).url);
      }
      LoginManager.SingletonHolder.getInstance();
      // A false result ends the method before the route below is opened.
      if (!LoginManager.runIfLoggedIn(0,
              () -> openChat(map))) {
        return;
      }
      KwaiFlutterActivity.openRoute(getContext(), "chat_single", map);
    }
  }

  private void openChat(Map<String, String> map) {
    KwaiFlutterActivity.openRoute(getContext(), "chat_single", map);
  }
}
