/*
 * Drives the recommended-user list on the IM screen. On creation it asks the paired refresh
 * presenter for the first page and shows a header; a scroll near the end of the list asks that
 * presenter for the next page. The refresh presenter calls back into replaceUsers or appendUsers
 * with the fetched pages and switches the loading footer on and off, and each change is diffed
 * into the view's adapter. The two presenters reach each other through public fields, which must
 * be assigned before onCreate runs. Tapping a portrait opens the guest profile, and tapping the
 * chat button opens a single-chat route.
 */
package xyz.fenverio.lolita.business.main.im.presenter.recommend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.analytics.ImEventTracker;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendListViewProxy;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

public class ImRecommendListPresenter extends BasePresenter<ImRecommendListViewProxy> {
  /**
   * This flag is public and is not assigned in this class; a load-more attempt happens only while
   * it is true.
   */
  public boolean isSlidingDown;
  public ImRecommendRefreshPresenter mImRecommendRefreshPresenter;

  public ImRecommendListPresenter(ImRecommendListViewProxy view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The first-page request starts before the header is set, but it is asynchronous, so its
    // result arrives later through replaceUsers. A null refresh presenter here throws.
    mImRecommendRefreshPresenter.refresh();

    // A single true entry makes the adapter show one header row.
    List<Boolean> headerList = new ArrayList<>();
    headerList.add(true);
    mView.mImRecommendListAdapter.setHeaderDataList(headerList);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    //如果需要上滑加载更多
    //判断是否下滑了
    if (!isSlidingDown) {
      return;
    }
    //判断滑动状态
    if (newState != RecyclerView.SCROLL_STATE_SETTLING &&
        newState != RecyclerView.SCROLL_STATE_DRAGGING &&
        newState != RecyclerView.SCROLL_STATE_IDLE) {
      return;
    }
    //判断是否滑到底
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    int lastPosition = layoutManager.findLastVisibleItemPosition();
    int visibleItemCount = layoutManager.getItemCount();
    // Here getItemCount is the adapter's total, not just the visible rows. The code goes on only
    // when the last visible position is within four of the last item: with 20 items, position 16
    // passes and 15 returns.
    if (lastPosition < visibleItemCount - 1 - 3) {
      return;
    }

    //通知获得更多
    if (mImRecommendRefreshPresenter.loadMore()) {
      showLoadingFooter();
    } else {
      hideLoadingFooter();
    }
  }

  /**
   * Adds to the adapter's current list instead of replacing it. The tracked id list is rebuilt
   * from every user, not only the new ones.
   */
  public final void appendUsers(ImUserListBean imUserListBean) {
    List<ImUserBean> innerItemDataListBeNewone = mView.mImRecommendListAdapter
        .getInnerItemDataListBeNewone();
    // This changes the adapter's own list in place before the diff runs.
    innerItemDataListBeNewone.addAll(imUserListBean.getImUserBeanList());

    List<String> idList = new ArrayList<>();
    for (ImUserBean imUserBean : innerItemDataListBeNewone) {
      idList.add(imUserBean.getTarget());
    }
    ImEventTracker.setRecoUserIds(idList);

    KwaiDiffUtil.Instance.newIns()
        .calculateDiffInnerItemAndUpdate(mView.mImRecommendListAdapter, innerItemDataListBeNewone)
        .dispatchUpdatesToAdapter();
  }

  /**
   * A refresh starts the list over with its first page.
   */
  public final void replaceUsers(ImUserListBean imUserListBean) {
    // The adapter is emptied first, so appendUsers, which extends whatever list the adapter holds,
    // leaves only the new page.
    KwaiDiffUtil.Instance.newIns()
        .calculateDiffInnerItemAndUpdate(mView.mImRecommendListAdapter, new ArrayList<ImUserBean>())
        .dispatchUpdatesToAdapter();
    appendUsers(imUserListBean);
  }

  /**
   * The footer list holds one flag: true marks the loading footer as shown and false as hidden,
   * and each change is sent as a diff.
   */
  protected final void showLoadingFooter() {
    List<Boolean> footerList = new ArrayList<>();
    footerList.add(true);
    KwaiDiffUtil.Instance.newIns()
        .calculateDiffFooterAndUpdate(mView.mImRecommendListAdapter, footerList)
        .dispatchUpdatesToAdapter();
  }

  /**
   * This is called after every finished page fetch, whether it succeeded or failed, and whenever
   * loadMore declines.
   */
  protected final void hideLoadingFooter() {
    List<Boolean> footerList = new ArrayList<>();
    footerList.add(false);
    KwaiDiffUtil.Instance.newIns()
        .calculateDiffFooterAndUpdate(mView.mImRecommendListAdapter, footerList)
        .dispatchUpdatesToAdapter();
  }

  public final void onClickPortrait(String userId) {
    GuestProfileActivity.launch(getContext(), userId);
  }

  public final void onClickChatButton(ImUserBean imUserBean) {
    // A user without a target id can't be chatted with, so the click is dropped before any
    // tracking.
    if (imUserBean.getTarget() == null) {
      return;
    }

    ImEventTracker.reportMiddleRecoClick(imUserBean.getTarget());

    Map<String, String> params = new HashMap<>();
    params.put("targetId", imUserBean.getTarget());
    params.put("targetUserName", imUserBean.getName());
    // Only the first head image becomes the avatar; an empty head list leaves targetUserAvatar out
    // of the params.
    if (!imUserBean.getHead().isEmpty()) {
      params.put("targetUserAvatar", imUserBean.getHead().get(0).url);
    }

    // If runIfLoggedIn returns false, the method stops; otherwise the chat route is opened
    // directly below. The lambda passed in opens the same route through openFlutterChat.
    if (!LoginManager.SingletonHolder.getInstance().runIfLoggedIn(0, () -> {
      openFlutterChat(params);
    })) {
      return;
    }

    KwaiFlutterActivity.openRoute(getContext(), "chat_single", params);
  }

  private void openFlutterChat(Map<String, String> params) {
    KwaiFlutterActivity.openRoute(getContext(), "chat_single", params);
  }
}
